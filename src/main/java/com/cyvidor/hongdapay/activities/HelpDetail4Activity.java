/*
 * Shows a help page: the title bar takes the typeName extra from the caller, and the web view
 * loads a fixed HTML page bundled in the app's assets.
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
public class HelpDetail4Activity extends BaseActivity {

    @ViewById
    NavigationView mTitleView;
    @ViewById
    WebView mWebView;

    @Extra
    String typeName;

    /**
     * Runs once, after the layout's views are bound, so both views are set when it runs.
     */
    @AfterViews
    public void init(){
        mTitleView.setTitleText(typeName);
        mWebView.loadUrl("file:///android_asset/help_user_need_know.html");
    }
}
