/*
 * Drives the signed-in app against the Driver's gateway server: each test seeds gateway.trades
 * through trade(), opens a screen through the Driver, and checks the totals, grouped rows and
 * detail fields the app shows from the gateway's answers. signedIn() must run first, because it
 * registers PHONE over HTTP and logs in, and every seeded trade uses PHONE with fixed card and
 * reader values. monthsAgo() and month() work from the current clock, so the expected month groups
 * move with the day the tests run. pull(), groups(), pick() and rows() drive or read the
 * pull-to-refresh lists through their views, not through the activities.
 */
package com.cyvidor.hongdapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cyvidor.hongdapay.activities.BillOfMonthActivity_;
import com.cyvidor.hongdapay.ddpay.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Gateway;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/**
 * Records (bills, settlements, withdrawals) through the app and the server replacement. The trades
 * are put into the server's list as a payment records them
 * (serial, type, phone, amount, card, reader, status, time and the type's own fields).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * The one account every test registers and every seeded trade belongs to; call() also signs
     * each request with it.
     */
    private static final String PHONE = "13800138000";

    /** Registers through the server's own calls, then signs in on the login screen. */
    private static Driver signedIn() {
        Driver driver = new Driver();
        // Asks for a code first, so that gateway.sms holds the code for PHONE that register needs
        // on the next line.
        call(driver, "getcode", "logo=0");
        call(driver, "register", "pwd=123456&code=" + driver.gateway.sms.get(PHONE));
        // Lets the app's start-up finish before the login button is pressed.
        driver.waitFor(2000);
        driver.click("mBtnLogin");
        driver.type("mETAccount", PHONE);
        driver.type("mETPassword", "123456");
        driver.click("mRightBtn");
        // Dismisses the dialog shown after login by its cancel button; the next check fails unless
        // the main screen is then on top.
        driver.dialog("取消");
        assertEquals("MainActivity_", driver.top().getClass().getSimpleName());
        return driver;
    }

    private static void call(Driver driver, String name, String query) {
        try {
            // The same millisecond value goes into both the time parameter and the mac, which is
            // md5 of time followed by the phone, so the two must not be read separately.
            String time = String.valueOf(System.currentTimeMillis());
            URL url = new URL(driver.gateway.url() + "/gateway/" + name + "?phone=" + PHONE + "&time=" + time
                    + "&mac=" + Gateway.md5(time + PHONE) + "&" + query);
            try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) {
                // A call counts as done only when the body holds a result code of 0; any other
                // answer fails the test here.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"resultCode\":0"));
            }
        } catch (java.io.IOException e) {
            // Wrapped unchecked so that the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A trade as a payment records it, at the given time. */
    private static Gateway.Trade trade(Driver driver, String serial, String type, String money, int status, Date time) {
        Gateway.Trade trade = new Gateway.Trade();
        trade.serial = serial;
        trade.type = type;
        trade.phone = PHONE;
        trade.money = new BigDecimal(money);
        trade.status = status;
        trade.cardno = "6222020200112233445";
        trade.posno = "HDSY-0001";
        trade.time = time;
        // The trade is visible to the app only once it is in the gateway's list; fields set on the
        // returned object afterwards still reach the app, because the list holds this same object.
        driver.gateway.trades.add(trade);
        return trade;
    }

    /** Noon of the given day, the given number of months back. */
    private static Date monthsAgo(int months, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month is moved before the day is set, so a day of up to 12 always stays inside that
        // month; for example, monthsAgo(1, 3) on any day of May gives noon of April 3.
        calendar.add(Calendar.MONTH, -months);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    /** The month label the server gives a date: year-month, the month unpadded. */
    private static String month(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, hence the +1; March gives "2026-3", not "2026-03".
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
    }

    /** Drags the list as a finger would: up at its bottom loads more, down at its top refreshes. */
    private static void pull(Driver driver, boolean up) {
        PullToRefreshBase<?> view = (PullToRefreshBase<?>) driver.find("mRefreshListView");
        AbsListView list = (AbsListView) view.getRefreshableView();
        // The list must sit at the edge it is pulled from, or the drag scrolls it instead of
        // starting a load or a refresh.
        list.setSelection(up ? list.getCount() - 1 : 0);
        driver.settle();
        // An upward pull moves the finger from y 400 to 100, a downward pull from 100 to 400, at a
        // fixed x of 100.
        float from = up ? 400 : 100;
        float to = up ? 100 : 400;
        long t = SystemClock.uptimeMillis();
        // Down, move and up carry the same down time and rising event times, 100 ms apart, so the
        // view reads them as one drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
        driver.settle();
    }

    /** The months and their row counts an expandable list shows, as "2026-11:6 2026-10:6". */
    private static String groups(Driver driver) {
        ExpandableListView list = (ExpandableListView) ((PullToRefreshBase<?>) driver
                .find("mRefreshListView")).getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is built afresh with no view to reuse, and its month label is read
            // from mTVMonth.
            String label = ((TextView) adapter.getGroupView(i, true, null, list)
                    .findViewById(R.id.mTVMonth)).getText().toString();
            out.append(i == 0 ? "" : " ").append(label).append(':').append(adapter.getChildrenCount(i));
        }
        return out.toString();
    }

    /** Taps the row of a list, such as a dialog's items, that shows the text. */
    private static void pick(Driver driver, String text) {
        View row = driver.find(text);
        // The view showing the text must be a direct row of the AdapterView, or this cast fails.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle();
    }

    /** The rows of a pull-to-refresh list, its header row included. */
    private static int rows(Driver driver) {
        // The count includes the list's header, which is why callers expect one more than the
        // number of trades.
        return ((AbsListView) ((PullToRefreshBase<?>) driver.find("mRefreshListView")).getRefreshableView()).getCount();
    }

    private static String top(Driver driver) {
        return driver.top().getClass().getSimpleName();
    }

    @Test
    public void todaysTradesShowTotalsAndRowsThatOpenTheirDetail() {
        Driver driver = signedIn();
        driver.click("mTab5LL");
        // With no trades seeded, the today screen only shows this toast, and back returns to the
        // main screen.
        assertEquals("今日没有任何交易", driver.latestToast());
        driver.back();

        Date now = new Date();
        trade(driver, "S1", "HC002", "100", 0, now);
        trade(driver, "S2", "HC003", "50", 0, now);
        // S3 has status 1 and S4 is two days old; neither adds to the totals, but S3 still gets a
        // row.
        trade(driver, "S3", "HC002", "20", 1, now);
        trade(driver, "S4", "HC002", "70", 0, new Date(now.getTime() - 2 * 24 * 3600 * 1000L));
        driver.click("mTab5LL");
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DATE)), driver.text("mTVDay"));
        // Only S1 counts as income and only S2 as expense: 100.00 and 50.00, while S3's 20 and
        // S4's 70 are left out.
        assertEquals("100.00", driver.text("mTVIncome"));
        assertEquals("50.00", driver.text("mTVExpense"));
        // Three rows: S1, S2 and S3, all from today.
        assertEquals(3, ((AbsListView) driver.find("mListView")).getCount());

        // The row at position 2 is expected to be S1, the first trade added.
        driver.item("mListView", 2);
        assertEquals("TransactionDetailsActivity_", top(driver));
        assertEquals("S1", driver.text("mTVDocumentNumber"));
        assertEquals("100.00", driver.text("mTVMoney"));
        assertEquals("HDSY-0001", driver.text("mTVTerminalNumber"));
    }

    @Test
    public void billHistoryPagesSearchesAndOpensMonthsAndRows() {
        Driver driver = signedIn();
        for (int i = 1; i <= 12; i++) {
            // Trades A1 to A6 fall one month back on days 12 to 7 and A7 to A12 two months back on
            // days 6 to 1; even numbers get HC002 and odd numbers HC003, with amounts of 10 to
            // 120.
            trade(driver, "A" + i, i % 2 == 0 ? "HC002" : "HC003", i + "0", 0, monthsAgo(i <= 6 ? 1 : 2, 13 - i));
        }
        // Index 3 is A4, the only trade the later search by this phone should find.
        driver.gateway.trades.get(3).fields.put("topupphone", "13912345678");
        String recent = month(monthsAgo(1, 1));
        String older = month(monthsAgo(2, 1));

        driver.click("mTab2LL");
        // The first page holds 10 trades: all 6 of the recent month and 4 of the older one.
        assertEquals(recent + ":6 " + older + ":4", groups(driver));
        pull(driver, true);
        // The second page adds the older month's last 2 rows to its group instead of making a new
        // group.
        assertEquals(recent + ":6 " + older + ":6", groups(driver));
        pull(driver, true);
        // A third pull finds no more pages and only shows this toast.
        assertEquals("已是最后一页!", driver.latestToast());

        ((SearchView) driver.find("mETSearch")).setQuery("13912345678", true);
        driver.settle();
        // The search leaves one group with A4 alone.
        assertEquals(recent + ":1", groups(driver));

        // Position 1 is A4's row under its month header at position 0.
        driver.item("mRefreshListView", 1);
        assertEquals("TransactionDetailsActivity_", top(driver));
        assertEquals("A4", driver.text("mTVDocumentNumber"));
        driver.back();
        // A month header opens that month's bill.
        driver.item("mRefreshListView", 0);
        assertEquals("BillOfMonthActivity_", top(driver));
        driver.back();
        // Two backs leave the month bill and then the bill history, back to the main screen.
        driver.back();

        // The phone top-up screen's right button shows its own type only; a month opens nothing.
        driver.item("mGVServiceItems", 1);
        driver.click("mRightBtn");
        // Only the six odd-numbered, HC003 trades are listed: A1, A3 and A5 in the recent month,
        // A7, A9 and A11 in the older one.
        assertEquals(recent + ":3 " + older + ":3", groups(driver));
        driver.item("mRefreshListView", 0);
        // Tapping a month here leaves this screen on top.
        assertEquals("BillHistoryActivity_", top(driver));
    }

    @Test
    public void tradeDetailShowsEachTypesFields() {
        Driver driver = signedIn();
        Date now = new Date();
        Gateway.Trade phone = trade(driver, "P1", "HC003", "50", 0, now);
        phone.fields.put("topupphone", "13912345678");
        phone.fields.put("operator", "dianxin");
        Gateway.Trade credit = trade(driver, "C1", "HC005", "800", 2, now);
        credit.fields.put("creditcardno", "4367420012345678");
        credit.fields.put("bankname", "中国建设银行");
        Gateway.Trade qq = trade(driver, "Q1", "HC009", "30", 0, now);
        qq.fields.put("qqno", "10001");
        qq.fields.put("num", "30");
        trade(driver, "W1", "HC006", "100", 0, now).fee = new BigDecimal("2");
        trade(driver, "X1", "HC007", "10", 0, now);

        driver.click("mTab5LL");
        driver.item("mListView", 4);
        assertEquals("13912345678", driver.text("mTVPhoneNumber"));
        assertEquals("中国电信", driver.text("mTVPhoneOperators"));
        driver.back();
        driver.item("mListView", 3);
        assertEquals("4367420012345678", driver.text("mTVCreditCardNumber"));
        assertEquals("中国建设银行", driver.text("mTVBankName"));
        assertEquals("充值中", driver.text("mTVStatus"));
        driver.back();
        driver.item("mListView", 2);
        assertEquals("10001", driver.text("mTVQQNumber"));
        assertEquals("30", driver.text("mTVPayCount"));
        driver.back();
        driver.item("mListView", 1);
        assertEquals("W1", driver.text("mTVSerialNumber"));
        assertEquals("100.00", driver.text("mTVMoney"));
        driver.back();
        driver.item("mListView", 0);
        assertEquals("未知交易类型", driver.latestToast());
        assertEquals("TodayTransactionActivity_", top(driver));
    }

    @Test
    public void monthlyBillShowsDaysAndTheChosenMonth() {
        Driver driver = signedIn();
        trade(driver, "M1", "HC002", "100", 0, monthsAgo(1, 3));
        trade(driver, "M2", "HC005", "30", 0, monthsAgo(1, 3));
        trade(driver, "M3", "HC002", "5", 0, monthsAgo(1, 9));
        trade(driver, "M4", "HC002", "7", 0, monthsAgo(2, 9));
        Calendar last = Calendar.getInstance();
        // The expected year is that of last month, which differs from the current year in January.
        last.setTime(monthsAgo(1, 1));

        driver.click("mTab2LL");
        driver.item("mRefreshListView", 0);
        assertEquals(last.get(Calendar.YEAR) + "年", driver.text("mTVYear"));
        // The income is 100 from M1 plus 5 from M3; M2 of type HC005 is the 30.00 of expense, and
        // M4 lies in another month.
        assertEquals("105.00", driver.text("mTVIncome"));
        assertEquals("30.00", driver.text("mTVExpense"));
        // The regex pads a one-digit month, so "2026-3" becomes "2026-03", while "2026-11" is left
        // as it is.
        String day = month(monthsAgo(1, 1)).replaceAll("-(\\d)$", "-0$1");
        // Days are grouped newest first: day 9 holds M3, and day 3 holds M1 and M2.
        assertEquals(day + "-09:1 " + day + "-03:2", groups(driver));

        driver.click("mMonthContainer");
        ((DatePickerDialog) driver.openDialog()).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        driver.dialog("OK");
        assertEquals("选择日期大于当前日期!", driver.latestToast());
        // The rejected month leaves the shown bill unchanged.
        assertEquals("105.00", driver.text("mTVIncome"));

        Calendar before = Calendar.getInstance();
        before.setTime(monthsAgo(2, 1));
        driver.click("mMonthContainer");
        ((DatePickerDialog) driver.openDialog()).updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), 1);
        driver.dialog("OK");
        // The chosen month shows as two digits, and only M4's 7.00 remains, in a single day group.
        assertEquals(String.format("%02d", before.get(Calendar.MONTH) + 1), driver.text("mTVMonth"));
        assertEquals("7.00", driver.text("mTVIncome"));
        assertEquals(1, ((ExpandableListView) ((PullToRefreshBase<?>) driver.find("mRefreshListView"))
                .getRefreshableView()).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void monthlyBillTakesEitherMonthFormatAndPages() {
        Driver driver = signedIn();
        for (int i = 1; i <= 12; i++) {
            // Twelve trades of 1 each, on days 1 to 12 of last month, one per day.
            trade(driver, "D" + i, "HC002", "1", 0, monthsAgo(1, i));
        }
        String month = month(monthsAgo(1, 1));
        // The activity has to accept both the unpadded label month() gives and this zero-padded
        // form.
        String padded = month.replaceAll("-(\\d)$", "-0$1");
        for (String given : new String[]{month, padded}) {
            driver.open(new Intent(driver.top(), BillOfMonthActivity_.class)
                    .putExtra("type", 0).putExtra("month", given));
            assertEquals("12.00", driver.text("mTVIncome"));
            // The first page shows days 12 down to 3, ten groups; days 2 and 1 come with the next
            // pull.
            assertTrue(groups(driver).startsWith(padded + "-12:1 "));
            assertTrue(groups(driver).endsWith(padded + "-03:1"));
            pull(driver, true);
            assertTrue(groups(driver).endsWith(padded + "-02:1 " + padded + "-01:1"));
            pull(driver, true);
            assertEquals("已是最后一页!", driver.latestToast());
            driver.back();
        }
        driver.open(new Intent(driver.top(), BillOfMonthActivity_.class)
                .putExtra("type", 0).putExtra("month", "2026-13"));
        assertEquals("月份格式错误", driver.latestToast());
    }

    @Test
    public void settlementRecordsShowTheirStatusAndDetail() {
        Driver driver = signedIn();
        Date now = new Date();
        for (int i = 1; i <= 8; i++) {
            // Eight settled trades two months back fill most of the first page of ten.
            trade(driver, "F" + i, "HC002", "1", 0, monthsAgo(2, i));
        }
        // L1 to L4 each differ in one way (a liquidation field, status 1, a fee, today's date),
        // and the statuses checked below depend on these values.
        trade(driver, "L1", "HC002", "100", 0, monthsAgo(1, 1)).fields.put("liquidation", 5);
        trade(driver, "L2", "HC002", "200", 1, monthsAgo(1, 2));
        trade(driver, "L3", "HC002", "300", 0, monthsAgo(1, 3)).fee = new BigDecimal("1.50");
        trade(driver, "L4", "HC002", "400", 0, now);
        // P1 is HC003, so it is not among the settlement rows: 12 of the 13 trades are counted.
        trade(driver, "P1", "HC003", "50", 0, now);

        driver.click("菜单");
        driver.item("mGVMenuItems", 1);
        assertEquals("QSRecordActivity_", top(driver));
        // One header row plus a first page of ten.
        assertEquals(1 + 10, rows(driver));
        pull(driver, true);
        // The pull adds the last two of the twelve HC002 trades.
        assertEquals(1 + 12, rows(driver));
        // A downward pull refreshes the list before its text is read.
        pull(driver, false);
        String screen = driver.screen();
        // The four statuses must appear in this order down the screen, newest trade first.
        assertTrue(screen, screen.matches("(?s).*待出款.*出款成功.*未出款.*冻结.*"));
        // Position 2 is expected to be L3, after the header and L4.
        driver.item("mRefreshListView", 2);
        assertEquals("QSRecordDetailActivity_", top(driver));
        // The amount shown is the trade's money less its fee: 300 minus 1.50 gives 298.50.
        assertEquals("298.50", driver.text("mTVMoney"));
        assertEquals("L3", driver.text("mTVDocumentNumber"));
        assertEquals("出款成功", driver.text("mTVStatus"));
    }

    @Test
    public void withdrawRecordsATradeWithItsFee() {
        Driver driver = signedIn();
        trade(driver, "S1", "HC002", "100", 0, monthsAgo(1, 1));
        driver.click("mTab4");
        driver.click("mTVMoneyToBankCard");
        assertEquals("WithdrawDepositActivity_", top(driver));
        // The settlement account a real-name application gave.
        driver.gateway.accounts.get(PHONE).settlementAccount.put("headname", "中国工商银行");
        driver.gateway.accounts.get(PHONE).settlementAccount.put("accountnum", "6222020200112233445");
        driver.click("mBankCard");
        assertEquals("中国工商银行 6222020200112233445", driver.text("mTVBankName") + " " + driver.text("mTVBankCardDesc"));
        driver.click("mTVTypeOfWithdrawDeposit");
        // The quick withdrawal type is chosen from the dialog's list rows.
        pick(driver, "快速提现");
        driver.type("mETMoneyWillBePollOuted", "50");
        driver.click("确认转出");
        assertEquals("提现成功", driver.latestToast());
        // A quick withdrawal of 50 costs 5.00 in fees, so the 100 of S1 leaves 45.00.
        assertEquals("5.00", driver.text("mTVPoundage"));
        assertEquals("45.00", driver.text("mTVAccountAllBalance"));
        // Index 1 is the withdrawal, recorded right after S1 with type HC006, its amount and its
        // fee.
        Gateway.Trade trade = driver.gateway.trades.get(1);
        assertEquals("HC006 50 5.00", trade.type + " " + trade.money + " " + trade.fee);

        driver.click("mRightBtn");
        driver.item("mListView", 0);
        assertEquals("TransactionDetailsActivity_", top(driver));
        assertEquals("19873489123084701982374", driver.text("mTVSerialNumber"));
        driver.back();
        driver.back();
        // The monthly withdrawal screen can also be opened directly by name.
        driver.start("MonthOfWithdrawDepositActivity");
        assertEquals("MonthOfWithdrawDepositActivity_", top(driver));
    }

    @Test
    public void withdrawalIsLimitedByTheWalletBalance() {
        Driver driver = signedIn();
        trade(driver, "S1", "HC002", "100", 0, monthsAgo(1, 1));
        // S2 has status 1 and adds nothing to the balance that can be withdrawn.
        trade(driver, "S2", "HC002", "500", 1, monthsAgo(1, 2));
        driver.start("WithdrawDepositActivity");
        // Asking for one cent more than the limit is refused, and nothing is recorded.
        driver.type("mETMoneyWillBePollOuted", "98.01");
        driver.click("确认转出");
        assertEquals("可提现余额不足", driver.latestToast());
        driver.type("mETMoneyWillBePollOuted", "98");
        driver.click("确认转出");
        assertEquals("提现成功", driver.latestToast());
        // A withdrawal of 98 plus its fee uses up the whole 100 of S1, leaving 0.00.
        assertEquals("0.00", driver.text("mTVAccountAllBalance"));
        // Only the successful withdrawal was added to S1 and S2.
        assertEquals(3, driver.gateway.trades.size());
    }
}
