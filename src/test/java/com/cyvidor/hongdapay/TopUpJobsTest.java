package com.cyvidor.hongdapay;

import static com.cyvidor.hongdapay.CardJobsTest.pick;
import static com.cyvidor.hongdapay.CardJobsTest.screenName;
import static com.cyvidor.hongdapay.CardJobsTest.signedIn;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone and Q-coin top-ups (issue 8, jobs 4 and 5), up to the reader: swipe, PIN, signature,
 * phonepay and qcoinspay need the reader sign-in (issues 6 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {

    @Test
    public void phoneTopUpChecksItsFieldsThenAsksForTheReader() throws Exception {
        Driver d = signedIn();
        d.item("mGVServiceItems", 1);
        assertEquals(CardJobsTest.PHONE, d.text("mETPhone"));
        d.click("立即充值");
        assertEquals("选择运营商!", d.latestToast());
        d.click("mTVTMobile");
        pick(d, 1);
        assertEquals("中国联通", d.text("mTVTMobile"));
        d.click("立即充值");
        assertEquals("请选择充值金额!", d.latestToast());
        d.click("mRBtnMoney100");
        d.type("mETPhone", "1390013");
        d.click("立即充值");
        assertEquals("请输入正确的电话号码!", d.latestToast());
        d.type("mETPhone", "13900139000");
        d.click("立即充值");
        assertEquals("PosSelectActivity_", screenName(d));
        d.back();
        d.click("mRightBtn");
        assertEquals("HC003", d.top().getIntent().getStringExtra("type"));
    }

    @Test
    public void qcoinAmountIsQuantityTimesPriceAndResetsWithTheKind() throws Exception {
        Driver d = signedIn();
        d.start("QQPayActivity");
        d.type("mETQQNumber", "10001");
        d.click("mTVRechargeType");
        pick(d, 1);
        assertEquals("Q点", d.text("mTVRechargeType"));
        d.click("mTVQuantity");
        pick(d, 1);
        assertEquals("300个", d.text("mTVQuantity"));
        assertEquals("30.0元", d.text("mTVPayMoney"));
        d.click("mTVRechargeType");
        pick(d, 0);
        assertEquals("0.0元", d.text("mTVPayMoney"));
        d.click("立即充值");
        assertEquals("请选择充值数量!", d.latestToast());
        d.click("mTVQuantity");
        pick(d, 3);
        assertEquals("100.0元", d.text("mTVPayMoney"));
        d.click("立即充值");
        assertEquals("PosSelectActivity_", screenName(d));
        d.back();
        d.click("mRightBtn");
        assertEquals("HC009", d.top().getIntent().getStringExtra("type"));
    }
}
