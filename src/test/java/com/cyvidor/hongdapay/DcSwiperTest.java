/*
 * Exercises the swiper SDK through DcSwiperExample's helpers and checks the lines it printed and
 * the card maps it captured. Expected PIN blocks and MACs are recomputed with ReaderSim from the
 * same clear keys the example imported. Before each test the controller singleton is cleared so
 * getInstance binds the fresh example as its listener.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldalia.p27.un.lib.inter.CDCSwiperController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.sim.ReaderSim;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** The DC swiper SDK layer, through its public calls, as DcSwiperExample uses it. */
@RunWith(RobolectricTestRunner.class)
public class DcSwiperTest {

    /**
     * JUnit creates a new test instance per method, so each test gets an example with empty
     * printed and cards lists.
     */
    private final DcSwiperExample reader = new DcSwiperExample();

    /** Robolectric keeps one class loader across tests, so the controller's singleton is reset. */
    @Before
    public void forgetController() throws ReflectiveOperationException {
        // Clears the static m_swiperController field by reflection, so the next getInstance builds
        // a new controller.
        java.lang.reflect.Field instance = CDCSwiperController.class.getDeclaredField("m_swiperController");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The example's whole path: a chip card, then a stripe card, each with its PIN block and MAC. */
    @Test
    public void exampleReadsAChipCardThenAStripeCard() {
        reader.run();
        // Both device values equal the reader address set in connect, without its colons.
        assertTrue(reader.printed.contains("device info: {KSN=223344556677, TERMINALSN=223344556677}"));
        assertTrue(reader.printed.contains("keys imported: true"));

        Map<String, String> chip = reader.cards.get(0);
        assertEquals("6217000010001234567", chip.get("CARDNUMBER"));
        // TRACK2 begins with the card number, the separator "D" and the expiry passed to swipe;
        // TRACK2LENGTH must equal its actual length.
        assertTrue(chip.get("TRACK2").startsWith("6217000010001234567D3012201"));
        assertEquals(String.valueOf(chip.get("TRACK2").length()), chip.get("TRACK2LENGTH"));
        // The chip data holds 9F02 followed by the amount 12.00 written as the twelve digits
        // 000000001200.
        assertTrue(chip.get("ICDATA").contains("9F0206000000001200"));
        assertEquals("01", chip.get("NEEDPIN"));
        assertEquals("01", chip.get("ICCARDFLAG"));

        // The second read takes a stripe card although the first was a chip card.
        Map<String, String> stripe = reader.cards.get(1);
        assertEquals("6225880012345678", stripe.get("CARDNUMBER"));
        assertTrue(stripe.get("TRACK2").startsWith("6225880012345678D2906101"));
        assertEquals(String.valueOf(stripe.get("TRACK2").length()), stripe.get("TRACK2LENGTH"));
        assertEquals("01", stripe.get("NEEDPIN"));
        assertNull(stripe.get("ICDATA"));
        assertNull(stripe.get("ICCARDFLAG"));

        for (String pan : new String[]{"6217000010001234567", "6225880012345678"}) {
            byte[] pinKey = ReaderSim.unhex(DcSwiperExample.PIN_KEY);
            // The expected block is recomputed from the clear PIN key, the PIN 123456 and each
            // card number.
            assertTrue(reader.printed.contains("PIN block: " + ReaderSim.pinBlock("123456", pan, pinKey)));
            // The reader's 8 hex MAC characters, handed on as the hex of their ASCII codes.
            String mac = ReaderSim.hex(ReaderSim.mac(ReaderSim.unhex(DcSwiperExample.MAC_KEY),
                    (pan + "1200").getBytes(StandardCharsets.US_ASCII), null)).substring(0, 8);
            assertTrue(reader.printed.contains("MAC: " + ReaderSim.hex(mac.getBytes(StandardCharsets.US_ASCII))));
        }
    }

    /** No card before the reader gives up: onTimeout and no card info; a call meanwhile is refused as busy. */
    @Test
    public void aSwipeWithNoCardTimesOutAndTheBusyReaderRefusesOtherCalls() {
        reader.connect();
        // With no card property set, the reader has no card to read.
        System.clearProperty("reader.card");
        int before = reader.printed.size();
        reader.swiper.startSwiper("12.00", 30);
        // Called while the swipe is still waiting, so it must produce the transmitting error
        // between "waiting for card" and "timeout".
        reader.swiper.getDeviceInfo();
        DcSwiperExample.until(() -> reader.answered);
        assertEquals(Arrays.asList("waiting for card", "error: 0x" + Integer.toHexString(
                CDCSwiperController.DCSWIPER_ERROR_TRANSMITING), "timeout"),
                reader.printed.subList(before, reader.printed.size()));
        assertTrue(reader.cards.isEmpty());
    }

    /** A PIN block before any card, keys of the wrong length and keys the reader refuses each report a failure. */
    @Test
    public void pinBeforeACardAndRefusedKeysReportFailure() {
        reader.connect();
        String failed = "error: 0x" + Integer.toHexString(CDCSwiperController.DCSWIPER_ERROR_FAILED);
        String pin = DcSwiperExample.workingKey(DcSwiperExample.PIN_KEY);
        String mac = DcSwiperExample.workingKey(DcSwiperExample.MAC_KEY);

        int before = reader.printed.size();
        // A PIN request before any card returns null, and a 16-byte key in the MAC slot is
        // refused; each case prints one failure line.
        assertNull(reader.swiper.encryptPin("123456"));
        assertFalse(reader.swiper.importWorkingKey(pin, pin, pin));
        assertEquals(Arrays.asList(failed, failed), reader.printed.subList(before, reader.printed.size()));

        // A wrong check value: the reader keeps no keys, so it can give no MAC.
        assertFalse(reader.swiper.importWorkingKey(pin, pin, mac.substring(0, 16) + "00000000"));
        assertNull(reader.swiper.calcMac("6225880012345678" + "1200"));
        assertEquals(failed, reader.printed.get(reader.printed.size() - 1));
    }
}
