/*
 * Robolectric tests of the signed-in main screen: the verification prompt, the side-menu rows, the
 * bottom tabs and service grid, the wallet balance on the fourth tab, and push messages with their
 * notifications and observer events. signedIn() builds the state each test starts from.
 * registered() creates the account with direct HTTP calls to the Driver's Gateway, getcode and
 * then register, taking the code from gateway.sms. signIn() then fills in and submits the login
 * screen. call() signs each request with the current time and an md5 of time followed by phone.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.cyvidor.hongdapay.push.OnPushChangeListener;
import com.cyvidor.hongdapay.push.Push;
import com.cyvidor.hongdapay.push.PushManager;
import com.cyvidor.hongdapay.push.PushObserver;
import com.cyvidor.hongdapay.push.PushTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Gateway;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen, its side menu and tabs, the treasure tab's balance, and push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    static final String PHONE = "13800138000";

    /** Registers through the server's calls (as the registration screen does) and signs in on the login screen. */
    static Driver signedIn() {
        // Registration must come first, because signIn logs in with the password the account was
        // registered with.
        Driver driver = registered();
        signIn(driver);
        return driver;
    }

    static Driver registered() {
        Driver driver = new Driver();
        call(driver, "getcode", "logo=0");
        // The nickname is URL-encoded because it is not ASCII. The code is the one getcode left in
        // gateway.sms for this phone, so getcode has to run first.
        call(driver, "register", "nickname=" + URLEncoder.encode("张三", StandardCharsets.UTF_8)
                + "&pwd=abc123&code=" + driver.gateway.sms.get(PHONE));
        return driver;
    }

    static void signIn(Driver driver) {
        // The wait lets the splash move on to the login-or-register screen, as LaunchTest shows,
        // before the login button is tapped.
        driver.waitFor(2000);
        driver.click("mBtnLogin");
        driver.type("mETAccount", PHONE);
        driver.type("mETPassword", "abc123");
        driver.click("mRightBtn");
    }

    /** A signed call to the server, as the app makes it. */
    static void call(Driver driver, String name, String query) {
        // Time here is epoch milliseconds. The mac is md5 over the same time string and phone that
        // the query carries.
        String time = String.valueOf(System.currentTimeMillis());
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(driver.gateway.url() + "/gateway/" + name + "?phone="
                    + PHONE + "&time=" + time + "&mac=" + Gateway.md5(time + PHONE) + "&" + query).openConnection();
            http.setRequestMethod("POST");
            // The body is read and discarded only so the request completes. Any I/O failure
            // becomes an unchecked exception, so callers need no throws clause.
            http.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String top(Driver driver) {
        return driver.top().getClass().getSimpleName();
    }

    /** Opens the side menu's row and comes back to the main screen. */
    private static String menuItem(Driver driver, int row) {
        // The menu is reopened for each row, since choosing a row leaves it.
        driver.click("菜单");
        driver.item("mGVMenuItems", row);
        // The screen name is taken before backing out. The loop then pops screens until the main
        // screen is on top, so a row that opens a chain of screens is unwound completely.
        String opened = top(driver);
        while (!top(driver).equals("MainActivity_")) {
            driver.back();
        }
        // Gives the main screen time to settle before the next row is opened.
        driver.waitFor(500);
        return opened;
    }

    @Test
    public void mainScreenMenuTabsAndServiceGrid() {
        Driver driver = signedIn();
        assertEquals("MainActivity_", top(driver));
        // A new account is unverified (audit 3): the prompt shows, and the update check says nothing.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
        assertTrue(driver.screen().contains("您的实名认证尚未通过"));
        // Confirming the prompt opens the verification status screen, which forwards to the next
        // screen at once.
        driver.dialog("确定");
        // The status screen, with nothing sent yet, goes on to the personal application's step 1.
        assertEquals("AutonymAuthenticationStep1Activity_", top(driver));
        while (!top(driver).equals("MainActivity_")) {
            driver.back();
        }

        driver.click("菜单");
        // screen() renders the visible views as "id: text" lines, which the contains checks below
        // match against.
        String menu = driver.screen();
        assertTrue(menu, menu.contains("mTVPhone: " + PHONE) && menu.contains("mTVUsername: 张三")
                && menu.contains("实名认证") && menu.contains("清算记录") && menu.contains("绑定刷卡器")
                && menu.contains("帮助") && menu.contains("系统公告") && menu.contains("设置"));
        driver.back();
        assertEquals("MainActivity_", top(driver));
        // After back the menu is closed, so its phone field no longer appears in the rendered
        // screen.
        assertTrue(!driver.screen().contains("mTVPhone"));

        // Verification status goes on to step 1 while nothing is sent, as above.
        String[] screens = {"AutonymAuthenticationStep1Activity_", "QSRecordActivity_", "PosIDBindActivity_",
                "HelpActivity_", "SystemNotifyActivity_", "SettingsActivity_"};
        // Menu rows 0 to 5 map in order onto the expected screens; each visit ends back on the
        // main screen.
        for (int row = 0; row < screens.length; row++) {
            assertEquals(screens[row], menuItem(driver, row));
        }

        driver.click("mTab2");
        assertEquals("服务窗", driver.text("mTab1Text"));
        driver.find("mJoinedServiceWindow");
        driver.click("mTab3");
        driver.find("mExpandableListView");
        driver.click("mTab4");
        driver.find("mTVAccountMoney");
        driver.click("mTab1");

        // Service grid rows 0 and 1 open screens directly. Row 2 needs a bound reader, row 3 only
        // shows a toast, and row 7 switches to the balance field.
        driver.item("mGVServiceItems", 0);
        assertEquals("CreditCardPaymentsActivity_", top(driver));
        driver.back();
        driver.item("mGVServiceItems", 1);
        assertEquals("PhoneRechargeActivity_", top(driver));
        driver.back();
        // The balance screen asks for a reader first, and this merchant has bound none.
        driver.item("mGVServiceItems", 2);
        assertEquals("你还没绑定过设备，不能刷卡,请先去绑定设备!", driver.latestToast());
        driver.item("mGVServiceItems", 3);
        assertEquals("该功能尚未开放", driver.latestToast());
        assertTrue(driver.screen().contains("mItemLabel: 宏宝"));
        driver.item("mGVServiceItems", 7);
        driver.find("mTVAccountMoney");
    }

    @Test
    public void treasureTabShowsTheWalletBalanceAndOpensWithdraw() {
        Driver driver = signedIn();
        // A HC002 trade of 12.50 added straight to the gateway's list for this phone is the only
        // trade, so the balance tab shows 12.50.
        Gateway.Trade trade = new Gateway.Trade();
        trade.type = "HC002";
        trade.phone = PHONE;
        trade.money = new BigDecimal("12.50");
        driver.gateway.trades.add(trade);
        // Dismisses the verification prompt that the unverified new account gets, so the tab is
        // reachable.
        driver.dialog("取消");
        driver.click("mTab4");
        assertEquals("12.50", driver.text("mTVAccountMoney"));
        driver.click("mTVMoneyToBankCard");
        assertEquals("WithdrawDepositActivity_", top(driver));
    }

    @Test
    public void aPushMessageIsStoredAndNotified() {
        Driver driver = signedIn();
        // driver.push delivers a message the way the push channel would. It is stored under
        // PUSH_CHAT_GROUP with one unread, and it posts a notification whose content text is the
        // message.
        driver.push("12月5日系统升级");
        assertEquals(1, PushManager.getInstance().getUnreadPushCountByType(PushTypes.PUSH_CHAT_GROUP));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("12月5日系统升级", shadowOf(shadowOf(notifications).getAllNotifications().get(0))
                .getContentText());

        // Two pushes stored before the main looper runs: each observer event carries its own push.
        List<Integer> heard = new ArrayList<>();
        // Only onAddPushEvent records anything; the other callbacks are left empty on purpose.
        PushObserver observer = new PushObserver(new OnPushChangeListener() {
            public void onAddPushEvent(Push push, long unread, long unreadAll) {
                heard.add(push.getId());
            }

            public void onClearPushEvent(String type, long unreadAll) {
            }

            public void onPushCuted(String type, long unread, long unreadAll) {
            }

            public void onPushInit(long unreadCout) {
            }
        });
        observer.addType(PushTypes.PUSH_CHAT_GROUP);
        PushManager.getInstance().addPushObserver(observer);
        Push first = new Push(PushTypes.PUSH_CHAT_GROUP, "通知", "甲");
        Push second = new Push(PushTypes.PUSH_CHAT_GROUP, "通知", "乙");
        PushManager.getInstance().addPush(first);
        PushManager.getInstance().addPush(second);
        // settle() runs the pending main-looper work that delivers the events. The recorded ids
        // must match the two pushes in the order they were added.
        driver.settle();
        assertEquals(Arrays.asList(first.getId(), second.getId()), heard);
    }
}
