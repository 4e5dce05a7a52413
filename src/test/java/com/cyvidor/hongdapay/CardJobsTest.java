/*
 * Tests the credit-card services through the screens against the Gateway, reusing ReaderJobsTest's
 * phone, sign-in and reader connection. Most tests first bind CARD directly with bindingcredit, so
 * the app starts with one saved card. Outcomes are checked both on screen and by reading the card
 * back from showcreditcard, or, for a repayment, from the gateway's first recorded trade. pay
 * carries a reader payment from the reader choice to a successful slip.
 */
package com.cyvidor.hongdapay;

import static com.cyvidor.hongdapay.ReaderJobsTest.PHONE;
import static com.cyvidor.hongdapay.ReaderJobsTest.QPOS;
import static com.cyvidor.hongdapay.ReaderJobsTest.connect;
import static com.cyvidor.hongdapay.ReaderJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Gateway;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Credit cards: list and add, manage, repay. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Query for bindingcredit; the text values are URL-encoded by enc, and the manager test reads
     * remindday=3 back as its reminder day.
     */
    static final String CARD = "creditcardno=6225880012345678&belongbank=" + enc("招商银行")
            + "&remindday=3&holdername=" + enc("张三") + "&holderphone=" + PHONE + "&isremind=0&bankpic=5";
    /** The card the reader reads to pay. */
    static final String PAYER = "6222020200112233445";

    /**
     * URLEncoder declares a checked exception; UTF-8 is a charset every Java platform must
     * support, so the wrapper keeps callers free of throws clauses.
     */
    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same signed request as ReaderJobsTest's, for PHONE, with the body parsed as a JSON object.
     */
    static JSONObject call(Gateway gateway, String name, String query) throws Exception {
        return JSON.parseObject(ReaderJobsTest.call(gateway, PHONE, name, query));
    }

    /**
     * From the reader choice: the reader kind chosen and connected, the card swiped, the PIN typed
     * in the app if it asks, signed and sent; on the slip.
     */
    static void pay(Driver d, String kind) {
        connect(d, kind);
        // After connecting, either a PIN pad dialog opens or the swipe status already begins with
        // success; the dialog case types 123456 one key at a time.
        d.waitUntil(() -> d.openDialog() != null || d.text("mTVSwipeStatus").startsWith("刷卡成功"));
        if (d.openDialog() != null) {
            for (char key : "123456".toCharArray()) {
                d.click(String.valueOf(key));
            }
            d.waitUntil(() -> d.text("mTVSwipeStatus").startsWith("刷卡成功"));
        }
        // Submit, sign, then confirm; the wait ends only on the slip screen, whose status must
        // show success.
        d.click("mBtnSubmit");
        d.sign("mSignatureView");
        d.click("mRightBtn");
        d.waitUntil(() -> screenName(d).equals("SalesSlipActivity_"));
        assertEquals("成功", d.text("mTVTradingStatus"));
    }

    /** The first trade: type, amount, card, then the given fields. */
    static String trade(Gateway gateway, String... fields) {
        // Reads only trades.get(0), so it needs exactly the trade the test made; a field the trade
        // lacks prints as "null". The repay test gets "HC005 12.50 <PAYER> 6225880012345678 招商银行".
        Gateway.Trade trade = gateway.trades.get(0);
        StringBuilder line = new StringBuilder(trade.type + " " + trade.money + " " + trade.cardno);
        for (String field : fields) {
            line.append(' ').append(trade.fields.get(field));
        }
        return line.toString();
    }

    static JSONObject savedCard(Gateway gateway) throws Exception {
        // The first saved card; this throws if the list is empty.
        return call(gateway, "showcreditcard", "").getJSONArray("resultlist").getJSONObject(0);
    }

    static String screenName(Driver d) {
        return d.top().getClass().getSimpleName();
    }

    @Test
    public void addedCardIsListedWithItsBankAndReminder() throws Exception {
        Driver d = signedIn();
        d.item("mGVServiceItems", 0);
        d.click("添加信用卡");
        // On this form mTVCompanyAddress is the bank chooser, and list row 4 is the bank shown
        // afterwards.
        d.click("mTVCompanyAddress");
        d.item("mListView", 4);
        d.type("mETBankCardId", "6225880012345678");
        d.type("mETNameBankCardBelongTo", "张三");
        d.click("btn_remind_for_repayment");
        d.click("btn_remind_day");
        d.click("每月8日");
        d.click("添加");
        assertEquals("信用卡添加成功!", d.latestToast());
        assertEquals("招商银行", d.text("mCreditCardName"));
        assertEquals("尾号5678 张三", d.text("mCreditCardDesc"));
        JSONObject saved = savedCard(d.gateway);
        // After the reminder switch was pressed once, the saved card holds isreminder 0 and
        // remindday 8 from the chosen day.
        assertEquals(0, saved.getIntValue("isreminder"));
        assertEquals(8, saved.getIntValue("remindday"));
        try (InputStream logo = new URL(saved.getString("bankpic")).openStream()) {
            // The first four bytes of a PNG file are 0x89 followed by "PNG", so dropping the first
            // character leaves "PNG".
            assertEquals("PNG", new String(logo.readNBytes(4), StandardCharsets.ISO_8859_1).substring(1));
        }
    }

    @Test
    public void addFormGivesEachMistakeItsMessage() throws Exception {
        Driver d = signedIn();
        call(d.gateway, "bindingcredit", CARD);
        d.start("AddCreditCardActivity");
        // The checks run in this order: empty number, missing bank, length outside 14-16 (13 and
        // 17 digits both fail), empty holder, and finally a card already bound.
        d.click("添加");
        assertEquals("卡号不能为空~", d.latestToast());
        d.type("mETBankCardId", "6225880012345678");
        d.click("添加");
        assertEquals("请选择发卡银行~", d.latestToast());
        d.click("mTVCompanyAddress");
        d.item("mListView", 0);
        d.type("mETBankCardId", "6225880012345");
        d.click("添加");
        assertEquals("请输入14-16位卡号~", d.latestToast());
        d.type("mETBankCardId", "62258800123456789");
        d.click("添加");
        assertEquals("请输入14-16位卡号~", d.latestToast());
        d.type("mETBankCardId", "6225880012345678");
        d.click("添加");
        assertEquals("持卡人姓名不能为空~", d.latestToast());
        d.type("mETNameBankCardBelongTo", "张三");
        d.click("添加");
        assertEquals("该信用卡已添加", d.latestToast());
        assertEquals("AddCreditCardActivity_", screenName(d));
    }

    @Test
    public void managerChangesTheReminderOpensBillsAndDeletes() throws Exception {
        Driver d = signedIn();
        call(d.gateway, "bindingcredit", CARD);
        d.item("mGVServiceItems", 0);
        d.item("mListView", 0);
        d.click("mRightBtn");
        assertEquals("每月3日", d.text("mTVRemindDay"));
        d.waitFor(600); // the switch listens from half a second after the screen opens
        d.click("btn_remind_repayment");
        assertEquals("信用卡提醒修改成功!", d.latestToast());
        assertEquals(1, savedCard(d.gateway).getIntValue("isreminder"));
        d.back();
        d.item("mListView", 0);
        d.click("mRightBtn");
        // With the reminder switched the other way, the reminder-day row is no longer on screen.
        assertFalse(d.screen().contains("mTVRemindDay"));
        d.waitFor(600);
        d.click("btn_remind_repayment");
        d.click("btn_remind_day");
        d.click("每月6日");
        assertEquals("每月6日", d.text("mTVRemindDay"));
        assertEquals(6, savedCard(d.gateway).getIntValue("remindday"));
        // Choosing a day saves it and also stores isreminder 0 again.
        assertEquals(0, savedCard(d.gateway).getIntValue("isreminder"));
        d.click("btn_temporary_quota");
        // The temporary-quota button opens a screen with the type extra HC005, the same code the
        // repayment trade is recorded under.
        assertEquals("HC005", d.top().getIntent().getStringExtra("type"));
        d.back();
        d.click("btn_delete");
        assertEquals("信用卡删除成功!", d.latestToast());
        assertTrue(call(d.gateway, "showcreditcard", "").getJSONArray("resultlist").isEmpty());
        assertTrue(d.screen().contains("添加信用卡"));
        assertFalse(d.screen().contains("mCreditCardDesc"));
        d.back();
        assertEquals("MainActivity_", screenName(d));
    }

    @Test
    public void repaysACardWithTheQposToTheSlipAndResult() throws Exception {
        // The reader kind and option come from ReaderJobsTest; card loads the payer's card with
        // expiry 2912, no chip and PIN 123456.
        Driver d = signedIn(QPOS, "1");
        call(d.gateway, "bindingcredit", CARD);
        d.card(PAYER, "2912", false, "123456");
        d.item("mGVServiceItems", 0);
        d.item("mListView", 0);
        d.click("mBtnRepayment");
        assertEquals("还款金额不能为空!", d.latestToast());
        // Zero gets its own refusal, separate from an empty amount; 12.5 then passes and is shown
        // as 12.50.
        d.type("mETRepaymentAmount", "0");
        d.click("mBtnRepayment");
        assertEquals("还款金额不能为零!", d.latestToast());
        d.type("mETRepaymentAmount", "12.5");
        d.click("mBtnRepayment");
        pay(d, "mPos1");
        assertEquals("12.50", d.text("mTVAmount"));
        d.click("mRightBtn");
        assertEquals("信用卡还款成功", d.text("mTVCollectionStatus"));
        assertEquals("HC005 12.50 " + PAYER + " 6225880012345678 招商银行", trade(d.gateway, "creditcardno", "bankname"));
    }
}
