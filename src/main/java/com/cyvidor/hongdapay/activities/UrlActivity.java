/*
 * Shows a web page in a WebView under a title. Both come from the titleName and url intent extras
 * and are applied once the views are bound.
 */
package com.cyvidor.hongdapay.activities;

import android.webkit.WebView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.widgets.NavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help_details)
public class UrlActivity extends BaseActivity {

	@ViewById
	NavigationView mTitleView;

	@ViewById
	WebView mWebView;

	@Extra
	String titleName;

	@Extra
	String url;

	@AfterViews
	public void init() {
		mTitleView.setTitleText(titleName);
		mWebView.loadUrl(url);
	}
}
