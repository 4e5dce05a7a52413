/*
 * Displays the service agreement, a static HTML page bundled in the app's assets, in a WebView
 * once views are bound.
 */
package com.cyvidor.hongdapay.activities;

import android.webkit.WebView;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_service_protocol)
public class ServiceProtocolActivity extends BaseActivity {

	@ViewById
	WebView mWebView;

	@AfterViews
	public void init() {
		mWebView.loadUrl("file:///android_asset/service_protocol.html");
	}
}
