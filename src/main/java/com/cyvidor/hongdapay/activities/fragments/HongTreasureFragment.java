/*
 * Shows the account screen: the root view is inflated once and reused, and the tab icon and text
 * are drawn as selected. After views are injected, the balance is requested with the stored user's
 * phone number. A progress dialog is shown for the life of the request. On success the balance
 * text is set; otherwise the server's reason, or a network error message, is shown as a toast.
 * Some clicks open the withdraw or bill history screens and one shows a toast.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.activities.BillHistoryActivity_;
import com.cyvidor.hongdapay.activities.WithdrawDepositActivity_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.AccountbalanceResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HongTreasureFragment extends Fragment {
	private View root;
	private Context ctx;
	@ViewById
	TextView mBankCardCount;
	@ViewById
	TextView mTVAccountMoney;
	@ViewById
	TextView mTVYesterdayIncome;
	@ViewById
	TextView mTVMoneyToBankCard;
	@ViewById
	View mInsureEnsure;
	@ViewById
	TextView mTVCreditIntegration;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			// The context is kept on first creation for the progress dialog and the failure toast
			// in the request callbacks.
			ctx = getActivity();
			root = inflater.inflate(R.layout.fragment_hong_treasure, container,
					false);

			ImageView mTab3Icon = (ImageView) root.findViewById(R.id.mTab3Icon);
			mTab3Icon.setImageResource(R.mipmap.ic_tab4_selected);
			TextView mTab3Text = (TextView) root.findViewById(R.id.mTab3Text);
			mTab3Text.setTextColor(getResources().getColor(
					R.color.tangerine_pressed));
		} else {
			// A reused view is detached from its old parent before being returned, since a view
			// can have only one parent.
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	@Click(R.id.mTab0LL)
	void onBankClick() {
	}

	@Click(R.id.mTVMoneyToBankCard)
	void onMoneyToBankCardClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WithdrawDepositActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.mTab6LL)
	void onYesterdayIncomeClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BillHistoryActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.mTab7LL)
	void onIWantToInsureClick() {
		ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
	}

	@Click(R.id.mTVCreditIntegration)
	void onCreditIntegration() {
	}

	@AfterViews
	void loadData() {
		// Each call sends a new balance request.
		Api api = new Api();
		api.accountbalance(User.load().getPhone(),
				new HttpListener<String>() {
					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						// The dialog opens when the request starts and is kept in a field of the
						// listener so onEnd can close it.
						mProgressDialog = ProgressDialog.show(ctx);
						mProgressDialog.setBindRequest(request);
					}

					@Override
					public void onSuccess(String s, Response<String> response) {
						super.onSuccess(s, response);
						AccountbalanceResult result = BasicResult.parseResult(
								s, AccountbalanceResult.class);
						// On success the balance from the server is shown as given; on failure the
						// server's reason is shown instead.
						if (result.isSuccessful()) {
							mTVAccountMoney.setText(result.getMoney());
						} else {
							ToastUtils.show(HDPayApplication.instance, result.getResultReason());
						}
					}

					@Override
					public void onFailure(HttpException e,
							Response<String> response) {
						super.onFailure(e, response);
						ToastUtils.show(ctx, "请求失败!请检查网络是否正常~");
					}

					@Override
					public void onEnd(Response<String> response) {
						super.onEnd(response);
						// Closes the dialog opened in onStart and drops the reference.
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
	}
}
