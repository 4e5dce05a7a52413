/*
 * Offers two ways to recover a login password: the SMS verification flow, or the dialer opened
 * with the service hotline.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_reset_login_password)
public class ResetLoginPwdActivity extends BaseActivity {

    @AfterViews
    public void init() {

    }

    public void onSmsVerifyClick(View v) {
        ResetLoginPwdSMSVerifyStep1Activity_.intent(this).start();
    }

    public void onCallTheCustomerServiceClick(View v) {
        // The resource string is parsed as a URI. ACTION_DIAL only fills in the dialer, and the
        // user still places the call.
        Uri uri = Uri.parse(getString(R.string.service_hot_line_number));
        Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }
}
