/*
 * Shows today's date, the day's income and expense totals and a list of bills fetched for the
 * stored user's phone. init fills the date and wires the adapter, click listener and empty view,
 * then starts loadTodayTransaction. The request listener shows a progress dialog from onStart
 * until onEnd, and on success fills the totals and the adapter. Tapping a row passes that row's
 * Bill to the detail screen as the "data" extra.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidor.hongdapay.adapters.TodayTransactionAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.Result.TodayBillResult;
import com.cyvidor.hongdapay.models.User;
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
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_today)
public class TodayTransactionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewById
	TextView mTVExpense;

	@ViewById
	TextView mTVIncome;

	@ViewById
	TextView mTVYear;

	@ViewById
	TextView mTVMonth;

	@ViewById
	TextView mTVDay;

	@ViewById
	ListView mListView;

	@ViewById
	TextView mTVEmpty;

	private TodayTransactionAdapter mTodayTransactionAdapter;

	@AfterViews
	public void init() {
		// Calendar.getInstance uses the device's default time zone, so "today" is the device's
		// local date.
		Calendar calendar = Calendar.getInstance();

		mTVYear.setText(calendar.get(Calendar.YEAR) + "年");
		// Calendar.MONTH is zero-based, so the + 1 turns January's 0 into 1. DATE is already
		// one-based and needs no shift.
		mTVMonth.setText(String.valueOf((calendar.get(Calendar.MONTH) + 1)));
		mTVDay.setText(String.valueOf(calendar.get(Calendar.DATE)));

		mTodayTransactionAdapter = new TodayTransactionAdapter();
		mListView.setAdapter(mTodayTransactionAdapter);
		mListView.setOnItemClickListener(this);
		// With the empty view set, the ListView shows mTVEmpty while the adapter reports no items,
		// including before the request returns.
		mListView.setEmptyView(mTVEmpty);

		// Called only after the adapter exists, because the success callback adds rows to
		// mTodayTransactionAdapter.
		loadTodayTransaction();
	}

	private void loadTodayTransaction() {
		Api api = new Api();
		api.inoutrecord(User.load().getPhone(),
				new HttpListener<String>() {

					// Kept on the anonymous listener so onEnd can dismiss the dialog that onStart
					// created.
					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(
							AbstractRequest<String> request) {
						super.onStart(request);
						mProgressDialog = ProgressDialog
								.show(TodayTransactionActivity.this);
						// The dialog is handed the running request, and setCancelable(true) lets
						// the user dismiss it with back.
						mProgressDialog.setBindRequest(request);
						mProgressDialog.setCancelable(true);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(String t,
							Response<String> response) {
						super.onSuccess(t, response);
						TodayBillResult todayBillResult = BasicResult
								.parseResult(t,
										TodayBillResult.class);
						// Totals and rows are set only when the parsed result reports success.
						// Otherwise the server's reason is toasted and the views keep their
						// previous text.
						if (todayBillResult.isSuccessful()) {
							mTVExpense.setText(todayBillResult
									.getOutmoney());
							mTVIncome.setText(todayBillResult
									.getInmoney());
							mTodayTransactionAdapter
									.addAll(todayBillResult
											.getResultlist());
							// notifyDataSetChanged has to follow addAll so the ListView redraws
							// with the new rows.
							mTodayTransactionAdapter
									.notifyDataSetChanged();

							// The null test comes first, so a missing list does not throw on
							// isEmpty. Either case gets the no-transactions toast.
							if (todayBillResult.getResultlist() == null
									|| todayBillResult.getResultlist()
											.isEmpty()) {
								ToastUtils.show(
										getApplicationContext(),
										"今日没有任何交易");
							}

						} else {
							ToastUtils.show(getApplicationContext(),
									todayBillResult.getResultReason());
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> response) {
						super.onFailure(e, response);
						ToastUtils.show(getApplicationContext(),
								"请求失败!请检查网络是否正常~");
					}

					@Override
					public void onEnd(Response<String> response) {
						super.onEnd(response);
						// The reference is cleared after the dismiss so the listener holds no
						// dialog once the request is over.
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter directly. The Bill goes under the key "data", which is the
		// name of the @Extra field that TransactionDetailsActivity reads.
		Bill bill = mTodayTransactionAdapter.getItem(position);

		Intent intent = new Intent();
		// TransactionDetailsActivity_ is the AndroidAnnotations-generated subclass. It is the
		// class that performs the extra and view injection.
		intent.setClass(this, TransactionDetailsActivity_.class);
		intent.putExtra("data", bill);
		startActivity(intent);
	}
}
