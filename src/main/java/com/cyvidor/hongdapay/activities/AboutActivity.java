/*
 * Shows the about screen, whose entire content comes from its layout.
 */
package com.cyvidor.hongdapay.activities;

import android.app.Activity;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_about)
public class AboutActivity extends Activity {

}
