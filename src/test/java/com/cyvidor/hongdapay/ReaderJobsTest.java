/*
 * Robolectric tests of binding card readers and choosing one for a payment, plus helpers that
 * PaymentJobsTest reuses. url() signs a gateway call with a yyyyMMddHHmmss time and md5(time +
 * phone), get() fetches it, and call() chains the two. register() and signedIn() build a merchant
 * through those calls, bind the readers given as serial-kind pairs, and save the login reply as
 * the stored User. connect() then picks a reader kind on the choice screen and, for a Bluetooth
 * kind, taps the first scan result. The three serial constants are the readers the Driver puts in
 * range.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.services.EmvPOSService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Gateway;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    static final String PHONE = "13800138000";
    /** The serials of the readers the driver puts in range: QPOS (last 6 of its address), WisePad, audio. */
    static final String QPOS = "334455";
    static final String WISEPAD = "66778899AABB";
    static final String AUDIO = "EA0000000001";

    /** The URL of a call to the server replacement for the phone, signed as the app signs. */
    static String url(Gateway g, String phone, String name, String query) {
        // Time at second resolution. The mac is md5 of this same time string followed by the
        // phone.
        String time = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        return g.url() + "/gateway/" + name + "?phone=" + phone + "&" + query + "&time=" + time
                + "&mac=" + Gateway.md5(time + phone);
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream; the body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String call(Gateway g, String phone, String name, String query) throws Exception {
        return get(url(g, phone, name, query));
    }

    static void register(Gateway g, String phone) throws Exception {
        call(g, phone, "getcode", "logo=0");
        // Uses the code that getcode left in gateway.sms for this phone, so getcode must run
        // first.
        call(g, phone, "register", "nickname=shop&pwd=abc123&code=" + g.sms.get(phone));
    }

    /**
     * A merchant with the given readers bound (serial, kind, ...), signed in as the login screen
     * stores the server's reply, on the main screen. The card and the readers' statics from an
     * earlier test in this class loader are forgotten first.
     */
    static Driver signedIn(String... readers) throws Exception {
        Driver d = new Driver();
        register(d.gateway, PHONE);
        // The arguments must come in pairs: readers[i] is a serial and readers[i + 1] its kind.
        for (int i = 0; i < readers.length; i += 2) {
            call(d.gateway, PHONE, "bindingpos", "posno=" + readers[i] + "&posgenre=" + readers[i + 1]);
        }
        // The password is sent as its md5, and the login reply is parsed straight into the User
        // that gets stored.
        User user = JSONObject.parseObject(call(d.gateway, PHONE, "login", "pwd=" + Gateway.md5("abc123")), User.class);
        user.setPhone(PHONE);
        user.save();
        // After the splash delay the main screen shows the verification prompt, which is dismissed
        // so the main screen is on top.
        d.waitFor(2000);
        d.dialog("取消");
        return d;
    }

    /**
     * Chooses the reader kind (mPos1, mPos2, mPos3) on the open choice screen and connects it:
     * a Bluetooth reader not yet connected is tapped in the scan list.
     */
    static void connect(Driver d, String kind) {
        d.click(kind);
        d.waitFor(2000);
        // The scan screen shows only for a Bluetooth kind not yet connected. The audio kind and an
        // already connected reader skip it.
        if (top(d).endsWith("DeviceScanActivity_")) {
            d.item("mListView", 0);
            d.waitFor(1000);
        }
    }

    static void openBinding(Driver d) {
        d.click("菜单");
        // Row 2 of the side menu opens the reader-binding screen, as the row order in
        // MainScreenJobsTest shows.
        d.item("mGVMenuItems", 2);
    }

    private static String top(Driver d) {
        return d.top().getClass().getSimpleName();
    }

    @Test
    public void bindsEachKindOfReader() throws Exception {
        Driver d = signedIn();
        String[][] kinds = {{"mPos1", QPOS}, {"mPos2", WISEPAD}, {"mPos3", AUDIO}};
        for (String[] kind : kinds) {
            openBinding(d);
            d.click("mTVBindStatus");
            // All three kinds are offered while binding, whatever is already bound.
            for (String shown : new String[]{"mPos1", "mPos2", "mPos3"}) {
                d.find(shown);
            }
            connect(d, kind[0]);
            assertEquals("PosIDBindActivity_", top(d));
            // The serial read from the connected reader fills the field.
            assertEquals(kind[1], d.text("mETPosDeviceSN"));
            d.click("mBtnBottom");
            assertEquals("设备绑定成功", d.latestToast());
            assertEquals("MainActivity_", top(d));
        }
        // The stored user's reader list, kept as JSON text, grows by one entry per binding in the
        // order bound.
        assertEquals("[{\"posno\":\"334455\",\"posgenre\":\"1\"},{\"posno\":\"66778899AABB\",\"posgenre\":\"2\"},"
                + "{\"posno\":\"EA0000000001\",\"posgenre\":\"3\"}]", User.load().getPoslist());
    }

    @Test
    public void bindingRefusesAnEmptySerialAndAReaderBoundElsewhere() throws Exception {
        Driver d = signedIn();
        // A second merchant binds the QPOS first, so this merchant's attempt is refused.
        register(d.gateway, "13900139000");
        call(d.gateway, "13900139000", "bindingpos", "posno=" + QPOS + "&posgenre=1");
        openBinding(d);
        // Binding before any reader has been read is refused with a toast.
        d.click("mBtnBottom");
        assertEquals("请先获取POS机编号~", d.latestToast());
        d.click("mTVBindStatus");
        connect(d, "mPos1");
        d.click("mBtnBottom");
        assertEquals("该设备已被其他商户绑定", d.latestToast());
        assertEquals("PosIDBindActivity_", top(d));
        // The refusal leaves the stored reader list empty.
        assertEquals("[]", User.load().getPoslist());
    }

    @Test
    public void listsTheBoundReadersWithTheirKinds() throws Exception {
        Driver d = signedIn(QPOS, "1", AUDIO, "3");
        openBinding(d);
        d.click("mTvTitleRight");
        ListView list = (ListView) d.find("mListView");
        // Two rows in binding order, each with its serial and the icon drawable for its kind.
        assertEquals(2, list.getChildCount());
        int[] icons = {R.drawable.ic_qpos_logo, R.drawable.ic_bb_pos_audio_logo};
        String[] numbers = {QPOS, AUDIO};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(numbers[i], ((TextView) row.findViewById(R.id.text_view)).getText().toString());
            ImageView icon = row.findViewById(R.id.image_view);
            // Compares the resource id the icon drawable was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void paymentReaderChoiceOffersOnlyTheBoundKinds() throws Exception {
        Driver d = signedIn();
        d.click("收款");
        d.type("mETCollectionMoney", "12");
        d.click("mBtnCollection");
        // With nothing bound, collect stops on the collection screen with a toast.
        assertEquals("你还没绑定过设备，不能刷卡,请先去绑定设备!", d.latestToast());
        assertEquals("CollectionActivity_", top(d));
        d.back();
        openBinding(d);
        d.click("mTVBindStatus");
        connect(d, "mPos2");
        d.click("mBtnBottom");
        d.click("收款");
        d.type("mETCollectionMoney", "12");
        d.click("mBtnCollection");
        assertEquals("PosSelectActivity_", top(d));
        // Only the bound WisePad kind is visible; the other kinds are gone.
        assertEquals(View.GONE, d.top().findViewById(R.id.mPos1).getVisibility());
        assertEquals(View.VISIBLE, d.top().findViewById(R.id.mPos2).getVisibility());
        assertEquals(View.GONE, d.top().findViewById(R.id.mPos3).getVisibility());
    }

    /** The audio connect screen and the audio reader's service stop hearing reader events once done. */
    @Test
    public void theAudioScreenAndServiceLeaveTheEventBusWhenDone() throws Exception {
        Driver d = signedIn();
        openBinding(d);
        d.click("mTVBindStatus");
        // mPos3 opens the audio connect screen directly, with no scan list.
        d.click("mPos3");
        Activity screen = d.top();
        assertEquals("BBPOSAudioActivity_", top(d));
        d.waitFor(2000);
        assertEquals("PosIDBindActivity_", top(d));
        // The audio screen, now finished, is no longer registered on the bus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
        // A freshly created and destroyed service must also have left the bus.
        EmvPOSService service = Robolectric.buildService(EmvPOSService.class).create().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(service));
    }

    @Test
    public void eachKindConnectsThroughItsOwnService() throws Exception {
        Driver d = signedIn(QPOS, "1", WISEPAD, "2", AUDIO, "3");
        String[][] kinds = {{"mPos1", "QPOSDeviceService"}, {"mPos3", "EmvPOSService"}, {"mPos2", "BBPOSDeviceService"}};
        String[] statuses = {"mRBtnQPosConnectStatus", "mRBtnBBPosAudioConnectStatus", "mRBtnBBPosBluetoothConnectStatus"};
        d.click("收款");
        d.type("mETCollectionMoney", "12");
        // k runs one past the last kind: on pass k the first k readers are connected, so exactly
        // the first k statuses are checked. The final pass only checks all three and stops.
        for (int k = 0; k <= kinds.length; k++) {
            d.click("mBtnCollection");
            for (int s = 0; s < statuses.length; s++) {
                assertEquals(statuses[s], s < k, ((CompoundButton) d.find(statuses[s])).isChecked());
            }
            if (k == kinds.length) {
                break;
            }
            d.screen();
            connect(d, kinds[k][0]);
            // The rendered screen names the service handling the chosen reader.
            assertTrue(d.screen().contains("service: " + kinds[k][1]));
            assertEquals("SlotCardActivity_", top(d));
            d.back();
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Each service class is declared in the manifest under its full name.
        for (String[] kind : kinds) {
            String name = "com.cyvidor.hongdapay.services." + kind[1];
            assertEquals(name, RuntimeEnvironment.getApplication().getPackageManager()
                    .getServiceInfo(new ComponentName(pkg, name), 0).name);
        }
    }
}
