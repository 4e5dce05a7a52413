/*
 * Acts as the swiper SDK's own listener. Each callback prints a line and updates the fields that
 * until polls, so every SDK call is followed by a wait before the next call depends on its answer.
 * connect must run first: it prepares the Bluetooth shadows before the controller is created,
 * scans, connects and imports keys. swipe then sets the reader.* system properties describing the
 * card and reads it. All printed lines are kept in printed so DcSwiperTest can assert on them.
 */
package com.cyvidor.hongdapay;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.inter.CDCSwiperController;
import com.zaldalia.p27.un.lib.inter.DCSwiperControllerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.sim.ReaderSim;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Example: the DC Bluetooth swiper SDK (com.zaldalia.p27.un.lib) as a caller uses it. It scans for
 * the reader, connects, reads the device info, imports working keys, swipes for 12.00, receives
 * the card info and asks for a PIN block and a MAC; first with a chip card, then with a stripe
 * card. Each answer is printed. It also plays the host: the simulated reader DC-0001 is in range,
 * the cards are held to it, and the working keys are made here under the reader's master key
 * (reader.tmk), as a host's key server would. Run it with `mvn -B -q test -Dtest=DcSwiperExample`;
 * its name matches no surefire pattern, so `mvn test` skips it (DcSwiperTest runs the same path).
 */
@RunWith(RobolectricTestRunner.class)
public class DcSwiperExample implements DCSwiperControllerListener {

    /** The clear working keys the key server chose: PIN and DES keys 16 bytes, MAC key 8. */
    static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * 16 hex characters, so an 8-byte key, against the 16-byte PIN and DES keys.
     */
    static final String MAC_KEY = "1122334455667788";
    static final String DES_KEY = "89ABCDEF0123456776543210FEDCBA98";

    CDCSwiperController swiper;
    List<DcBleDevice> devices;
    boolean connected;
    /**
     * Cleared before each swipe and set by either card info or a timeout, so the wait ends
     * whichever comes.
     */
    boolean answered;
    final List<Map<String, String>> cards = new ArrayList<>();
    final List<String> printed = new ArrayList<>();

    @Test
    public void run() {
        connect();
        swipe("6217000010001234567", "3012", true);
        swipe("6225880012345678", "2906", false);
    }

    /** Puts the reader in range, scans, connects, reads the device info, imports the working keys. */
    void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device gets a "DC" name and is bonded to an enabled adapter, so the scan filtered on
        // "DC" can list it.
        BluetoothDevice reader = adapter.getRemoteDevice("22:33:44:55:66:77");
        shadowOf(reader).setName("DC-0001");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(reader)));

        // getInstance keeps a singleton, which DcSwiperTest clears before each test so this
        // listener is the one bound.
        swiper = CDCSwiperController.getInstance(RuntimeEnvironment.getApplication(), this);
        swiper.startScan(new String[]{"DC"}, 10);
        until(() -> devices != null);
        // Connects to the first device the scan reported; devices is set only by
        // onDeviceListRefresh.
        swiper.connectDevice(devices.get(0).getAddress(), 10);
        until(() -> connected);
        swiper.getDeviceInfo();
        // Keys are passed in the order DES, PIN, MAC; the boolean result is printed as "keys
        // imported: true" or "false".
        print("keys imported: " + swiper.importWorkingKey(workingKey(DES_KEY), workingKey(PIN_KEY), workingKey(MAC_KEY)));
    }

    /** Holds a card to the reader, swipes for 12.00, then asks for the PIN block of 123456 and a MAC. */
    void swipe(String number, String expiry, boolean chip) {
        // The properties must be set before startSwiper, since they describe the card held to the
        // reader for this read.
        System.setProperty("reader.card", number);
        System.setProperty("reader.expiry", expiry);
        System.setProperty("reader.chip", String.valueOf(chip));
        print("card held: " + number + (chip ? " (chip)" : " (stripe)"));
        answered = false;
        swiper.startSwiper("12.00", 30);
        until(() -> answered);
        // The PIN block is requested only after the card is read, and the MAC data is the card
        // number followed by "1200".
        print("PIN block: " + swiper.encryptPin("123456"));
        print("MAC: " + swiper.calcMac(number + "1200"));
    }

    /** A working key as the key server hands it out: 3DES-ECB(TMK, clear key) + check value. */
    static String workingKey(String clear) {
        // The clear key is encrypted under ReaderSim.tmk() and its check value appended; a 16-byte
        // key gives 32 hex characters of ciphertext before the check value.
        byte[] key = ReaderSim.unhex(clear);
        return ReaderSim.hex(ReaderSim.des(ReaderSim.tmk(), key, true)) + ReaderSim.checkValue(key);
    }

    /** Lets the main looper run (its clock in 50 ms steps, real time for the SDK's threads) until done. */
    static void until(BooleanSupplier done) {
        // At most 400 rounds, advancing the looper clock 50 ms each (20 s in all), with a 5 ms
        // real sleep so the SDK's threads can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more after the loop, so the condition can still come true on the last
        // round.
        if (!done.getAsBoolean()) {
            throw new AssertionError("the reader did not answer");
        }
    }

    void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    @Override
    public void onDeviceScanning() {
        print("scanning");
    }

    @Override
    public void onDeviceListRefresh(List<DcBleDevice> list) {
        // Kept as a copy, so the SDK's own list can't change it later.
        devices = new ArrayList<>(list);
        print("devices: " + devices);
    }

    @Override
    public void onDeviceScanStopped() {
        print("scan stopped");
    }

    @Override
    public void onDeviceConnected() {
        connected = true;
        print("connected");
    }

    @Override
    public void onDeviceConnectedFailed() {
        print("connection failed");
    }

    @Override
    public void onDeviceDisconnected() {
        connected = false;
        print("disconnected");
    }

    @Override
    public void onWaitingForDevice() {
        print("waiting for device");
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
        print("device info: " + new TreeMap<>(deviceInfo));
    }

    @Override
    public void onWaitingForCardSwipe() {
        print("waiting for card");
    }

    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        answered = true;
        cards.add(cardInfo);
        // Guarded because the map may be null; TreeMap prints the keys in sorted order.
        print("card info: " + (cardInfo == null ? null : new TreeMap<>(cardInfo)));
    }

    @Override
    public void onTimeout() {
        answered = true;
        print("timeout");
    }

    @Override
    public void onError(int errorCode) {
        // Printed as hex, so tests can compare it with the controller's error constants formatted
        // the same way.
        print("error: 0x" + Integer.toHexString(errorCode));
    }
}
