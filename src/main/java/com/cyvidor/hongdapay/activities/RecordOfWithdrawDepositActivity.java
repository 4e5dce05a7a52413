/*
 * Lists withdrawal records grouped by month, filled at setup from records built in code rather
 * than fetched. Tapping a month turns its first record into a Bill and opens the transaction
 * detail screen with it; the right-hand action opens the bill history.
 */
package com.cyvidor.hongdapay.activities;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvidor.hongdapay.adapters.WithdrawDepositOfMonthAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.WithdrawDepositRecord;
import com.cyvidor.hongdapay.models.WithdrawDepositRecordMonth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_record_of_whitdraw_deposit)
public class RecordOfWithdrawDepositActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewById
	ListView mListView;
	@ViewById
	EditText mETSearch;
	private WithdrawDepositOfMonthAdapter mBillHistoryAdapter;

	@AfterViews
	public void init() {
		mETSearch.clearFocus();
		mBillHistoryAdapter = new WithdrawDepositOfMonthAdapter();

		mListView.setAdapter(mBillHistoryAdapter);
		mListView.setDivider(getResources().getDrawable(
				R.color.general_gray_divider));
		mListView.setOnItemClickListener(this);
		// One record instance is added five times to a month, and that month twice to the adapter,
		// giving two rows with identical content.
		WithdrawDepositRecord record = new WithdrawDepositRecord();
		record.setDescription("快速提现");
		record.setMoney(100);
		record.setBankName("招商银行");
		record.setCardId("980917439817214");
		record.setCommission(0);
		record.setType(0);
		record.setSn("19873489123084701982374");
		record.setTimeStrap(System.currentTimeMillis());
		WithdrawDepositRecordMonth data = new WithdrawDepositRecordMonth();
		data.setMonth("9月");
		data.addRecord(record);
		data.addRecord(record);
		data.addRecord(record);
		data.addRecord(record);
		data.addRecord(record);
		mBillHistoryAdapter.add(data);
		mBillHistoryAdapter.add(data);
		mBillHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick(View v) {
		BillHistoryActivity_.intent(this).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row is a month; its first withdrawal is passed as the detail's Bill.
		WithdrawDepositRecord record = mBillHistoryAdapter.getItem(position).getRecords().get(0);
		Bill bill = new Bill();
		bill.setTradingno(record.getSn());
		// The type code is fixed to "HC006" for every row.
		bill.setTradingtype("HC006");
		bill.setTradingname(record.getDescription());
		// Two decimals in the default locale, so an amount of 100 gives "100.00".
		bill.setMoney(String.format("%.2f", record.getMoney()));
		// The timestamp is formatted as a date only, dropping the time of day.
		bill.setTradingdate(DateFormat.format("yyyy-MM-dd", record.getTimeStrap()).toString());
		TransactionDetailsActivity_.intent(this).data(bill).start();
	}
}
