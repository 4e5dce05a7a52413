/*
 * Robolectric tests of app start-up. The splash screen must send a fresh install to the
 * login-or-register screen and a stored user to the main screen, and every activity in the
 * manifest must open and inflate its views. Each test builds its own Driver and steps the UI
 * through it with top(), waitFor(), click() and open(). user.save() writes the user that the
 * splash and later screens read, so it has to run before the wait that routes on it. withExtras
 * supplies the intent extras each screen expects, keyed on the launched class's simple name.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.QSRecord;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.models.Result.CollectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeadsANewInstallToLoginOrRegister() {
        Driver driver = new Driver();
        // The splash is the first screen; with no user stored it moves on to the login-or-register
        // screen once waitFor lets its delay pass.
        assertEquals("InitActivity", driver.top().getClass().getSimpleName());
        driver.waitFor(2000);
        assertEquals("LoginRegistrationActivity", driver.top().getClass().getSimpleName());
        driver.click("mBtnLogin");
        // The underscored class is the one actually shown, so simple names are compared with the
        // trailing underscore kept.
        assertEquals("LoginActivity_", driver.top().getClass().getSimpleName());
    }

    @Test
    public void splashLeadsAStoredUserToTheMainScreen() {
        Driver driver = new Driver();
        // fastjson fills the User from the JSON field names; the phone is set separately before
        // saving.
        User user = JSONObject.parseObject("{\"realname\":\"张三\",\"audit\":1}", User.class);
        user.setPhone("13800138000");
        // Saved before the wait so the user is already stored when the splash routes after its
        // delay, which sends it to the main screen instead of login.
        user.save();
        driver.waitFor(2000);
        assertEquals("MainActivity_", driver.top().getClass().getSimpleName());
    }

    /** The extras each screen's callers give it. */
    private static Intent withExtras(Intent intent, String screen) {
        // One SwipeCardInfo (12.00, type 1) is shared by every case below that passes swipe data,
        // so amounts agree across the swipe and result screens.
        SwipeCardInfo swipe = new SwipeCardInfo();
        swipe.setMoney("12.00");
        swipe.setType(1);
        // Matched on the simple name including its underscore; a screen whose name is not listed
        // falls to default and opens with no extras.
        switch (screen) {
            case "SlotCardActivity_":
                return intent.putExtra("data", swipe).putExtra("postype", 1);
            case "CollectionResultActivity_":
            case "SalesSlipActivity_":
                // trandstatus 0 is the value the gateway returns for a paid collection, as the
                // repeat check in PaymentJobsTest shows.
                return intent.putExtra("data", JSONObject.parseObject("{\"serial\":\"000001\",\"money\":\"12.00\","
                        + "\"trandstatus\":\"0\",\"cardno\":\"6222020200112233445\"}", CollectionResult.class))
                        .putExtra("swipeCardInfo", swipe);
            case "TransactionDetailsActivity_":
                return intent.putExtra("data", JSONObject.parseObject(
                        "{\"tradingno\":\"T1\",\"tradingtype\":\"HC002\",\"money\":\"12.00\"}", Bill.class));
            case "QSRecordDetailActivity_":
                return intent.putExtra("data", JSONObject.parseObject("{\"tradingno\":\"T1\",\"status\":0}", QSRecord.class));
            case "ImagesActivity_":
                ArrayList<String> urls = new ArrayList<>();
                urls.add("file:///nowhere.jpg");
                return intent.putExtra("title", "证件").putExtra("urls", urls);
            case "UrlActivity_":
                return intent.putExtra("titleName", "交易规则").putExtra("url", "about:blank");
            case "HelpDetail4Activity_":
                return intent.putExtra("typeName", "用户须知");
            case "SendSignatureActivity_":
                return intent.putExtra("serial", "000001");
            case "ResetLoginPwdSMSVerifyStep2Activity_":
                return intent.putExtra("phone", "13800138000");
            case "BillOfMonthActivity_":
                return intent.putExtra("type", 0).putExtra("month", "2026-12");
            case "AutonymAuthenticationStep2Activity_":
                return intent.putExtra("realname", "张三").putExtra("idnumber", "110101199001011234");
            // Screens not listed here are opened with a bare intent.
            default:
                return intent;
        }
    }

    @Test
    public void everyDeclaredScreenOpensWithItsLayout() throws Exception {
        Driver driver = new Driver();
        // The list fields hold JSON array text, the form getPoslist() returns in ReaderJobsTest;
        // here each one is an empty array.
        User user = JSONObject.parseObject("{\"realname\":\"张三\",\"audit\":3,\"poslist\":\"[]\","
                + "\"realbanklist\":\"[]\",\"qcoinslist\":\"[]\"}", User.class);
        user.setPhone("13800138000");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The activity list is read from the package manager, so a newly declared screen is
        // covered without editing this test.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> opened = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // The part after the last dot is the key withExtras switches on.
            String simple = info.name.substring(info.name.lastIndexOf('.') + 1);
            Intent intent = new Intent().setClassName(pkg, info.name);
            // Signed in, as every screen past login expects (the login screens sign out).
            user.save();
            // A screen may close itself when its first request fails (no server here); it still
            // has to have shown its layout.
            Activity shown = driver.open(withExtras(intent, simple));
            // Gives each screen time for its start-up work before its views are checked.
            driver.waitFor(1500);
            // Confirms that the intent reached the declared class and not some other screen.
            assertEquals(info.name, shown.getClass().getName());
            // The reset-pay-password screen has no layout in the code.
            assertTrue(simple + " shows its views", simple.equals("ResetPayPwdActivity_")
                    || ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
            opened.add(simple);
        }
        // Every declared activity went through the loop; a failure on any one of them stops the
        // test before this line.
        assertEquals(activities.length, opened.size());
    }
}
