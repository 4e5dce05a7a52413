/*
 * Drives a withdrawal form. On open it fetches the account balance for the stored phone and shows
 * it as both total and withdrawable amount. A dialog picks the withdrawal type, one button fetches
 * the settlement card, and the roll-out button sends amount, type and phone. Every request here
 * goes through a MyHttpListener bound to this activity that overrides only onSuccess. The type
 * field carries the dialog's choice to the withdrawal call.
 */
package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Result.AccountInfoResult;
import com.cyvidor.hongdapay.models.Result.AccountbalanceResult;
import com.cyvidor.hongdapay.models.Result.WithdrawalResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.nets.MyHttpListener;
import com.cyvidor.hongdapay.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * View fields are bound by id to their field names. init shows the wallet balance; the handlers
 * choose the type, show the settlement card and send the withdrawal.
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

    /**
     * 0 normal, 1 quick, as WithdrawDepositRecord reads the type.
     */
    private int type;

    @AfterViews
    public void init() {
        // Both balance views get the same money value, so the withdrawable amount shown equals the
        // full balance.
        new Api().accountbalance(User.load().getPhone(), new MyHttpListener(this) {
            @Override
            public void onSuccess(String s) {
                AccountbalanceResult result = BasicResult.parseResult(s, AccountbalanceResult.class);
                mTVAccountAllBalance.setText(result.getMoney());
                mTVMoneyCanBeRollOuted.setText(result.getMoney());
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        // The right-hand action opens the generated withdrawal-record activity.
        RecordOfWithdrawDepositActivity_.intent(this).start();
    }


    public void onmSelectTypeOfWithdrawDepositClick(View v) {
        // The array order fixes the type values: index 0 is the normal label and index 1 the quick
        // label.
        final String[] types = {getString(R.string.withdraw_deposit_normal),
                getString(R.string.withdraw_deposit_quickly)};
        new AlertDialog.Builder(this).setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, so type becomes 0 or 1. Until a row is tapped,
                // type keeps the int default 0, the normal type.
                type = which;
                mTVTypeOfWithdrawDeposit.setText(types[which]);
            }
        }).show();
    }

    /**
     * The money goes to the settlement card, so this shows that card.
     */
    public void onSelectBankCardClick(View v) {
        // Unlike the balance and withdrawal calls, this request passes no phone number.
        new Api().accountinfo(new MyHttpListener(this) {
            @Override
            public void onSuccess(String s) {
                AccountInfoResult result = BasicResult.parseResult(s, AccountInfoResult.class);
                mTVBankName.setText(result.getHeadname());
                mTVBankCardDesc.setText(result.getAccountnum());
            }
        });
    }

    public void onRollOutClick(View v) {
        // The amount is sent as the raw text of the input. The type is sent as its decimal string,
        // so type 1 goes out as "1".
        new Api().withdrawal(User.load().getPhone(), mETMoneyWillBePollOuted.getText().toString(),
                String.valueOf(type), new MyHttpListener(this) {
                    @Override
                    public void onSuccess(String s) {
                        WithdrawalResult result = BasicResult.parseResult(s, WithdrawalResult.class);
                        // The response carries the fee and the new balance. As in init, the
                        // balance updates both the total view and the withdrawable view.
                        mTVPoundage.setText(result.getFee());
                        mTVAccountAllBalance.setText(result.getBalance());
                        mTVMoneyCanBeRollOuted.setText(result.getBalance());
                        ToastUtils.show(getApplicationContext(), "提现成功");
                    }
                });
    }
}
