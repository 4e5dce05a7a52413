/*
 * Robolectric tests of taking card payments end to end: amount entry, choosing and connecting a
 * reader, card read and PIN, signature, the sales slip and result screens, e-receipts, balance
 * queries, and the server's own refusals. Setup and HTTP helpers come from ReaderJobsTest:
 * signedIn with bound readers, connect, and call. Driver.card() sets the card the simulated reader
 * will present and must run before each collect(). The private helpers chain in a fixed order.
 * collect opens the swipe screen, swiped waits for a PIN dialog or a read card, pin types on the
 * app's pad, and signAndSend submits, signs and sends, then waits for the caller's condition. Spy
 * records action codes from the app's EventBus so a test can check which reader requests went out.
 */
package com.cyvidor.hongdapay;

import static com.cyvidor.hongdapay.ReaderJobsTest.AUDIO;
import static com.cyvidor.hongdapay.ReaderJobsTest.PHONE;
import static com.cyvidor.hongdapay.ReaderJobsTest.QPOS;
import static com.cyvidor.hongdapay.ReaderJobsTest.WISEPAD;
import static com.cyvidor.hongdapay.ReaderJobsTest.call;
import static com.cyvidor.hongdapay.ReaderJobsTest.connect;
import static com.cyvidor.hongdapay.ReaderJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.wisepad.WisePadController;
import com.cyvidor.hongdapay.activities.CollectionResultActivity_;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.models.CardInfo;
import com.cyvidor.hongdapay.models.Result.CollectionResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.services.BBPOSDeviceService;
import com.cyvidor.hongdapay.services.EmvPOSService;
import com.cyvidor.hongdapay.widgets.CollectionEditText;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.sim.ReaderSim;
import server.Gateway;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * The number every simulated card carries. The slip shows it with only the first six and last
     * four digits visible.
     */
    private static final String CARD = "6222020200112233445";

    private static boolean onSlotCard(Driver d) {
        return d.top().getClass().getSimpleName().equals("SlotCardActivity_");
    }

    /** From the main screen: the collection tab, the amount, collect, the reader chosen and connected. */
    private static void collect(Driver d, String kind, String money) {
        // Expects the main screen on top; connect leaves the swipe screen in front with the reader
        // chosen.
        d.click("收款");
        d.type("mETCollectionMoney", money);
        d.click("mBtnCollection");
        connect(d, kind);
    }

    /** Waits for the swipe screen to ask for the PIN (its dialog) or to have the card. */
    private static void swiped(Driver d) {
        // Either condition ends the wait: a read that needs a PIN opens the dialog first, and one
        // that does not goes straight to the read-success status text.
        d.waitUntil(() -> onSlotCard(d) && (d.openDialog() != null || d.text("mTVSwipeStatus").startsWith("刷卡成功")));
    }

    /** Types the PIN on the app's PIN pad and waits for the card. */
    private static void pin(Driver d) {
        // Each PIN key is a button whose text is its digit, clicked in turn.
        for (char key : "123456".toCharArray()) {
            d.click(String.valueOf(key));
        }
        // Waits again, because the card is only ready after the PIN is taken.
        swiped(d);
    }

    private static boolean shows(Driver d, String id) {
        try {
            return d.find(id) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean slip(Driver d) {
        return d.top().getClass().getSimpleName().equals("SalesSlipActivity_");
    }

    /** Submits the read card, signs and sends the payment; waits until the answer is shown. */
    private static void signAndSend(Driver d, BooleanSupplier answered) {
        // Order matters. Submit moves to the signature screen, and the pad must hold a stroke
        // before mRightBtn sends; without one a toast refuses, as the QPOS test shows.
        d.click("mBtnSubmit");
        d.sign("mSignatureView");
        d.click("mRightBtn");
        d.waitUntil(answered);
    }

    private static SwipeCardInfo slipCard(Driver d) {
        // The slip screen's intent carries the SwipeCardInfo. Its card info has data 55 set only
        // for a chip read.
        return d.top().getIntent().getParcelableExtra("swipeCardInfo");
    }

    @Test
    public void takesAStripePaymentWithTheQposToTheSlipAndResult() throws Exception {
        Driver d = signedIn(QPOS, "1");
        // A stripe card (third argument false) with a PIN.
        d.card(CARD, "2912", false, "123456");
        d.click("收款");
        // mRightBtn on the collection screen opens the trade-rules page; the test checks its title
        // and comes back.
        d.click("mRightBtn");
        assertEquals("交易规则", d.text("mTVTitle"));
        d.back();
        d.type("mETCollectionMoney", "12.50");
        // Switching the merchant category changes the rate sent with the trade; the gateway
        // records rate 1 below.
        d.click("切换费率");
        d.click("团购商品");
        assertEquals("商户类别：团购商品", d.text("mTVRate"));
        d.click("mBtnCollection");
        connect(d, "mPos1");
        swiped(d);
        d.click("mBtnSubmit");
        // Sending with no signature is refused with a toast, and the screen stays open.
        d.click("mRightBtn");
        assertEquals("请签名!", d.latestToast());
        d.sign("mSignatureView");
        // Two strokes with one undone leave a stroke, so the hint stays hidden. A long press
        // clears everything and the hint comes back.
        d.sign("mSignatureView");
        d.click("mBtnBackSignature");
        assertFalse(shows(d, "mHintSignature"));
        d.find("mBtnBackSignature").performLongClick();
        assertEquals("清除签名", d.latestToast());
        assertTrue(shows(d, "mHintSignature"));
        d.click("mRightBtn");
        assertEquals("请签名!", d.latestToast());
        d.sign("mSignatureView");
        d.click("mRightBtn");
        // The slip appears only once the gateway has answered the collection.
        d.waitUntil(() -> slip(d));

        Gateway.Trade trade = d.gateway.trades.get(0);
        // Type, amount, card, reader serial, status 0 and rate 1 are joined into one string, so a
        // mismatch shows every field at once.
        assertEquals("HC002 12.50 " + CARD + " 334455 0 1", trade.type + " " + trade.money + " " + trade.cardno
                + " " + trade.posno + " " + trade.status + " " + trade.fields.get("rate"));
        assertTrue(trade.fields.get("signatureurl").toString().endsWith(".png"));
        assertEquals(d.gateway.accounts.get(PHONE).dmnum, d.text("mTVMerchantNo"));
        assertEquals("334455", d.text("mTVTerminalNumber"));
        assertEquals(trade.serial, d.text("mTVDocumentNumber"));
        // The slip masks the card number down to its first six and last four digits.
        assertEquals("622202******3445", d.text("mTVCardNo"));
        assertFalse(d.text("mTVDateTime").isEmpty());
        assertEquals("12.50", d.text("mTVAmount"));
        assertEquals("成功", d.text("mTVTradingStatus"));
        // From the slip, mRightBtn moves on to the result screen, which offers to send the
        // signature.
        d.click("mRightBtn");
        assertEquals("收款成功", d.text("mTVCollectionStatus"));
        d.find("mBtnSendSignature");
        d.back();
        assertEquals("MainActivity_", d.top().getClass().getSimpleName());
    }

    @Test
    public void takesChipAndStripePaymentsWithTheWisePadAndItsPinInTheApp() throws Exception {
        // Readers are bound as serial-kind pairs; kind 2 is the WisePad, chosen as mPos2.
        Driver d = signedIn(WISEPAD, "2");
        String[] amounts = {"8.80", "0.53"};
        for (int i = 0; i < 2; i++) {
            // The first round uses a chip card and the second a stripe card. Both get a PIN typed
            // on the app's pad.
            d.card(CARD, "2912", i == 0, "");
            collect(d, "mPos2", amounts[i]);
            swiped(d);
            pin(d);
            signAndSend(d, () -> slip(d));
            assertEquals(amounts[i], d.text("mTVAmount"));
            assertEquals("成功", d.text("mTVTradingStatus"));
            // Chip data 55 reaches the slip only in the chip round.
            assertEquals(i == 0, slipCard(d).getCardInfo().getData55() != null);
            d.back();
        }
        assertEquals(2, d.gateway.trades.size());
    }

    @Test
    public void takesStripeAndChipPaymentsWithTheAudioReader() throws Exception {
        Driver d = signedIn(AUDIO, "3");
        // "3" with no decimals is shown on the slip as 3.00.
        String[] amounts = {"3", "20.05"};
        for (int i = 0; i < 2; i++) {
            d.card(CARD, "2912", i == 1, "");
            collect(d, "mPos3", amounts[i]);
            swiped(d);
            if (i == 1) {
                // The chip card swiped instead: the swipe is refused and the card check starts
                // again, so the chip is read and its PIN asked for anew.
                Spy spy = new Spy();
                EventBus.getDefault().register(spy);
                // Feeds the audio service a stripe result for a chip card, as the reader would
                // report a swipe.
                d.service(EmvPOSService.class).onReturnCheckCardResult(EmvSwipeController.CheckCardResult.MCR,
                        ReaderSim.stripeData(ReaderSim.card(), AUDIO));
                assertEquals("不能降级交易，请插入IC卡", d.latestToast());
                d.waitUntil(() -> spy.seen.contains(POSDeviceEvent.ACTION_ENTERED_PASSWORD));
                // Unregistered so the spy stops recording before the next round.
                EventBus.getDefault().unregister(spy);
            }
            pin(d);
            signAndSend(d, () -> slip(d));
            assertEquals(i == 0 ? "3.00" : "20.05", d.text("mTVAmount"));
            assertEquals("成功", d.text("mTVTradingStatus"));
            assertEquals(i == 1, slipCard(d).getCardInfo().getData55() != null);
            d.back();
        }
        assertEquals(2, d.gateway.trades.size());
    }

    /** A chip trade the card or reader does not approve is shown as a failed read, not paid. */
    @Test
    public void aChipTradeThatIsNotApprovedEndsAsAFailedRead() throws Exception {
        // Both the WisePad and the audio reader are bound so each can be declined in turn.
        Driver d = signedIn(WISEPAD, "2", AUDIO, "3");
        d.card(CARD, "2912", true, "");
        collect(d, "mPos2", "8.80");
        swiped(d);
        // The WisePad service is told the trade was declined, with no tags.
        d.service(BBPOSDeviceService.class).onReturnTransactionResult(WisePadController.TransactionResult.DECLINED,
                new Hashtable<String, String>());
        // settle() runs the main-thread work that the result posts before the status is read.
        d.settle();
        assertEquals("IC卡交易失败", d.text("mTVSwipeStatus"));
        d.click("取消");
        d.back();
        // The same amount again with the audio reader, which is terminated this time.
        collect(d, "mPos3", "8.80");
        swiped(d);
        d.service(EmvPOSService.class).onReturnTransactionResult(EmvSwipeController.TransactionResult.TERMINATED,
                new Hashtable<String, String>());
        d.settle();
        assertEquals("IC卡交易失败", d.text("mTVSwipeStatus"));
        d.click("取消");
        // Submitting after a failed read stays on the swipe screen, and no trade reaches the
        // gateway.
        d.click("mBtnSubmit");
        assertTrue(onSlotCard(d));
        assertEquals(0, d.gateway.trades.size());
    }

    @Test
    public void qposSendsEachTradesOwnAmountAndCardData() throws Exception {
        Driver d = signedIn(QPOS, "1");
        d.card(CARD, "2912", true, "123456");
        collect(d, "mPos1", "0.53");
        swiped(d);
        signAndSend(d, () -> slip(d));
        CardInfo chip = slipCard(d).getCardInfo();
        // EMV tag 9F02 holds the amount as twelve digits in minor units, so 0.53 becomes
        // 000000000053. An amount left over from an earlier trade would show up here.
        assertEquals("000000000053", ReaderSim.parseTlv(chip.getData55()).get("9F02"));
        d.back();
        d.card(CARD, "2912", false, "123456");
        collect(d, "mPos1", "1.05");
        swiped(d);
        signAndSend(d, () -> slip(d));
        CardInfo stripe = slipCard(d).getCardInfo();
        // The stripe trade after the chip one carries no chip data, serial or expiry, so nothing
        // of the earlier chip read is kept.
        assertNull(stripe.getData55());
        assertNull(stripe.getSeriaNo());
        assertNull(stripe.getExpiryDate());
        // The second trade recorded is the stripe one, with its own amount.
        assertEquals("1.05", d.gateway.trades.get(1).money.toPlainString());
    }

    @Test
    public void aRefusedPaymentShowsItsReason() throws Exception {
        // A WisePad without the app's PIN pad: the PIN is typed on the reader's keypad.
        System.setProperty("reader.wisepad", "HONGFU-0001");
        // The property is cleared in finally, so later tests get the default reader even when
        // sign-in throws.
        Driver d;
        try {
            d = signedIn(WISEPAD, "2");
        } finally {
            System.clearProperty("reader.wisepad");
        }
        d.card(CARD, "2912", false, "123456");
        // The balance test leaves 4987.50 after a 12.50 trade, so the card starts with 5000, and
        // 6000 is more than it holds.
        collect(d, "mPos2", "6000");
        swiped(d);
        // No PIN dialog opens because the PIN is keyed on the reader.
        assertNull(d.openDialog());
        // The wait ends when the refusal message appears instead of the slip.
        signAndSend(d, () -> shows(d, "mTVMessage"));
        assertEquals("卡内余额不足", d.text("mTVMessage"));
        d.dialog("确定");
        assertEquals("失败", d.text("mTVTradingStatus"));
        d.click("mRightBtn");
        assertEquals("收款失败", d.text("mTVCollectionStatus"));
        // A failed result offers no signature to send.
        assertFalse(shows(d, "mBtnSendSignature"));
        d.back();

        collect(d, "mPos2", "10");
        swiped(d);
        // The gateway's bound-reader list is cleared after the read, so the send fails on the
        // gateway side with a toast. The single trade counted is the refused 6000 one.
        d.gateway.accounts.get(PHONE).poslist.clear();
        signAndSend(d, () -> "该刷卡器未绑定".equals(d.latestToast()));
        assertTrue(onSlotCard(d));
        assertEquals(1, d.gateway.trades.size());
    }

    @Test
    public void sendsTheEReceiptFromTheResultScreen() throws Exception {
        Driver d = signedIn(QPOS, "1");
        // The reader is signed in and 5.00 is collected directly through the gateway. The result
        // screen is then opened with that answer, skipping the reader flow.
        call(d.gateway, PHONE, "signin", "posno=" + QPOS + "&postype=1");
        CollectionResult paid = JSONObject.parseObject(call(d.gateway, PHONE, "collection",
                "money=5.00&posno=" + QPOS + "&cardno=" + CARD + "&rate=0"), CollectionResult.class);
        SwipeCardInfo swipe = new SwipeCardInfo();
        swipe.setType(1);
        d.open(new Intent(RuntimeEnvironment.getApplication(), CollectionResultActivity_.class)
                .putExtra("data", paid).putExtra("swipeCardInfo", swipe));
        d.click("mBtnSendSignature");
        // Ten digits are refused as a phone number; the eleven-digit one below is accepted.
        d.type("mETPhone", "1390013900");
        d.click("mRightBtn");
        assertEquals("请输入正确的电话号码!", d.latestToast());
        d.type("mETPhone", "13900139000");
        d.click("mRightBtn");
        assertEquals("签名发送成功!", d.latestToast());
        assertEquals("MainActivity_", d.top().getClass().getSimpleName());
        // The receipt goes out as an SMS held in gateway.sms for that number and must include the
        // amount.
        assertTrue(d.gateway.sms.get("13900139000").contains("5.00"));
    }

    @Test
    public void showsTheBalanceOfTheCardReadByEachReader() throws Exception {
        Driver d = signedIn(QPOS, "1", AUDIO, "3");
        call(d.gateway, PHONE, "signin", "posno=" + QPOS + "&postype=1");
        // A 12.50 collection first; the card then reads 4987.50, the value each balance query
        // waits for.
        call(d.gateway, PHONE, "collection", "money=12.50&posno=" + QPOS + "&cardno=" + CARD + "&rate=0");
        String[][] kinds = {{"mPos1", "false"}, {"mPos3", "true"}};
        for (String[] kind : kinds) {
            d.card(CARD, "2912", Boolean.parseBoolean(kind[1]), "123456");
            // Grid row 2 is the balance query, and it needs a bound reader.
            d.item("mGVServiceItems", 2);
            connect(d, kind[0]);
            swiped(d);
            // The PIN pad is only worked when the read opened its dialog.
            if (d.openDialog() != null) {
                pin(d);
            }
            d.click("mBtnSubmit");
            d.waitUntil(() -> d.text("mTVAccountBalance").equals("4987.50"));
            d.back();
        }
    }

    /** Notes the actions of the reader requests and replies on the app's event bus. */
    public static class Spy {
        /**
         * Action codes in the order the bus delivered them, with requests and replies mixed
         * together.
         */
        final List<Integer> seen = new ArrayList<>();

        /**
         * greenrobot EventBus finds these handlers by the onEventMainThread name and calls them on
         * the main thread.
         */
        public void onEventMainThread(POSDeviceHandleEvent<?> request) {
            seen.add(request.getAction());
        }

        public void onEventMainThread(POSDeviceEvent<?> reply) {
            seen.add(reply.getAction());
        }
    }

    @Test
    public void leavingTheSwipeScreenCancelsAndALaterPaymentStartsClean() throws Exception {
        Driver d = signedIn(AUDIO, "3");
        Spy spy = new Spy();
        List<Integer> seen = spy.seen;
        // Registered for the whole test, so the cancel and both bindings are all observed.
        EventBus.getDefault().register(spy);
        d.card(CARD, "2912", false, "");
        collect(d, "mPos3", "12.50");
        swiped(d);
        d.click("取消");
        d.back();
        // Cancelling the dialog and leaving the swipe screen must post a cancel-swipe request.
        assertTrue(seen.contains(POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD));
        d.back();
        // Binding straight after a cancelled payment must not start a card read.
        bindsWithoutAskingForACard(d, seen);
        d.back();
        // A payment after the binding still completes.
        collect(d, "mPos3", "3.05");
        swiped(d);
        pin(d);
        signAndSend(d, () -> slip(d));
        assertEquals("3.05", d.text("mTVAmount"));
        assertEquals("成功", d.text("mTVTradingStatus"));
        d.back();
        bindsWithoutAskingForACard(d, seen);
    }

    /** Binding the connected audio reader reads its number and starts no swipe. */
    private static void bindsWithoutAskingForACard(Driver d, List<Integer> seen) {
        // Cleared so that only events from this binding are counted.
        seen.clear();
        ReaderJobsTest.openBinding(d);
        d.click("mTVBindStatus");
        connect(d, "mPos3");
        // Gives the reader time to return its serial before the field is read.
        d.waitFor(1500);
        assertEquals(AUDIO, d.text("mETPosDeviceSN"));
        assertFalse(seen.toString(), seen.contains(POSDeviceEvent.ACTION_WAIT_FOR_CARD));
    }

    @Test
    public void amountFieldKeepsSevenIntegerDigitsAndTwoDecimals() throws Exception {
        Driver d = signedIn();
        d.click("收款");
        EditText amount = (EditText) d.find("mETCollectionMoney");
        // Pairs of keys typed and the text kept: 123456789 keeps seven integer digits, 12.345
        // keeps two decimals, 007 drops its leading zeros, and 0.5 stays.
        String[][] typed = {{"123456789", "1234567"}, {"12.345", "12.34"}, {"007", "7"}, {"0.5", "0.5"}};
        for (String[] keys : typed) {
            amount.setText("");
            for (char key : keys[0].toCharArray()) {
                // Appends one key at a time, as typing would, rather than setting the whole text.
                amount.getText().append(key);
            }
            // The keys typed serve as the failure message.
            assertEquals(keys[0], keys[1], amount.getText().toString());
        }
        // A fresh CollectionEditText outside the layout: a zero after a five is kept, so only
        // leading zeros are dropped.
        CollectionEditText field = new CollectionEditText(d.top());
        field.append("5");
        field.append("0");
        assertEquals("50", field.getText().toString());
        // 0.00 and a lone dot both count as zero, empty has its own message, and none of them
        // leaves the collection screen.
        d.type("mETCollectionMoney", "0.00");
        d.click("mBtnCollection");
        assertEquals("金额不能为0!", d.latestToast());
        d.type("mETCollectionMoney", "");
        d.click("mBtnCollection");
        assertEquals("请输入收款金额!", d.latestToast());
        d.type("mETCollectionMoney", ".");
        d.click("mBtnCollection");
        assertEquals("金额不能为0!", d.latestToast());
        assertEquals("CollectionActivity_", d.top().getClass().getSimpleName());
    }

    @Test
    public void serverRefusesAnUnboundOrUnsignedReaderAndAnswersARepeatOnce() throws Exception {
        // A Gateway on its own, without a Driver; it is stopped in finally whatever the outcome.
        Gateway g = new Gateway(0);
        try {
            ReaderJobsTest.register(g, PHONE);
            call(g, PHONE, "bindingpos", "posno=" + QPOS + "&posgenre=1");
            String pay = "money=1.00&cardno=" + CARD + "&rate=0&posno=";
            // 20 means a reader not bound to this merchant and 21 a bound reader not yet signed
            // in. Signin on an unbound reader also gives 20.
            assertEquals(20, JSONObject.parseObject(call(g, PHONE, "collection", pay + "999999")).getIntValue("resultCode"));
            assertEquals(21, JSONObject.parseObject(call(g, PHONE, "collection", pay + QPOS)).getIntValue("resultCode"));
            assertEquals(20, JSONObject.parseObject(call(g, PHONE, "signin", "posno=999999")).getIntValue("resultCode"));
            String key = JSONObject.parseObject(call(g, PHONE, "signin", "posno=" + QPOS)).getString("key");
            // The signin key is split after 48 characters, and ReaderSim must import each part.
            assertTrue(ReaderSim.importKey(key.substring(0, 48), 32) != null && ReaderSim.importKey(key.substring(48), 32) != null);
            assertEquals(0, g.trades.size());
            // The same signed URL is sent twice. The repeat gets back the first answer, and only
            // one trade is stored.
            String once = ReaderJobsTest.url(g, PHONE, "collection", pay + QPOS);
            String first = ReaderJobsTest.get(once);
            assertEquals(0, JSONObject.parseObject(first).getIntValue("trandstatus"));
            assertEquals(first, ReaderJobsTest.get(once));
            assertEquals(1, g.trades.size());
        } finally {
            g.stop();
        }
    }
}
