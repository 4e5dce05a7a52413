/*
 * Drives the app's real-name and merchant authentication screens under Robolectric against an
 * in-process Gateway server. Each test registers the phone through raw gateway calls and writes
 * the account's audit, settlement and refusal reason straight into the server's account record.
 * Only then does it sign in on the screens, because the login answer carries those stored values
 * into the app. The helpers wrap the repeated moves: a signed gateway request, a click that polls
 * for its toast, a pick from a list dialog, a size check on every certificate image the viewer
 * would load, and a merchantsinfo handler that fails once.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Gateway;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Real-name and merchant authentication, through the app's screens and the server. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Every test uses this phone: call puts it in each query, and signIn reads the SMS code and
     * the account stored under it.
     */
    private static final String PHONE = "13800138000";

    /**
     * Sends a GET to the named gateway endpoint with the fixed phone, a fixed time and mac =
     * md5(time + phone), and returns the raw body. The body isn't checked, so a refused call goes
     * unnoticed here.
     */
    private static String call(Driver driver, String name, String params) throws Exception {
        String time = "20260101120000";
        // params is appended verbatim and must start with "&"; for example "&logo=0" ends the URL
        // with "...&mac=<md5>&logo=0".
        URL url = new URL(driver.gateway.url() + "/gateway/" + name + "?phone=" + PHONE + "&time=" + time
                + "&mac=" + Gateway.md5(time + PHONE) + params);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** Registers the phone on the server, then signs in on the screens. */
    private static Driver signIn(int audit, int settlement, String backreason) throws Exception {
        Driver driver = new Driver();
        // getcode has to run before register, because register sends the code that the server kept
        // in gateway.sms for this phone.
        call(driver, "getcode", "&logo=0");
        call(driver, "register", "&nickname=zs&pwd=secret1&code=" + driver.gateway.sms.get(PHONE));
        Gateway.Account account = driver.gateway.accounts.get(PHONE);
        // The fields are set on the server before login so the login answer carries them. The
        // tests pass 3 with no reason when nothing has been sent, and 2 with a reason for a
        // refused application.
        account.audit = audit;
        account.settlement = settlement;
        account.backreason = backreason;
        driver.waitFor(2000);
        driver.click("mBtnLogin");
        driver.type("mETAccount", PHONE);
        driver.type("mETPassword", "secret1");
        driver.click("mRightBtn");
        return driver;
    }

    private static void openStatus(Driver driver) {
        // Opens the menu and takes its first grid item, then gives the status screen 500 ms to
        // load; callers check the result through screen.
        driver.click("菜单");
        driver.item("mGVMenuItems", 0);
        driver.waitFor(500);
    }

    private static String screen(Driver driver) {
        // Top activity's simple class name; the tests compare it with names that end in "_", such
        // as "MainActivity_".
        return driver.top().getClass().getSimpleName();
    }

    /** Clicks and waits for the toast (a submit compresses the photos on a worker thread first). */
    private static void expect(Driver driver, String button, String toast) {
        driver.click(button);
        // Settles at most 20 rounds and stops as soon as the expected toast is the latest one. The
        // assertion below then fails with the last toast actually shown, which can be a stale
        // earlier one.
        for (int i = 0; i < 20 && !toast.equals(driver.latestToast()); i++) {
            driver.settle();
        }
        assertEquals(toast, driver.latestToast());
    }

    /** A row of the open list dialog (bank, province, city, area). */
    private static void choose(Driver driver, int row) {
        ((AlertDialog) driver.openDialog()).getListView().performItemClick(null, row, row);
        driver.settle();
    }

    /** The certificate viewer's URLs, each served back by the server as an image of at most w x h. */
    private static List<String> viewerUrls(Driver driver, int w, int h) throws Exception {
        // Callers must already have opened the image viewer, which receives its list under the
        // "urls" extra.
        assertEquals("ImagesActivity_", screen(driver));
        @SuppressWarnings("unchecked")
        List<String> urls = (List<String>) driver.top().getIntent().getSerializableExtra("urls");
        for (String url : urls) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds only the size is read, so outWidth and outHeight are filled
            // without decoding pixels; outWidth stays at or below 0 if the bytes are no image,
            // which fails the check.
            opts.inJustDecodeBounds = true;
            try (InputStream in = new URL(url).openStream()) {
                byte[] bytes = in.readAllBytes();
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }
            // The bound is the caller's: 400 x 200 for the personal photos, 800 x 400 for the
            // merchant ones.
            assertTrue(url, opts.outWidth > 0 && opts.outWidth <= w && opts.outHeight <= h);
        }
        return urls;
    }

    /** The server is busy once on merchantsinfo: the status screen keeps its loading title. */
    @SuppressWarnings("unchecked")
    private static void busyOnce(Driver driver) throws Exception {
        // Gateway's private calls map is read reflectively so the real merchantsinfo handler can
        // be kept and called after the one refusal.
        Field calls = Gateway.class.getDeclaredField("calls");
        calls.setAccessible(true);
        Gateway.Call real = ((Map<String, Gateway.Call>) calls.get(driver.gateway)).get("merchantsinfo");
        AtomicBoolean busy = new AtomicBoolean(true);
        driver.gateway.on("merchantsinfo", request -> {
            // getAndSet(false) makes the refusal one-shot: the first request throws Refusal(9) and
            // every later one is answered by the real handler.
            if (busy.getAndSet(false)) {
                throw new Gateway.Refusal(9, "系统繁忙");
            }
            return real.answer(request);
        });
    }

    @Test
    public void statusWithNothingSentOpensPersonalStep1() throws Exception {
        // With audit 3, the main screen prompts right after login; cancelling the prompt and then
        // opening the status still leads to personal step 1.
        Driver driver = signIn(3, 0, "");
        assertTrue(driver.screen().contains("您的实名认证尚未通过"));
        driver.dialog("取消");
        openStatus(driver);
        assertEquals("AutonymAuthenticationStep1Activity_", screen(driver));
        driver.back();
        assertEquals("MainActivity_", screen(driver));
    }

    @Test
    public void personalApplicationIsSentAndShownPending() throws Exception {
        Driver driver = signIn(3, 0, "");
        driver.dialog("确定");
        // Each expect submits with the first missing field still empty, so the asserted toasts
        // follow the form's check order: name, ID number, then front, back and hand-held photo.
        expect(driver, "mNextStep", "真实姓名不能为空!");
        driver.type("mETRealName", "张三");
        expect(driver, "mNextStep", "身份证号码不能为空!");
        driver.type("mETIdentifyCardId", "110101199001011234");
        expect(driver, "mNextStep", "请选择身份证正面照面!");
        // Tapping a photo area is enough to get a photo in this environment; the photo test finds
        // four jpg files after the same taps.
        driver.click("mIdentityCardFrontage");
        expect(driver, "mNextStep", "请选择身份证反面照面!");
        driver.click("mIdentityCardReverseSide");
        expect(driver, "mNextStep", "请选择手持身份证照面!");
        driver.click("mIdentityCardWithHand");
        driver.click("mNextStep");

        // Step 2 starts with the account name filled in from step 1's real name, so the test
        // clears it to reach the empty-name check.
        assertEquals("张三", driver.text("mETBankAccountName"));
        driver.type("mETBankAccountName", "");
        expect(driver, "nextStep", "账户名称不能为空!");
        driver.type("mETBankAccountName", "张三");
        expect(driver, "nextStep", "账号不能为空!");
        driver.type("mETBankCardId", "6225880112345678");
        expect(driver, "nextStep", "请选择开户行!");
        driver.click("mTVBankName");
        // Row 4 of the bank list is the bank that the next assertion expects.
        choose(driver, 4);
        assertEquals("招商银行", driver.text("mTVBankName"));
        expect(driver, "nextStep", "请输入开户行分行!");
        driver.type("mETBranch", "深圳分行");
        expect(driver, "nextStep", "请输入支付系统行号!");
        driver.type("mETBankNum", "308584000013");
        expect(driver, "nextStep", "请选择银行卡正面照面!");
        driver.click("bankcardfrontage_layout");
        expect(driver, "nextStep", "申请成功，请等待审核!");

        assertEquals("AutonymAuthenticationStatusActivity_", screen(driver));
        assertEquals("张三", driver.text("mETRealName"));
        assertEquals("110101199001011234", driver.text("mETIdentifyCardId"));
        assertEquals("审核中", driver.text("mTVAuthStatus"));
        // A pending application shows no re-apply button.
        assertEquals(View.GONE, driver.top().findViewById(com.cyvidor.hongdapay.ddpay.R.id.mBtnAuthAgain).getVisibility());
        driver.click("查看证件照片");
        // Four images: the three ID photos from step 1 and the bank-card photo from step 2.
        assertEquals(4, viewerUrls(driver, 400, 200).size());
        driver.back();
        // The first back closes the viewer, the second closes the status screen.
        driver.back();
        assertEquals("MainActivity_", screen(driver));
    }

    /** The photos taken stay while a step is recreated (its saved paths), and go when it closes. */
    @Test
    public void photosOutliveARecreatedStepAndGoWhenItCloses() throws Exception {
        Driver driver = signIn(3, 0, "");
        driver.dialog("确定");
        driver.type("mETRealName", "张三");
        driver.type("mETIdentifyCardId", "110101199001011234");
        driver.click("mIdentityCardFrontage");
        driver.click("mIdentityCardReverseSide");
        driver.click("mIdentityCardWithHand");
        driver.click("mNextStep");
        driver.click("bankcardfrontage_layout");
        // Only .jpg files in the app's image cache directory are counted; four exist after both
        // steps.
        File[] photos = new File(HDPayApplication.instance.LOCAL_IMAGE_CACER_PATH).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(4, photos.length);
        // Recreating step 2 must keep every file, since the step restores them from its saved
        // paths.
        driver.recreate();
        for (File photo : photos) {
            assertTrue(photo.getName(), photo.exists());
        }
        driver.back();
        assertEquals("AutonymAuthenticationStep1Activity_", screen(driver));
        driver.recreate();
        for (File photo : photos) {
            // After step 2 closes and step 1 is recreated, each photo exists exactly when its name
            // starts with "sf_"; any other file has been deleted.
            assertEquals(photo.getName(), photo.getName().startsWith("sf_"), photo.exists());
        }
    }

    @Test
    public void merchantApplicationFromTheStatusTitle() throws Exception {
        Driver driver = signIn(3, 0, "");
        driver.dialog("取消");
        // Installed before the status opens, so its first merchantsinfo load fails with the busy
        // toast while the merchant entry in the title still works.
        busyOnce(driver);
        openStatus(driver);
        assertEquals("系统繁忙", driver.latestToast());
        driver.click("申请商户");

        assertEquals("AuthReplyForCommercialTenantStep1Activity_", screen(driver));
        // The merchant form checks company name, industry, registered address, its detail,
        // business name, business address, its detail and then the three licence photos, in that
        // order.
        expect(driver, "mBtnNextStep", "请输入公司名称!");
        driver.type("mETCompanyName", "宏达商贸有限公司");
        expect(driver, "mBtnNextStep", "请输入公司所属行业!");
        driver.type("mETHdmcc", "5411");
        expect(driver, "mBtnNextStep", "请选择公司注册地址!");
        driver.click("mTVCompanyAddress");
        // Three picks give province, city and area; rows 1, 1, 0 yield the registered address
        // asserted next, and rows 0, 0, 1 below yield the business address shown on the status
        // screen.
        choose(driver, 1);
        choose(driver, 1);
        choose(driver, 0);
        assertEquals("广东省深圳市南山区", driver.text("mTVCompanyAddress"));
        expect(driver, "mBtnNextStep", "请输入公司注册详细地址!");
        driver.type("mETCompanyAddressDetail", "科技园1号");
        expect(driver, "mBtnNextStep", "请输入公司经营名称!");
        driver.type("mETCompanyManageName", "宏达便利店");
        expect(driver, "mBtnNextStep", "请选择公司经营地址!");
        driver.click("mTVCompanyManageAddress");
        choose(driver, 0);
        choose(driver, 0);
        choose(driver, 1);
        expect(driver, "mBtnNextStep", "请输入公司经营详细地址!");
        driver.type("mETCompanyManageAddressDetail", "中关村2号");
        expect(driver, "mBtnNextStep", "请选择营业执照副本!");
        driver.click("mIVLicense1");
        // Each licence image opens a chooser, and its take-photo option supplies the picture.
        driver.click("拍摄照片");
        expect(driver, "mBtnNextStep", "请选择税务登记证副本!");
        driver.click("mIVLicense2");
        driver.click("拍摄照片");
        expect(driver, "mBtnNextStep", "请选择组织机构代码证副本!");
        driver.click("mIVLicense3");
        driver.click("拍摄照片");
        driver.click("mBtnNextStep");

        assertEquals("AuthReplyForCommercialTenantStep2Activity_", screen(driver));
        // Step 2 checks in its own order: account name, number, branch, bank number, then the bank
        // choice and the permit photo.
        expect(driver, "提交", "请输入账户名称!");
        driver.type("mETBankAccountName", "宏达商贸有限公司");
        expect(driver, "提交", "请输入账号!");
        driver.type("mETBankCardId", "755912345610001");
        expect(driver, "提交", "请输入开户行分行!");
        driver.type("mETBranch", "深圳科技园支行");
        expect(driver, "提交", "请输入支付系统行号!");
        driver.type("mETBankNum", "308584000013");
        expect(driver, "提交", "请选择开户行!");
        driver.click("mTVBankName");
        choose(driver, 4);
        expect(driver, "提交", "请选择对公开户行许可证!");
        driver.click("mIVLicense");
        driver.click("拍摄照片");
        expect(driver, "提交", "申请成功，请等待审核!");

        assertEquals("AutonymAuthenticationStatusActivity_", screen(driver));
        assertEquals("宏达商贸有限公司", driver.text("mTVCompanyName"));
        assertEquals("广东省深圳市南山区", driver.text("mTVCompanyAddress"));
        assertEquals("宏达便利店", driver.text("mTVBusinessName"));
        assertEquals("北京市北京市海淀区", driver.text("mTVBusinessAddress"));
        // The firm account name shown is the one typed in step 2, which here matches the company
        // name.
        assertEquals("宏达商贸有限公司", driver.text("mTVFirmScreenName"));
        assertEquals("深圳科技园支行", driver.text("mTVFirmOpenBank"));
        assertEquals("755912345610001", driver.text("mTVCorporateCard"));
        assertEquals("审核中", driver.text("mTVAuthStatus"));
        driver.click("企业相关证件");
        // Four merchant images, the three licences and the permit, each within 800 x 400.
        assertEquals(4, viewerUrls(driver, 800, 400).size());
        driver.back();
        driver.back();
        assertEquals("MainActivity_", screen(driver));
    }

    @Test
    public void certificateViewerOpensWhenStarted() {
        // No sign-in is needed: the viewer is started directly, and the two find calls check that
        // its image views are present.
        Driver driver = new Driver();
        driver.start("AuthCorrelateCertificateActivity");
        assertEquals("AuthCorrelateCertificateActivity_", screen(driver));
        driver.find("mIDCardImage1");
        driver.find("mBankCardImage2");
    }

    @Test
    public void refusedApplicationShowsTheReasonAndOffersRetry() throws Exception {
        // Audit 2 with a stored reason is the refused state, so login shows no prompt.
        Driver driver = signIn(2, 0, "身份证照片不清晰");
        // Login carries the stored audit: only "nothing sent" prompts on the main screen.
        assertTrue(driver.openDialog() == null);
        openStatus(driver);
        assertEquals("审核失败", driver.text("mTVAuthStatus"));
        // The status description ends with a line break followed by the server's refusal reason.
        assertTrue(driver.text("mAuthStatusDesc").endsWith("\n身份证照片不清晰"));
        driver.click("mBtnAuthAgain");
        assertEquals("AutonymAuthenticationStep1Activity_", screen(driver));
        driver.back();
        driver.back();

        // Settlement is changed on the server, and reopening the status reloads it; after that,
        // re-applying leads to merchant step 1 instead of the personal form.
        driver.gateway.accounts.get(PHONE).settlement = 1;
        openStatus(driver);
        assertEquals("审核失败", driver.text("mTVAuthStatus"));
        driver.click("mBtnAuthAgain");
        assertEquals("AuthReplyForCommercialTenantStep1Activity_", screen(driver));
    }
}
