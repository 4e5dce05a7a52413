/*
 * Displays its layout only; the after-views init hook does nothing.
 */
package com.cyvidor.hongdapay.activities;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_gnjf)
public class GNJFActivity extends BaseActivity {


    @AfterViews
    public void init() {

    }
}
