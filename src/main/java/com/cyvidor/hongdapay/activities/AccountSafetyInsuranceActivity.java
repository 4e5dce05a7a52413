/*
 * Screen for account safety insurance, built from its layout, with four injected text views and
 * three click handlers that each take a View.
 */
package com.cyvidor.hongdapay.activities;

import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_safety_insurance)
public class AccountSafetyInsuranceActivity extends BaseActivity {

	@ViewById
	TextView mTVSafeguardTime;
	@ViewById
	TextView mTVPayCount;
	@ViewById
	TextView mTVPayDesc;
	@ViewById
	TextView mTVMoneyNeedPay;

	public void onInsureClauseClick(View v) {

	}

	public void onPayMoneyClick(View v) {

	}

	public void onInsureAtOnceClick(View v) {

	}
}
