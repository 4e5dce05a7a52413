/*
 * Shows one credit card's bank logo, bank name, last four digits and holder, and takes a repayment
 * amount in an edit field whose text watcher keeps at most two decimals and at most seven integer
 * digits. The repay button rejects an empty or zero amount, then opens a reader-type picker with
 * request code 1. That result opens one of three device screens with request code 2. When that
 * returns OK, the amount is checked again and put in a SwipeCardInfo with the card's number and
 * bank name, which goes to the card-slot screen together with the reader type kept in postype.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.activities.BBPOSAudioActivity_;
import com.cyvidor.hongdapay.activities.BBPosDeviceScanActivity_;
import com.cyvidor.hongdapay.activities.PosSelectActivity_;
import com.cyvidor.hongdapay.activities.QPosDeviceScanActivity_;
import com.cyvidor.hongdapay.activities.SlotCardActivity_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.CreditCard;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_credit_card_payments_details)
public class CreditCardPaymentsDetailsFragment extends Fragment {
	@ViewById
	TextView mCreditCardName;
	@ViewById
	TextView mCreditCardDesc;
	@ViewById
	EditText mETRepaymentAmount;
	@ViewById
	ImageView mCreditCardLogo;
	@FragmentArg
	CreditCard data;
	/**
	 * Reader type from the picker result, defaulting to 1; it is kept here so the second result
	 * can pass it on as the "postype" extra.
	 */
	private int postype=1;

	@AfterViews
	public void init() {
		initCreditCardInfo();

		// Tapping the field moves the cursor to the end, so typed characters land after the
		// existing digits where the watcher's trimming expects them.
		mETRepaymentAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mETRepaymentAmount.setSelection(mETRepaymentAmount.length());
			}
		});
		// With long-press off and the action mode refused below, the user can't select, cut or
		// paste text into the amount.
		mETRepaymentAmount.setLongClickable(false);
		// disable text select and copy & paste on menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Returning false from onCreateActionMode stops the selection action mode from
			// starting, so no copy/paste menu appears; the API 11 check guards a callback setter
			// that older platforms lack.
			mETRepaymentAmount
					.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
						}
					});
		}

		mETRepaymentAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// The listener is removed while it edits the Editable, because delete, clear and
				// append would otherwise call afterTextChanged again from inside itself; it is
				// re-added at the end.
				mETRepaymentAmount.removeTextChangedListener(this);
				String temp = edt.toString();
				if (!TextUtils.isEmpty(temp)) {
					if (temp.contains(".")) {
						// 小数点后保留两位
						if (temp.endsWith(".")) {
							// 以小数点结尾，不处理

						} else {
							int posDot = temp.indexOf('.');
							// Example: "12.345" has the dot at index 2, so the fraction "345" has
							// three digits and the last character is removed, giving "12.34".
							if (temp.substring(posDot + 1).length() > 2) {
								edt.delete(edt.length() - 1, edt.length());
							}
						}

					} else {
						// 整数最多保留7位
						if (TextUtils.isEmpty(temp.replaceAll("0", ""))) {
							// 全是零的话，保留一个零
							edt.clear();
							// Any all-zero whole number such as "000" collapses to a single "0".
							edt.append('0');
						} else {
							// A leading zero before other digits is dropped, e.g. "05" becomes
							// "5".
							if (temp.startsWith("0")) {
								// 非法,去掉第一位
								edt.delete(0, 1);
							} else {
								// Example: "12345678" is cut back to its first seven digits,
								// "1234567".
								if (edt.length() > 7) {
									edt.delete(7, edt.length());
								}
							}
						}
					}
				}

				mETRepaymentAmount.addTextChangedListener(this);
			}
		});
	}

	@Click(R.id.mBtnRepayment)
	void onRepaymentClick() {
		String money = mETRepaymentAmount.getText().toString();
		// Only these literal zero spellings are refused; the watcher has already collapsed forms
		// like "000" to "0".
		if (TextUtils.isEmpty(money)) {
			ToastUtils.show(HDPayApplication.instance,
					"还款金额不能为空!");
		} else if (!"0".equals(money) && !"0.0".equals(money)
				&& !"0.00".equals(money) && !"0.".equals(money)
				&& !".".equals(money) && !".0".equals(money) && !".00".equals(money)) {
			Intent intent=new Intent();
			intent.setClass(getActivity(), PosSelectActivity_.class);
			// Request code 1 marks the reader-type picker; its answer arrives in onActivityResult.
			startActivityForResult(intent, 1);
		} else {
			ToastUtils.show(HDPayApplication.instance, "还款金额不能为零!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from either screen are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==1){
				// Types 1, 2 and 3 open the QPos scan, BBPos scan and BBPOS audio screens, all
				// with request code 2; any other value opens nothing.
				postype=data.getIntExtra("type", 1);
				switch (postype) {
				case 1:
					Intent intent1=new Intent();
					intent1.setClass(getActivity(), QPosDeviceScanActivity_.class);
					startActivityForResult(intent1, 2);
					break;
				case 2:
					Intent intent2=new Intent();
					intent2.setClass(getActivity(), BBPosDeviceScanActivity_.class);
					startActivityForResult(intent2, 2);

					break;
				case 3:
					//启动Audio
					Intent intent3=new Intent();
					intent3.setClass(getActivity(), BBPOSAudioActivity_.class);
					startActivityForResult(intent3, 2);

					break;
				}
			}else if(requestCode==2){
				// The amount is checked again with the same rules as the button before it is used
				// for payment.
				String money = mETRepaymentAmount.getText().toString();
				if (TextUtils.isEmpty(money)) {
					ToastUtils.show(HDPayApplication.instance,
							"还款金额不能为空!");
				} else if ("0".equals(money) || "0.0".equals(money)
						|| "0.00".equals(money) || "0.".equals(money)
						|| ".".equals(money) || ".0".equals(money) || ".00".equals(money)) {
					ToastUtils.show(HDPayApplication.instance, "还款金额不能为零!");
				} else {
					// A trailing dot the watcher allowed is removed, e.g. "12." becomes "12".
					if (money.endsWith(".")){
						money = money.substring(0, money.length() - 1);
					}
					SwipeCardInfo info=new SwipeCardInfo();
					info.setMoney(money);
					info.setType(2);
					// this.data is the card passed as a fragment argument; the Intent parameter
					// named data shadows it here.
					info.setPayCard(this.data.getCreditno());
					info.setPayCardBankName(this.data.getBankname());

					Intent intent = new Intent();
					intent.setClass(getActivity(), SlotCardActivity_.class);
					intent.putExtra("postype", postype);
					intent.putExtra("data", info);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Does nothing without a card; the card number needs at least four characters, e.g. a 16-digit
	 * number shows characters 12 to 15.
	 */
	private void initCreditCardInfo() {
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getBankpic(),
					mCreditCardLogo);
			mCreditCardName.setText(data.getBankname());
			mCreditCardDesc.setText(String.format("尾号%s %s", data.getCreditno()
					.substring(data.getCreditno().length() - 4, data
							.getCreditno().length()),
					data.getCardholder()));
			mETRepaymentAmount.setText("");
		}
	}

	/**
	 * Returns the raw field text without the zero or empty checks used above.
	 */
	public String getMoney() {
		return mETRepaymentAmount.getText().toString();
	}
}
