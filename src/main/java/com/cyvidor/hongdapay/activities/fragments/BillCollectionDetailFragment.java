/*
 * Shows the details of one collection bill passed in as the data fragment argument. init keeps the
 * host activity as ctx, then requests the trading detail using the phone, trading number and
 * trading type. The listener shows a progress dialog from start to end. On success it copies
 * money, friendly status, date, serial, type, terminal number and card number into the views. A
 * failed result or failed request only shows a toast and leaves the screen open.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.Result.TransactionDetailsResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 收款
 */
@EFragment(R.layout.fragment_bill_collection_detial)
public class BillCollectionDetailFragment extends Fragment {

	@FragmentArg
	Bill data;

	@ViewById
	TextView mTVMoney;

	@ViewById
	TextView mTVStatus;

	@ViewById
	TextView mTradingTime;

	@ViewById
	TextView mTVDocumentNumber;

	@ViewById
	TextView mTVTransactionType;

	@ViewById
	TextView mTVTerminalNumber;

	@ViewById
	TextView mTVSwipeCardNo;

	private Context ctx;

	@AfterViews
	public void init() {
		// ctx is captured after the views are bound, so the later callbacks can build the dialog
		// and toasts from it.
		ctx = getActivity();

		loadDetails();
	}

	private void loadDetails() {
		Api api = new Api();
		// The Bill must carry its trading number and type. Both are sent along with the stored
		// user's phone.
		api.tradingdetail(User.load().getPhone(), data.getTradingno(),
				data.getTradingtype(),
				new HttpListener<String>() {

					// Created in onStart and cleared in onEnd by the same listener instance.
					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						mProgressDialog = ProgressDialog
								.show(ctx);
						mProgressDialog.setBindRequest(request);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(String t, Response<String> response) {
						super.onSuccess(t, response);
						TransactionDetailsResult result = BasicResult.parseResult(t,
								TransactionDetailsResult.class);
						// The views are written only when the parsed result reports success.
						// Otherwise the server's reason is toasted.
						if (result.isSuccessful()) {
							mTVMoney.setText(result.getMoney());
							mTVStatus.setText(result.getStatusFriendly());
							mTradingTime.setText(result.getTradingdate());
							mTVDocumentNumber.setText(result.getSerial());
							// The type shown comes from the response, not from the Bill that was
							// passed in.
							mTVTransactionType.setText(result.getTradingtype());
							mTVTerminalNumber.setText(result.getPosno());
							mTVSwipeCardNo.setText(result.getCardno());
						} else {
							ToastUtils.show(ctx,
									result.getResultReason());
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> response) {
						super.onFailure(e, response);
						ToastUtils.show(ctx,
								"请求失败!请检查网络是否正常~");
					}

					@Override
					public void onEnd(Response<String> response) {
						super.onEnd(response);
						// The dialog is closed here rather than in each outcome branch, so one
						// place covers success and failure.
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
	}
}
