/*
 * Shows one settlement record's details. The record passed in as the "data" extra supplies a
 * trading number, which is sent to the server, and a successful reply fills the text views. A
 * progress dialog bound to the request covers the whole call and is closed in onEnd. On a rejected
 * or failed request only a toast appears, and the screen stays open with its fields unfilled.
 */
package com.cyvidor.hongdapay.activities;

import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.QSRecord;
import com.cyvidor.hongdapay.models.Result.QSRecordDetailResult;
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
 * 清算记录详情
 */
@EActivity(R.layout.activity_qs_record_detial)
public class QSRecordDetailActivity extends BaseActivity {

	/**
	 * Must be supplied by the caller: loadData reads its trading number as soon as the views are
	 * ready.
	 */
	@Extra
	QSRecord data;
	@ViewById
	TextView mTVMoney;
	@ViewById
	TextView mTVTransactionType;
	@ViewById
	TextView mTVDocumentNumber;
	@ViewById
	TextView mTVTerminalNumber;
	@ViewById
	TextView mTVSwipeCardNo;
	@ViewById
	TextView mTradingTime;
	@ViewById
	TextView mTVStatus;

	@AfterViews
	public void init() {
		loadData();
	}

	private void loadData() {

		Api api = new Api();
		api.liquidationdetail(data.getTradingno(),
				new HttpListener<String>() {
					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						mProgressDialog = ProgressDialog
								.show(getCurrentContext());
						mProgressDialog.setBindRequest(request);
					}

					@Override
					public void onSuccess(String t, Response<String> response) {
						super.onSuccess(t, response);
						QSRecordDetailResult result = BasicResult.parseResult(t,
								QSRecordDetailResult.class);
						if (result.isSuccessful()) {
							// Views are filled only from a successful reply; the passed-in record
							// is used for nothing but its trading number.
							initData(result);
						} else {
							ToastUtils.show(getApplicationContext(),
									result.getResultReason());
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
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

				});

	}

	private void initData(QSRecordDetailResult result) {
		mTVMoney.setText(result.getMoney());
		// The type label is a fixed string resource rather than a field of the reply.
		mTVTransactionType.setText(R.string.qs);
		mTVDocumentNumber.setText(result.getSerial());
		mTVTerminalNumber.setText(result.getPosno());
		mTVSwipeCardNo.setText(result.getCardno());
		mTradingTime.setText(result.getTradingdate());
		mTVStatus.setText(result.getStatusFriendly());
	}

}
