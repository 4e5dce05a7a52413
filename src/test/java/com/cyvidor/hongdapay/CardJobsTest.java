package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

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
import java.util.HashMap;
import java.util.Map;

/** Credit cards: list and add, manage, repay (issue 8, jobs 1 to 3), and the payment rules on the server. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    static final String PHONE = "13800138000";
    static final String CARD = "creditcardno=6225880012345678&belongbank=" + enc("招商银行")
            + "&remindday=3&holdername=" + enc("张三") + "&holderphone=" + PHONE + "&isremind=0&bankpic=5";

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call signed as the app signs it (md5(time+phone)); the reply's JSON. */
    static JSONObject call(Gateway gateway, String name, String query) throws Exception {
        return call(gateway, String.valueOf(System.nanoTime()), name, query);
    }

    static JSONObject call(Gateway gateway, String time, String name, String query) throws Exception {
        URL url = new URL(gateway.url() + "/gateway/" + name + "?phone=" + PHONE + "&time=" + time
                + "&mac=" + Gateway.md5(time + PHONE) + "&" + query);
        try (InputStream in = url.openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A registered merchant whose QPOS reader is bound (the binding screens are issue 6's). */
    static void register(Gateway gateway) throws Exception {
        call(gateway, "getcode", "logo=0");
        call(gateway, "register", "nickname=zhang&pwd=abc123&deallogo=1&code=" + gateway.sms.get(PHONE));
        Map<String, String> pos = new HashMap<>();
        pos.put("posno", "334455");
        pos.put("posgenre", "1");
        gateway.accounts.get(PHONE).poslist.add(pos);
    }

    /** That merchant signed in through the login screen, on the main screen. */
    static Driver signedIn() throws Exception {
        Driver d = new Driver();
        register(d.gateway);
        d.waitFor(2000);
        d.click("mBtnLogin");
        d.type("mETAccount", PHONE);
        d.type("mETPassword", "abc123");
        d.click("mRightBtn");
        d.dialog("取消"); // the main screen's real-name prompt
        return d;
    }

    /** Picks a row of the open list dialog. */
    static void pick(Driver d, int row) {
        ListView list = ((AlertDialog) d.openDialog()).getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        d.settle();
    }

    static JSONObject savedCard(Gateway gateway) throws Exception {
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
        d.click("mTVCompanyAddress");
        d.item("mListView", 4);
        d.type("mETBankCardId", "6225880012345678");
        d.type("mETNameBankCardBelongTo", "张三");
        d.click("btn_remind_for_repayment");
        d.click("btn_remind_day");
        pick(d, 14);
        d.click("添加");
        assertEquals("信用卡添加成功!", d.latestToast());
        assertEquals("招商银行", d.text("mCreditCardName"));
        assertEquals("尾号5678 张三", d.text("mCreditCardDesc"));
        JSONObject saved = savedCard(d.gateway);
        assertEquals(0, saved.getIntValue("isreminder"));
        assertEquals(15, saved.getIntValue("remindday"));
        try (InputStream logo = new URL(saved.getString("bankpic")).openStream()) {
            assertEquals("PNG", new String(logo.readNBytes(4), StandardCharsets.ISO_8859_1).substring(1));
        }
    }

    @Test
    public void addFormGivesEachMistakeItsMessage() throws Exception {
        Driver d = signedIn();
        call(d.gateway, "bindingcredit", CARD);
        d.start("AddCreditCardActivity");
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
        assertFalse(d.screen().contains("mTVRemindDay"));
        d.waitFor(600);
        d.click("btn_remind_repayment");
        d.click("btn_remind_day");
        pick(d, 9);
        assertEquals("每月10日", d.text("mTVRemindDay"));
        assertEquals(10, savedCard(d.gateway).getIntValue("remindday"));
        assertEquals(0, savedCard(d.gateway).getIntValue("isreminder"));
        d.click("btn_temporary_quota");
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

    /** Up to the reader: swipe, PIN, signature and creditpay need the reader sign-in (issues 6 and 7). */
    @Test
    public void repaymentChecksTheAmountThenAsksForTheReader() throws Exception {
        Driver d = signedIn();
        call(d.gateway, "bindingcredit", CARD);
        d.item("mGVServiceItems", 0);
        d.item("mListView", 0);
        assertEquals("尾号5678 张三", d.text("mCreditCardDesc"));
        d.click("mBtnRepayment");
        assertEquals("还款金额不能为空!", d.latestToast());
        d.type("mETRepaymentAmount", "0");
        d.click("mBtnRepayment");
        assertEquals("还款金额不能为零!", d.latestToast());
        d.type("mETRepaymentAmount", "12.5");
        d.click("mBtnRepayment");
        assertEquals("PosSelectActivity_", screenName(d));
        d.click("mPos1");
        assertEquals("QPosDeviceScanActivity_", screenName(d));
    }

    /** The three payments as the app sends them once a card is read (the signature part left out). */
    @Test
    public void paymentsNeedABoundReaderAreRecordedOnceAndQcoinsMustAddUp() throws Exception {
        Gateway gateway = new Gateway(0);
        try {
            register(gateway);
            call(gateway, "bindingcredit", CARD);
            String read = "&cardno=6222020200112233445&posno=334455&pinblock=0&track2=0&track3=&icdata=&mackey=0"
                    + "&icserial=&expdate=2912&dmnum=&phonetype=0&postype=1&version=1";
            String repay = "creditcardno=6225880012345678&money=12.5&issuing=x" + read;
            JSONObject first = call(gateway, "20261201120000", "creditpay", repay);
            JSONObject again = call(gateway, "20261201120000", "creditpay", repay);
            assertEquals(0, first.getIntValue("trandstatus"));
            assertEquals("12.50", first.getString("money"));
            assertEquals(first.getString("serial"), again.getString("serial"));
            assertEquals(1, gateway.trades.size());
            Gateway.Trade trade = gateway.trades.get(0);
            assertEquals("HC005", trade.type);
            assertEquals("招商银行", trade.fields.get("bankname"));

            assertEquals("该设备未绑定", call(gateway, "phonepay", "topupphone=13900139000&operator=liantong&money=100"
                    + read.replace("334455", "999999")).getString("resultReason"));
            call(gateway, "phonepay", "topupphone=13900139000&operator=liantong&money=100" + read);
            assertEquals("HC003", gateway.trades.get(1).type);
            assertEquals("liantong", gateway.trades.get(1).fields.get("operator"));

            String qq = "qcoinstype=QD&num=300&qpno=10001" + read + "&money=";
            assertEquals("充值金额与数量不符", call(gateway, "qcoinspay", qq + "300.0").getString("resultReason"));
            assertEquals(0, call(gateway, "qcoinspay", qq + "30.0").getIntValue("resultCode"));
            assertEquals("HC009", gateway.trades.get(2).type);
            assertEquals(3, gateway.trades.size());
        } finally {
            gateway.stop();
        }
    }
}
