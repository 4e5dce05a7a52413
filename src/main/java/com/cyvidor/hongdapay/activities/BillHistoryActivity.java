/*
 * Shows the user's transaction history as an expandable list with pull-to-refresh paging and a
 * search box. loadBillData picks the page from the refresh flag and the last BillResult, then
 * sends one tradingrecord request with the type extra and the current query. The single shared
 * mHTTPListener replaces or appends the adapter's rows, expands every group and updates the empty
 * view. Pulling down, or submitting or closing a search, reloads from page one; pulling up fetches
 * the next page. Tapping a bill opens its details, and tapping a month group opens that month's
 * bill screen when month grouping is on.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.cyvidor.hongdapay.adapters.BillOfMonthRecordAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.BillOfMonth;
import com.cyvidor.hongdapay.models.Result.BillResult;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 交易历史
 */
@EActivity(R.layout.activity_bill_history)
public class BillHistoryActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    @ViewById
    PullToRefreshExpandableListView mRefreshListView;
    @ViewById
    SearchView mETSearch;
    @ViewById
    View mTVEmpty;
    /**
     * Filter sent with every request. It defaults to "0" when the caller passes no extra, and "0"
     * also turns on month grouping in init.
     */
    @Extra
    String type = "0";
    public static final String TYPE_COLLECTION = "HC002";
    public static final String TYPE_PHONE = "HC003"; // 话费
    public static final String TYPE_CREDITCARD = "HC005"; // 信用卡
    public static final String TYPE_GNJF = "HC006";
    public static final String TYPE_QQ = "HC009";

    private BillOfMonthRecordAdapter mBillHistoryAdapter;
    /**
     * True means the next request asks for page 1 and its response replaces the list; false means
     * the next page is requested and appended after the page stored in result.
     */
    private boolean refresh = true;
    /**
     * Last parsed response; its page and maxpage values drive the next pull-up request.
     */
    private BillResult result;
    /**
     * Search text sent with every request, kept until the search view is closed.
     */
    private String query = "";

    @AfterViews
    public void init() {
        mBillHistoryAdapter = new BillOfMonthRecordAdapter();
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.getRefreshableView().setAdapter(mBillHistoryAdapter);
        // A transparent drawable replaces the default expand arrow, since groups here never
        // collapse.
        mRefreshListView.getRefreshableView().setGroupIndicator(getResources().getDrawable(R.color.transparent));
        mRefreshListView.getRefreshableView().setSelector(R.color.transparent);
        mRefreshListView.getRefreshableView().setOnChildClickListener(this);
        mRefreshListView.getRefreshableView().setOnGroupClickListener(this);

        // Month headers are shown, and open a month screen through onGroupClick, only when type is
        // "0".
        mBillHistoryAdapter.setNeedMonth("0".equals(type));

        mETSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Storing the query and setting refresh before the refresh begins makes the reload
                // start at page 1 with the new text.
                BillHistoryActivity.this.query = query;
                refresh = true;
                mRefreshListView.setRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mETSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing both the field and the stored query makes the reload that follows run
                // without the old search text.
                query = "";
                mETSearch.setQuery("", false);
                refresh = true;
                mRefreshListView.setRefreshing();
                return false;
            }
        });

        loadBillData();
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
        // 跳转到月度帐单详情
        if (mBillHistoryAdapter.isNeedMonth()) {
            BillOfMonth month = mBillHistoryAdapter.getGroup(groupPosition);
            Intent intent = new Intent();
            intent.setClass(this, BillOfMonthActivity_.class);
            intent.putExtra("month", month.getMonth());
            startActivity(intent);
        }
        // Returning true consumes the click, so the list never collapses a group that expand()
        // opened.
        return true;
    }

    /**
     * Example: a pull-down always asks for page 1. After a response with page 2 of maxpage 3, a
     * pull-up asks for page 3. Once page equals maxpage, another pull-up shows the last-page toast
     * and ends the refresh without sending a request.
     */
    private void loadBillData() {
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
        api.tradingrecord(type, query, page, mHTTPListener);
    }

    /**
     * One listener instance serves every request, so firstLoad persists between them and the
     * progress dialog appears only for the first load.
     */
    private HttpListener<String> mHTTPListener = new HttpListener<String>() {

        private ProgressDialog mProgressDialog;
        private boolean firstLoad = true;

        @Override
        public void onStart(AbstractRequest<String> request) {
            super.onStart(request);
            if (firstLoad) {
                mProgressDialog = ProgressDialog.show(BillHistoryActivity.this
                        .getCurrentContext());
                mProgressDialog.setBindRequest(request);
            }
        }

        @Override
        public void onSuccess(String s, Response<String> response) {
            super.onSuccess(s, response);
            // The adapter is cleared only when a response arrives, so a failed refresh leaves the
            // old rows on screen.
            if (refresh) {
                mBillHistoryAdapter.clear();
            }
            result = BasicResult.parseResult(s, BillResult.class);
            // When the server reports failure, its reason is shown and any existing rows stay; the
            // groups are expanded in both cases.
            if (result.isSuccessful()) {
                mBillHistoryAdapter.addAll(result.getResultlist());
            } else {
                ToastUtils.show(BillHistoryActivity.this
                        .getApplicationContext(), result.getResultReason());
            }
            expand();
        }

        @Override
        public void onFailure(HttpException e, Response<String> response) {
            super.onFailure(e, response);
            ToastUtils.show(BillHistoryActivity.this
                    .getApplicationContext(), "请求失败!请检查网络是否正常~");
        }

        // Ends the pull animation and shows or hides mTVEmpty from the adapter's row count.
        // firstLoad is cleared here, so later requests show no progress dialog.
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh = true;
        loadBillData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refresh = false;
        loadBillData();
    }

    @Override
    public void onCompleteRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Expands each group so its child rows show without a tap; onSuccess calls this after every
     * response.
     */
    public void expand() {
        for (int i = 0; i < mBillHistoryAdapter.getGroupCount(); i++) {
            mRefreshListView.getRefreshableView().expandGroup(i);
        }
    }

}
