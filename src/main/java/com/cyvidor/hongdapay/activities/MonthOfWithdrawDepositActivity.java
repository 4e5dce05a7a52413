/*
 * Month bill list: init attaches a BillOfMonthAdapter to the list, with a gray divider and this
 * activity as the item listener. The right title button opens the full bill history. A row tap
 * takes the first transaction of that bill, converts it to a Bill through a JSON round trip, and
 * passes it to the transaction detail screen.
 */
package com.cyvidor.hongdapay.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.adapters.BillOfMonthAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.Transaction;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * One month's bills. A row opens the transaction detail of its month's first transaction.
 */
@EActivity(R.layout.activity_withdraw_deposit_month)
public class MonthOfWithdrawDepositActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewById
    TextView mTVMonth, mTVDay, mTVIncome, mTVExpense;
    @ViewById
    ListView mListView;

    private BillOfMonthAdapter mBillHistoryAdapter;

    @AfterViews
    public void init() {
        mBillHistoryAdapter = new BillOfMonthAdapter();
        mListView.setAdapter(mBillHistoryAdapter);
        mListView.setDivider(getResources().getDrawable(R.color.general_gray_divider));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRightClick(View v) {
        BillHistoryActivity_.intent(this).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each bill must hold at least one transaction, because get(0) reads the first listed one.
        Transaction transaction = mBillHistoryAdapter.getItem(position).getTransactions().get(0);
        // Transaction and Bill carry the same fields.
        TransactionDetailsActivity_.intent(this)
                .data(JSONObject.parseObject(JSONObject.toJSONString(transaction), Bill.class)).start();
    }
}
