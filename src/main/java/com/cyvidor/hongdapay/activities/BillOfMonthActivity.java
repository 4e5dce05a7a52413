/*
 * Shows one month's bills grouped in an expandable list, together with the month's expense and
 * income totals and a month picker. The month extra, in year-month form split on "-", sets the
 * header and is sent with the type extra to monthstatistical. loadData pages the same way as the
 * history screen, using refresh and the last BillMonthResult. Choosing a different month in the
 * picker resets paging and brings the progress dialog back. Tapping a bill opens its details, and
 * the right button opens the full history.
 */
package com.cyvidor.hongdapay.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.cyvidor.hongdapay.adapters.BillMonthAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.Result.BillMonthResult;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 月度帐单页面 <li>显示每月帐单</li><li>可以选择月份</li>
 */
@EActivity(R.layout.activity_bill_month)
public class BillOfMonthActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    @ViewById
    PullToRefreshExpandableListView mRefreshListView;
    @ViewById
    TextView mTVExpense;
    @ViewById
    TextView mTVIncome;

    @ViewById
    TextView mTVYear;
    @ViewById
    TextView mTVMonth;

    @ViewById
    View mTVEmpty;

    /**
     * type is passed through unchanged to each request.
     */
    @Extra
    int type;
    /**
     * Must contain "-" with the year before it and the month after it, because init reads date[1].
     */
    @Extra
    String month;
    /**
     * Starts false. With result still null, the first load still asks for page 1, and the adapter
     * is empty so there is nothing to clear.
     */
    private boolean refresh;
    private BillMonthAdapter mBillHistoryAdapter;
    private BillMonthResult result;

    /**
     * Kept on the activity, not in the listener, so that onMonthClick can set it again and make
     * the dialog reappear for a new month.
     */
    private boolean firstLoad = true;

    @AfterViews
    public void init() {
        // The year part gets 年 appended, and the month part is shown exactly as given in the
        // extra.
        String[] date = this.month.split("-");
        mTVYear.setText(date[0] + "年");
        mTVMonth.setText(date[1]);

        mBillHistoryAdapter = new BillMonthAdapter();
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.getRefreshableView().setAdapter(mBillHistoryAdapter);
        mRefreshListView.getRefreshableView().setGroupIndicator(getResources().getDrawable(R.color.transparent));
        mRefreshListView.getRefreshableView().setSelector(R.color.transparent);
        mRefreshListView.getRefreshableView().setOnChildClickListener(this);
        mRefreshListView.getRefreshableView().setOnGroupClickListener(this);

        loadData();
    }

    private HttpListener<String> mHTTPListener = new HttpListener<String>() {

        private ProgressDialog mProgressDialog;

        @Override
        public void onStart(AbstractRequest<String> request) {
            super.onStart(request);
            // Only the first load of a month shows a blocking dialog; pull refreshes rely on the
            // list's own indicator.
            if (firstLoad) {
                mProgressDialog = ProgressDialog.show(BillOfMonthActivity.this
                        .getCurrentContext());
                mProgressDialog.setBindRequest(request);
            }
        }

        @Override
        public void onSuccess(String s, Response<String> response) {
            super.onSuccess(s, response);
            if (refresh) {
                mBillHistoryAdapter.clear();
            }
            // The totals are set only on success, so after a failed response the previous figures
            // stay on screen.
            result = BasicResult.parseResult(s, BillMonthResult.class);
            if (result.isSuccessful()) {
                mBillHistoryAdapter.addAll(result.getResultlist());
                mTVExpense.setText(result.getOutmoney());
                mTVIncome.setText(result.getInmoney());
            } else {
                ToastUtils.show(BillOfMonthActivity.this
                        .getApplicationContext(), result.getResultReason());
            }
            expand();
        }

        @Override
        public void onFailure(HttpException e, Response<String> response) {
            super.onFailure(e, response);
            ToastUtils.show(BillOfMonthActivity.this
                    .getApplicationContext(), "请求失败!请检查网络是否正常~");
        }

        @Override
        public void onEnd(Response<String> response) {
            super.onEnd(response);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            firstLoad = false;
            mRefreshListView.onRefreshComplete();
            if (mBillHistoryAdapter.isEmpty()) {
                mTVEmpty.setVisibility(View.VISIBLE);
            } else {
                mTVEmpty.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Returns the device API level from Build.VERSION.SDK_INT; onMonthClick compares it to choose
     * how to reach the picker's inner views.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    public void onMonthClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current year and month with day 1; the listener uses only the
        // year and month.
        DatePickerDialog picker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // && binds tighter than ||, so this rejects a later month of the current
                        // year or any later year. Example: with the current month at index 4,
                        // picking index 5 in the same year is refused, while any month of an
                        // earlier year is accepted.
                        if (calendar.get(Calendar.YEAR) == year
                                && calendar.get(Calendar.MONTH) < monthOfYear
                                || calendar.get(Calendar.YEAR) < year) {
                            ToastUtils.show(
                                    BillOfMonthActivity.this.getApplicationContext(),
                                    "选择日期大于当前日期!");
                        } else {
                            mTVYear.setText(year + "年");
                            // Index 2 becomes "3" here and is padded to "03" for the header.
                            String date = String.valueOf(monthOfYear + 1);
                            if (date.length() == 1) {
                                date = "0" + date;
                            }
                            mTVMonth.setText(date);
                            // monthOfYear is 0-based; the month string is 1-based
                            date = String.format("%d-%d", year, monthOfYear + 1);

                            // Reloads only when the month key has changed. Setting refresh and
                            // firstLoad makes the new month replace the list from page 1 behind
                            // the progress dialog.
                            if (!BillOfMonthActivity.this.month.equals(date)) {
                                BillOfMonthActivity.this.month = date;
                                refresh = true;
                                firstLoad = true;
                                loadData();

                            }
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                1);

        picker.show();

        if (picker != null) {
            // Below API 11 the third child sits directly in the picker's first child; above API 14
            // it sits one level deeper. API 11 to 14 leave the picker unchanged.
            int SDKVersion = getSDKVersionNumber();
            // hide the day column of the picker
            if (SDKVersion < Build.VERSION_CODES.HONEYCOMB) {
                ((ViewGroup) picker.getDatePicker().getChildAt(0)).getChildAt(
                        2).setVisibility(View.GONE);
            } else if (SDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((ViewGroup) ((ViewGroup) picker.getDatePicker().getChildAt(0))
                        .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for page 1 when refreshing or when no result exists yet, and otherwise for the stored
     * page plus one. At maxpage it shows a toast and ends the refresh without sending a request.
     */
    private void loadData() {
        int page = 1;
        if (!refresh && result != null) {
            if (result.getPage() == result.getMaxpage()) {
                ToastUtils.show(getApplicationContext(), "已是最后一页!");
                mRefreshListView.onRefreshComplete();
                return;
            }
            page = result.getPage() + 1;
        }
        Api api = new Api();
        api.monthstatistical(type, month, page, mHTTPListener);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        Bill data = mBillHistoryAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent();
        intent.setClass(this, TransactionDetailsActivity_.class);
        intent.putExtra("data", data);
        startActivity(intent);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Consumes every group click, so groups opened by expand() never collapse.
        return true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh = true;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refresh = false;
        loadData();
    }

    @Override
    public void onCompleteRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onRightClick(View view) {
        // Opens the full history without a type extra, so that screen falls back to "0" and groups
        // its records by month.
        startActivity(new Intent(this, BillHistoryActivity_.class));
    }

    /**
     * Expands each group after every response so the child rows show without a tap.
     */
    public void expand() {
        for (int i = 0; i < mBillHistoryAdapter.getGroupCount(); i++) {
            mRefreshListView.getRefreshableView().expandGroup(i);
        }
    }

}
