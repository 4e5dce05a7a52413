package com.cyvidor.hongdapay.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * View fields are bound by id to their field names. The layout's controls have no data or actions
 * attached in init.
 */
@EActivity(R.layout.activity_withdraw_deposit)
public class WithdrawDepositActivity extends BaseActivity {

    @ViewById
    TextView mTVTypeOfWithdrawDeposit;

    @ViewById
    TextView mTVBankName;

    @ViewById
    EditText mETMoneyWillBePollOuted;

    @ViewById
    TextView mTVPoundage;

    @ViewById
    TextView mTVAccountAllBalance;

    @ViewById
    TextView mTVMoneyCanBeRollOuted;

    @ViewById
    TextView mTVBankCardDesc;

    @ViewById
    ImageView mIVBankLogo;

    @AfterViews
    public void init() {

    }

    @Override
    public void onRightClick(View v) {
        // Opens the withdrawal record list through the generated intent builder of the underscore
        // class.
        RecordOfWithdrawDepositActivity_.intent(this).start();
    }


    public void onmSelectTypeOfWithdrawDepositClick(View v) {
    }

    public void onSelectBankCardClick(View v) {

    }

    public void onRollOutClick(View v) {

    }
}
