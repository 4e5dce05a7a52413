/*
 * Shows the user's bank account details. Once the views are injected, init sends one accountinfo
 * request. The listener shows a progress dialog tied to the request, parses the reply into
 * AccountInfoResult, and then either fills the five text views through bindData or toasts the
 * server's reason. A network failure gets a fixed toast, and onEnd dismisses the dialog in every
 * case.
 */
package com.cyvidor.hongdapay.activities;

import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.AccountInfoResult;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_info)
public class AccountInfoActivity extends BaseActivity {
	@ViewById
	TextView mETBank;
	@ViewById
	TextView mETBankNum;
	@ViewById
	TextView mETBankCardId;
	@ViewById
	TextView mETBankAccountName;
	@ViewById
	TextView mETBranch;

	@AfterViews
	public void init() {

		Api api = new Api();
		api.accountinfo(new HttpListener<String>() {

			private ProgressDialog mProgressDialog;

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				mProgressDialog = ProgressDialog
						.show(getCurrentContext());
				mProgressDialog.setBindRequest(request);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(String t,
					Response<String> response) {
				super.onSuccess(t, response);
				AccountInfoResult result = BasicResult.parseResult(t,
						AccountInfoResult.class);
				// A rejection at the server level still arrives through onSuccess; the parsed flag
				// decides between binding and toasting the reason.
				if (result.isSuccessful()) {
					bindData(result);
				} else {
					ToastUtils.show(getApplicationContext(),
							result.getResultReason());
				}
			}

			@Override
			public void onFailure(HttpException e,
					Response<String> response) {
				super.onFailure(e, response);

				ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");

			}

			@Override
			public void onEnd(Response<String> response) {
				super.onEnd(response);
				// Relies on onStart having created the dialog; the field is cleared afterwards.
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		});
	}

	/**
	 * The mapping does not follow the view names one to one: mETBankCardId shows the account
	 * number and mETBank shows the head bank name.
	 */
	private void bindData(AccountInfoResult result) {
		mETBankAccountName.setText(result.getAccountname());
		mETBankCardId.setText(result.getAccountnum());
		mETBank.setText(result.getHeadname());
		mETBranch.setText(result.getBranchname());
		mETBankNum.setText(result.getBanknum());
	}
}
