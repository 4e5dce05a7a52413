/*
 * Exercises the settings, help, notices and image viewer screens, plus screens opened only by
 * class, all through Driver. Most tests start from MainScreenJobsTest's signed-in or registered
 * drivers and reach a screen through menu, which closes any open prompt, opens the side menu and
 * clicks a grid row by index. The notice tests page by pulling on the refresh list and count its
 * rows minus the indicator. The help tests read the URL last loaded into the WebView and fetch it
 * from the driver's gateway.
 */
package com.cyvidor.hongdapay;

import static com.cyvidor.hongdapay.MainScreenJobsTest.PHONE;
import static com.cyvidor.hongdapay.MainScreenJobsTest.signedIn;
import static com.cyvidor.hongdapay.MainScreenJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.cyvidor.hongdapay.activities.ImagesActivity_;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.widgets.photoview.PhotoViewPager;
import com.cyvidor.hongdapay.widgets.togglebutton.ToggleButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Settings, help, notices, the image viewer and the screens nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** Opens a row of the side menu (the verification prompt closed first). */
    private static void menu(Driver driver, int row) {
        // Closes an open prompt by clicking its button with this text, so the menu button can be
        // reached.
        if (driver.openDialog() != null) {
            driver.dialog("取消");
        }
        driver.click("菜单");
        // The tests below open row 3 for help, row 4 for notices and row 5 for settings.
        driver.item("mGVMenuItems", row);
    }

    /** A finger drawn down from the list's top (a refresh) or up from its end (the next page). */
    private static void pull(Driver driver, boolean down) {
        PullToRefreshListView list = (PullToRefreshListView) driver.find("mListView");
        // Scrolling far in one direction first puts the list at its start or its end, so the
        // gesture counts as a refresh or as a load of the next page.
        list.getRefreshableView().scrollListBy(down ? -10000 : 10000);
        driver.waitFor(50);
        long now = SystemClock.uptimeMillis();
        // A DOWN at y 300 and an UP 50 ms later at y 600 when pulling down or y 0 when pulling up,
        // with no MOVE in between.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, down ? 600 : 0, 0));
        driver.settle();
    }

    private static int notices(Driver driver) {
        // The list's first row is the pull indicator.
        return ((PullToRefreshListView) driver.find("mListView")).getRefreshableView().getCount() - 1;
    }

    private static String loaded(Driver driver) {
        // Reads the URL recorded by the WebView shadow, so no page has to render.
        return shadowOf((WebView) driver.find("mWebView")).getLastLoadedUrl();
    }

    @Test
    public void settingsClearCacheOpenScreensAndLogOut() throws IOException {
        Driver driver = signedIn();
        // Writes 2 MiB of zeros into the image cache directory, so the settings screen shows 2M
        // before clearing.
        try (FileOutputStream out = new FileOutputStream(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH + "/a.jpg")) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        menu(driver, 5);
        assertEquals("2M", driver.text("mTVCacheSize"));
        driver.click("mBtnClearCache");
        // A second of phone time lets the clearing finish before the size is read again.
        driver.waitFor(1000);
        assertEquals("0M", driver.text("mTVCacheSize"));
        assertEquals("缓存清除成功", driver.latestToast());

        driver.click("mBtnResetLoginPwd");
        assertEquals("ResetLoginPwdActivity_", top(driver));
        driver.back();
        driver.click("mBtnMsgRemind");
        ToggleButton toggle = (ToggleButton) driver.find("mMsgRemindSwitcher");
        boolean was = toggle.isToggleOn();
        // Clicked by its label text; the switch only has to flip from whatever state it had.
        driver.click("接收新消息提醒");
        assertEquals(!was, toggle.isToggleOn());
        driver.back();

        driver.click("mBtnLogout");
        assertEquals("LoginRegistrationActivity", top(driver));
        // Logout clears the saved phone, and a new Driver, which resets statics but keeps the
        // stored data, again opens on the login screen.
        assertTrue(User.load().getPhone() == null);
        Driver restarted = new Driver();
        restarted.waitFor(2000);
        assertEquals("LoginRegistrationActivity", top(restarted));
    }

    @Test
    public void helpShowsVersionAccountRulesWechatAndNotice() throws IOException {
        Driver driver = signedIn();
        menu(driver, 3);
        assertEquals("V" + HDPayApplication.instance.getVersionName(), driver.text("mTVVersion"));
        driver.click("item1");
        assertEquals("张三", driver.text("mETBankAccountName"));
        driver.back();

        driver.click("item2");
        assertEquals("交易规则", driver.text("mTVTitle"));
        String rules = loaded(driver);
        // The rules page must come from the gateway, and fetching it directly must return a body
        // containing the page's title.
        assertTrue(rules, rules.startsWith(driver.gateway.url()));
        assertTrue(new String(new URL(rules).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("交易规则"));
        driver.back();
        driver.click("关注微信公众号");
        assertEquals("微信公众号", driver.text("mTVTitle"));
        String wechat = loaded(driver);
        // The second help page is also served by the gateway, at a URL different from the rules
        // page.
        assertTrue(wechat, wechat.startsWith(driver.gateway.url()) && !wechat.equals(rules));
        driver.back();

        driver.click("item3");
        assertTrue(driver.text("tishi").startsWith("用户须知"));
        driver.start("ServiceProtocolActivity");
        // Started directly, this screen loads a bundled asset instead of a gateway page.
        assertEquals("file:///android_asset/service_protocol.html", loaded(driver));
    }

    @Test
    public void accountInfoForAPhoneTheServerDoesNotKnowShowsItsReason() {
        Driver driver = new Driver();
        User user = User.load();
        user.setPhone(PHONE);
        user.save();
        driver.start("AccountInfoActivity");
        // Only the phone is saved, for an account the gateway does not hold, so the screen shows
        // the server's reason as a toast and leaves the fields empty.
        assertEquals("该手机号尚未注册", driver.latestToast());
        assertEquals("", driver.text("mETBankAccountName"));
    }

    @Test
    public void noticesPageAndReloadAndClearTheUnreadBit() {
        Driver driver = MainScreenJobsTest.registered();
        // The unread count is set on the gateway's account before sign-in, so sign-in stores 3 in
        // User.
        driver.gateway.accounts.get(PHONE).remind = 3;
        MainScreenJobsTest.signIn(driver);
        assertEquals(3, User.load().getRemind());
        menu(driver, 4);
        // Opening the notices lowers the count by exactly one: 3 becomes 2.
        assertEquals(2, User.load().getRemind());
        assertEquals(2, notices(driver));
        // Pulling up loads the next page (2 rows become 3); pulling down reloads the first page
        // (back to 2).
        pull(driver, false);
        assertEquals(3, notices(driver));
        pull(driver, true);
        assertEquals(2, notices(driver));
    }

    @Test
    public void noticesStopAtTheLastPage() {
        Driver driver = new Driver();
        driver.start("SystemNotifyActivity");
        pull(driver, false);
        pull(driver, false);
        // The first pull loads the second page; the second finds no further page, shows the toast
        // and leaves the list at 3 notices.
        assertEquals("已是最后一页!", driver.latestToast());
        assertEquals(3, notices(driver));
    }

    @Test
    public void imagesPageWithACounterAndAnEmptyListCloses() {
        Driver driver = new Driver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity_.class)
                .putExtra("urls", new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg")));
        driver.open(intent);
        assertEquals("1/3", driver.text("mTVPageNumber"));
        ((PhotoViewPager) driver.find("mPhotoViewPager")).setCurrentItem(2);
        // The counter shows position plus one over the count, so item 2 of 3 reads 3/3.
        assertEquals("3/3", driver.text("mTVPageNumber"));

        // open returns the activity before settle, so it can still be checked after it finished
        // itself on the empty list.
        Activity empty = driver.open(new Intent(RuntimeEnvironment.getApplication(), ImagesActivity_.class)
                .putExtra("urls", new ArrayList<String>()));
        assertEquals("没有需要显示的图片", driver.latestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void screensNothingStartsStillOpen() {
        Driver driver = new Driver();
        for (String screen : new String[]{"AboutActivity", "GNJFActivity", "AccountSafetyInsuranceActivity",
                "HelpDetailActivity", "HelpDetail4Activity"}) {
            driver.start(screen);
            // start tries the underscore class first, so the top screen has that class name.
            assertEquals(screen + "_", top(driver));
        }
        // Only the last screen opened, HelpDetail4Activity, has its loaded page checked.
        assertEquals("file:///android_asset/help_user_need_know.html", loaded(driver));
    }
}
