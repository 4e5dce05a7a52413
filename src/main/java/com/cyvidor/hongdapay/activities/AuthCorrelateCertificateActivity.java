/*
 * Screen for certificate images, with four injected image views: two for an ID card and two for a
 * bank card. It sets its own layout in onCreate instead of through the @EActivity value.
 */
package com.cyvidor.hongdapay.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AuthCorrelateCertificateActivity extends BaseActivity {

	@ViewById
	ImageView mIDCardImage1;
	@ViewById
	ImageView mIDCardImage2;
	@ViewById
	ImageView mBankCardImage1;
	@ViewById
	ImageView mBankCardImage2;

	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_auth_correlate_certificate);
	}

}
