/*
 * Notice screen that, after view injection, places the string resource xuzhi into the tishi text
 * view.
 */
package com.cyvidor.hongdapay.activities;

import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_notice)
public class Activity_notice extends BaseActivity {
	@ViewById
	TextView tishi;

	@AfterViews
	public void init() {
		tishi.setText(R.string.xuzhi);
	}
}
