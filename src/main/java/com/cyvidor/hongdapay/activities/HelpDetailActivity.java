/*
 * Help detail screen that only sets its title, which it reads directly from the launching intent's
 * "TypeName" string extra rather than from an injected field.
 */
package com.cyvidor.hongdapay.activities;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.widgets.NavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help_detail)
public class HelpDetailActivity extends BaseActivity {

    @ViewById
    NavigationView mTitleView;

    @AfterViews
    public void init(){
        mTitleView.setTitleText(getIntent().getStringExtra("TypeName"));
    }
}
