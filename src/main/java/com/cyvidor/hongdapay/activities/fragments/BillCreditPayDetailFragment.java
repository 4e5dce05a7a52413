/*
 * Shows one credit-pay bill handed in as the data fragment argument. init keeps the host activity
 * as ctx, then requests the trading detail using phone, trading number and trading type. The
 * listener shows a progress dialog while the request runs. On success it fills money, status,
 * date, serial, type, terminal, swiped card, credit card number and bank name. A failed result or
 * failed request shows a toast and also finishes the host activity.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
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

@EFragment(R.layout.fragment_bill_credit_detial)
public class BillCreditPayDetailFragment extends Fragment {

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

	@ViewById
	TextView mTVCreditCardNumber;

	@ViewById
	TextView mTVBankName;

	/**
	 * Typed as Activity rather than Context so the failure paths can call finish on it.
	 */
	private Activity ctx;

	@AfterViews
	public void init() {
		ctx = getActivity();

		loadDetails();
	}

	private void loadDetails() {
		Api api = new Api();
		// Sends the stored phone together with the Bill's trading number and type, so the Bill
		// must carry both.
		api.tradingdetail(User.load().getPhone(), data.getTradingno(),
				data.getTradingtype(),
				new HttpListener<String>() {

					// Set in onStart and cleared in onEnd by this same listener instance.
					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						mProgressDialog = ProgressDialog.show(ctx);
						mProgressDialog.setBindRequest(request);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(String t,
							Response<String> response) {
						super.onSuccess(t, response);
						TransactionDetailsResult result = BasicResult.parseResult(t,
								TransactionDetailsResult.class);
						// Only a successful result fills the views. The two extra fields, credit
						// card number and bank name, come from the same response.
						if (result.isSuccessful()) {
							mTVMoney.setText(result.getMoney());
							mTVStatus
									.setText(result.getStatusFriendly());
							mTradingTime.setText(result.getTradingdate());
							mTVDocumentNumber.setText(result.getSerial());
							mTVTransactionType.setText(result
									.getTradingtype());
							mTVTerminalNumber.setText(result.getPosno());
							mTVSwipeCardNo.setText(result.getCardno());
							mTVCreditCardNumber.setText(result.getCreditcardno());
							mTVBankName.setText(result.getBankname());
						} else {
							ToastUtils.show(ctx,
									result.getResultReason());
							// Finishing the host closes the whole screen, not just this fragment,
							// so a bill whose details fail to load leaves no half-filled page.
							ctx.finish();
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> response) {
						super.onFailure(e, response);
						ToastUtils.show(ctx,
								"请求失败!请检查网络是否正常~");
						// A network failure takes the same exit as a failed result: a toast, then
						// the host activity finishes.
						ctx.finish();
					}

					@Override
					public void onEnd(Response<String> response) {
						super.onEnd(response);
						// The dialog is dismissed here rather than in the success and failure
						// branches, so one place covers both outcomes.
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
	}
}
