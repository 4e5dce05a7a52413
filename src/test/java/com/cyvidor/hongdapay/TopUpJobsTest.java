/*
 * Reuses the sign-in, reader and card helpers of ReaderJobsTest and CardJobsTest to run a phone
 * top-up and a Q-coin top-up from the form through pay() to the result screen, then checks the
 * trade the gateway recorded. Each test first checks that the form's right button opens a screen
 * carrying its own trade type, then trips the form's checks one at a time before paying.
 */
package com.cyvidor.hongdapay;

import static com.cyvidor.hongdapay.CardJobsTest.PAYER;
import static com.cyvidor.hongdapay.CardJobsTest.pay;
import static com.cyvidor.hongdapay.CardJobsTest.trade;
import static com.cyvidor.hongdapay.ReaderJobsTest.AUDIO;
import static com.cyvidor.hongdapay.ReaderJobsTest.PHONE;
import static com.cyvidor.hongdapay.ReaderJobsTest.WISEPAD;
import static com.cyvidor.hongdapay.ReaderJobsTest.signedIn;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Phone and Q-coin top-ups, through the reader to the slip and result. */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {

    @Test
    public void topsUpAPhoneWithTheWisePad() throws Exception {
        Driver d = signedIn(WISEPAD, "2");
        d.card(PAYER, "2912", true, "");
        d.item("mGVServiceItems", 1);
        d.click("mRightBtn");
        // The record screen opened by the right button carries HC003 as its type.
        assertEquals("HC003", d.top().getIntent().getStringExtra("type"));
        d.back();
        // The phone field starts filled with the signed-in phone.
        assertEquals(PHONE, d.text("mETPhone"));
        d.click("立即充值");
        // The checks run in order: operator first, then amount, then the phone number.
        assertEquals("选择运营商!", d.latestToast());
        d.click("mTVTMobile");
        d.click("中国联通");
        d.click("立即充值");
        assertEquals("请选择充值金额!", d.latestToast());
        d.click("mRBtnMoney100");
        d.type("mETPhone", "1390013");
        d.click("立即充值");
        // A number of seven digits is refused before any payment starts.
        assertEquals("请输入正确的电话号码!", d.latestToast());
        d.type("mETPhone", "13900139000");
        d.click("立即充值");
        pay(d, "mPos2");
        assertEquals("100.00", d.text("mTVAmount"));
        d.click("mRightBtn");
        assertEquals("话费充值成功", d.text("mTVCollectionStatus"));
        // The recorded trade carries the type, the amount, the payer's card, the top-up phone and
        // the operator as "liantong".
        assertEquals("HC003 100.00 " + PAYER + " 13900139000 liantong", trade(d.gateway, "topupphone", "operator"));
    }

    /** The amount is the quantity times the kind's price, and a new kind clears it. */
    @Test
    public void topsUpQcoinsWithTheAudioReader() throws Exception {
        Driver d = signedIn(AUDIO, "3");
        d.card(PAYER, "2912", false, "");
        d.start("QQPayActivity");
        d.click("mRightBtn");
        assertEquals("HC009", d.top().getIntent().getStringExtra("type"));
        d.back();
        d.type("mETQQNumber", "10001");
        // The first Q-coin kind's price is set to 0.3 in the gateway's reference data, so 50 of
        // them cost 50 × 0.3 = 15.0.
        d.gateway.reference.getJSONArray("qcoins").getJSONObject(0).put("price", new BigDecimal("0.3"));
        d.click("mTVRechargeType");
        d.click("Q币");
        d.click("mTVQuantity");
        d.click("50个");
        assertEquals("15.0元", d.text("mTVPayMoney"));
        d.click("mTVRechargeType");
        d.click("Q点");
        // Switching to the other kind clears the chosen quantity, so the amount shows 0.0 and
        // paying is refused.
        assertEquals("0.0元", d.text("mTVPayMoney"));
        d.click("立即充值");
        assertEquals("请选择充值数量!", d.latestToast());
        d.click("mTVQuantity");
        d.click("300个");
        // For this kind, 300 cost 30.0.
        assertEquals("30.0元", d.text("mTVPayMoney"));
        d.click("立即充值");
        pay(d, "mPos3");
        assertEquals("30.00", d.text("mTVAmount"));
        d.click("mRightBtn");
        assertEquals("Q币充值成功", d.text("mTVCollectionStatus"));
        // The trade records the kind as QD, along with the QQ number and the quantity of 300.
        assertEquals("HC009 30.00 " + PAYER + " QD 10001 300", trade(d.gateway, "qcoinstype", "qqno", "num"));
    }
}
