/*
 * Form for adding a credit card. The user picks the issuing bank in BankSelectActivity, which
 * returns it under request code 1 into bank, enters the card number and holder name, and can
 * switch on a repayment reminder with a day from 1 to 28. onAddCreditCardClick checks the input
 * and then sends bindingcredit with the logged-in user's phone. On success it toasts, returns
 * RESULT_OK and finishes.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.BankLogo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.togglebutton.ToggleButton;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_credit_card)
public class AddCreditCardActivity extends BaseActivity implements
		ToggleButton.OnToggleChanged {

	@ViewById
	EditText mETBankCardId;

	@ViewById
	TextView mTVCompanyAddress;

	@ViewById
	EditText mETNameBankCardBelongTo;

	@ViewById
	ToggleButton mTBtnRemindForRepayment;

	@ViewById
	View mBtnRemindDay;

	@ViewById
	TextView mTVRemindDay;

	/**
	 * Starts at 1 and is only changed from the day dialog as index + 1, so it stays between 1 and
	 * 28.
	 */
	private int mRemindDay = 1;

	/**
	 * Null until a bank selection returns; submitting is refused while it is null.
	 */
	private BankLogo bank;

	@AfterViews
	public void init() {
		// The reminder day row is shown or hidden from onToggle, so it follows the switch state.
		mTBtnRemindForRepayment.setOnToggleChanged(this);
	}

	@Click(R.id.btn_remind_for_repayment)
	public void onRemindClick() {

		mTBtnRemindForRepayment.toggle();

	}

	@Override
	public void onToggle(ToggleButton mToggleButton, boolean on) {
		if (on) {
			mBtnRemindDay.setVisibility(View.VISIBLE);
		} else {
			mBtnRemindDay.setVisibility(View.GONE);
		}
	}

	@Click(R.id.btn_remind_day)
	public void onRemindDayClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 28 caps the choices at days that every month has, February included.
		String[] days = new String[28];
		for (int i = 0; i < days.length; i++) {
			days[i] = String.format("每月%d日", i + 1);
		}

		builder.setItems(days, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list index is zero-based: tapping the first item (which 0) stores 1, and the
				// last (which 27) stores 28.
				mRemindDay = which + 1;
				mTVRemindDay.setText(String.format("每月%d日", which + 1));
			}
		});

		builder.show();
	}

	/**
	 * Checks run in order: empty number, no bank, length outside 14 to 16, empty name. The first
	 * failure toasts and returns without sending anything, so a 13-character number is rejected
	 * and a 16-character one passes. Length counts characters, not just digits.
	 */
	public void onAddCreditCardClick(View v) {

		final String cardNumber = mETBankCardId.getText().toString();

		if (TextUtils.isEmpty(cardNumber)) {
			ToastUtils.show(this, "卡号不能为空~");
			return;
		}
		
		if(bank == null){
			ToastUtils.show(this, "请选择发卡银行~");
			return;
		}

		if (cardNumber.length() < 14 || cardNumber.length() > 16) {
			ToastUtils.show(this, "请输入14-16位卡号~");
			return;
		}

		final String name = mETNameBankCardBelongTo.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(this, "持卡人姓名不能为空~");
			return;
		}

		Api api = new Api();
		// Argument order: phone, card number, bank name, reminder day as text, holder name, phone
		// again, reminder flag ("0" when on, "1" when off), then the bank's picno.
		api.bindingcredit(User.load().getPhone(), cardNumber,
				bank.getBankname(),
				String.valueOf(mRemindDay), name, User.load()
						.getPhone(), mTBtnRemindForRepayment.isToggleOn() ? "0"
						: "1", bank.getPicno(), new HttpListener<String>() {

					private ProgressDialog mProgressDialog;

					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						mProgressDialog = ProgressDialog
								.show(getCurrentContext());
						mProgressDialog.setBindRequest(request);
					}

					@Override
					public void onSuccess(String t,
							Response<String> response) {
						super.onSuccess(t, response);

						BasicResult result = BasicResult.parseResult(t);
						if (result.isSuccessful()) {


							ToastUtils.show(getApplicationContext(),
									"信用卡添加成功!");

							Intent data = new Intent();

							// The intent carries no extras; the caller only learns that a card was
							// added.
							setResult(RESULT_OK, data);
							finish();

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
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
	}

	public void onSelectBankClick(View v) {
		// Request code 1 must match the check in onActivityResult.
		BankSelectActivity_.intent(this).startForResult(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Read only when the selection ended with RESULT_OK, so a cancelled pick keeps the
			// previous bank.
			bank = data.getParcelableExtra("data");
			mTVCompanyAddress.setText(bank.getBankname());
		}
	}
}
