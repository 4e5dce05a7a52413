/*
 * Robolectric tests that drive the account screens end to end through a Driver, whose gateway
 * field is a test server with an sms map of the code sent to each phone. Steps name views by field
 * name or by visible label, and checks read the newest toast or the top activity's class name. The
 * last test calls the gateway over HTTP directly to check its refusals.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvidor.hongdapay.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PHONE = "13800138000";

    /**
     * Returns the top screen's simple class name, so checks compare against names exactly as
     * declared, trailing underscore included.
     */
    private static String screen(Driver driver) {
        return driver.top().getClass().getSimpleName();
    }

    /** Registers through the registration screen, reading the SMS code off the server. */
    private static void register(Driver driver, String password) {
        driver.waitFor(2000);
        driver.click("mBtnRegistration");
        driver.click("拍摄头像");
        driver.type("mETNickname", "小王");
        driver.type("mETPhone", PHONE);
        driver.type("mETPassword", password);
        driver.click("mObtainVerifyCodeText");
        driver.type("mETVerifyCode", driver.gateway.sms.get(PHONE));
        driver.click("mRightBtn");
    }

    private static void login(Driver driver, String password) {
        driver.type("mETAccount", PHONE);
        driver.type("mETPassword", password);
        driver.click("mRightBtn");
    }

    @Test
    public void registerThenLoginOpensTheMainScreenAndARestartStaysSignedIn() {
        Driver driver = new Driver();
        register(driver, "abc123");
        assertEquals("注册成功!", driver.latestToast());
        assertEquals("LoginActivity_", screen(driver));
        assertEquals(PHONE, driver.text("mETAccount"));

        // A wrong password first: the failed attempt must leave the login screen in place so the
        // right password can be typed there next.
        login(driver, "abc999");
        assertEquals("密码错误", driver.latestToast());
        login(driver, "abc123");
        assertEquals("MainActivity_", screen(driver));
        assertEquals("小王", driver.text("mTVUsername"));
        assertTrue(User.load().getRealbanklist().contains("中国工商银行"));

        // A second Driver starts the app again; reaching the main screen without a login shows the
        // session was kept.
        Driver restarted = new Driver();
        restarted.waitFor(2000);
        assertEquals("MainActivity_", screen(restarted));
    }

    @Test
    public void registrationMistakesEachGiveTheirMessage() {
        Driver driver = new Driver();
        driver.waitFor(2000);
        driver.click("mBtnRegistration");
        // Each submit shows one message, so the test fixes one field at a time, in this order:
        // avatar, phone, password length, password mix, code present, code correct.
        driver.click("mRightBtn");
        assertEquals("请选择头像!", driver.latestToast());
        driver.click("拍摄头像");
        driver.type("mETNickname", "小王");
        // Five digits fail the phone format check.
        driver.type("mETPhone", "12345");
        driver.click("mRightBtn");
        assertEquals("电话号码为空或格式不正确!", driver.latestToast());
        driver.type("mETPhone", PHONE);
        // Five characters fail the length check; six letters with no digit then fail the mix
        // check.
        driver.type("mETPassword", "abc12");
        driver.click("mRightBtn");
        assertEquals("密码不能为空且不能小于6位!", driver.latestToast());
        driver.type("mETPassword", "abcdef");
        driver.click("mRightBtn");
        assertEquals("密码必须包含至少一个数字和字母!", driver.latestToast());
        driver.type("mETPassword", "abc123");
        driver.click("mRightBtn");
        assertEquals("验证码不能为空!", driver.latestToast());
        driver.click("mObtainVerifyCodeText");
        // Picks a code sure to differ from the one sent: if the gateway sent 000000, 111111 is
        // typed, otherwise 000000.
        driver.type("mETVerifyCode", "000000".equals(driver.gateway.sms.get(PHONE)) ? "111111" : "000000");
        driver.click("mRightBtn");
        assertEquals("验证码错误", driver.latestToast());
        assertEquals("RegistrationActivity_", screen(driver));
    }

    @Test
    public void resetPasswordBySmsReplacesTheOldOne() {
        Driver driver = new Driver();
        register(driver, "abc123");
        driver.click("忘记密码");
        driver.click("短信验证");
        driver.type("mETPhone", PHONE);
        driver.click("mBtnSendVerifyCode");
        driver.type("mETVerifyCode", driver.gateway.sms.get(PHONE));
        driver.click("mBtnNextStep");
        driver.type("mETNewPassword", "xyz789");
        driver.click("保存");
        assertEquals("密码修改成功!", driver.latestToast());
        assertEquals("LoginActivity_", screen(driver));

        // The old password must now fail and the new one succeed, showing the reset replaced it.
        login(driver, "abc123");
        assertEquals("密码错误", driver.latestToast());
        login(driver, "xyz789");
        assertEquals("MainActivity_", screen(driver));

        // From the signed-in state, the settings screen's pay password button must open the reset
        // screen.
        driver.start("SettingsActivity");
        driver.click("mBtnResetPayPwd");
        assertEquals("ResetPayPwdActivity_", screen(driver));
    }

    @Test
    public void serverRefusesABadMacAnUnknownPhoneAndAResetWithoutACode() throws Exception {
        Driver driver = new Driver();
        // Sent before any registration with a mac of 0; the reply must carry resultCode 3.
        assertTrue(get(driver, "login?phone=" + PHONE + "&pwd=x&time=20261215120000&mac=0").contains("\"resultCode\":3"));
        driver.waitFor(2000);
        driver.click("mBtnLogin");
        login(driver, "abc123");
        // Nothing was registered in this test, so the phone is unknown to the gateway.
        assertEquals("该手机号尚未注册", driver.latestToast());
        String time = "20261215120000";
        // The mac is the MD5 of the time followed by the phone; with no SMS code given, the reply
        // must carry resultCode 2.
        String mac = server.Gateway.md5(time + PHONE);
        assertTrue(get(driver, "resetpwd?phone=" + PHONE + "&pwd=x&time=" + time + "&mac=" + mac).contains("\"resultCode\":2"));
    }

    private static String get(Driver driver, String call) throws Exception {
        // Builds the URL from the test server's base URL and reads the whole body as UTF-8;
        // readAllBytes needs Java 9 or later.
        HttpURLConnection connection = (HttpURLConnection) new URL(driver.gateway.url() + "/gateway/" + call).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
