package com.cyvidor.hongdapay.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.AccountInfoResult;
import com.cyvidor.hongdapay.models.Result.AccountbalanceResult;
import com.cyvidor.hongdapay.models.Result.WithdrawalResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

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
        new Api().accountbalance(User.load().getPhone(), new Listener() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                AccountbalanceResult result = BasicResult.parseResult(s, AccountbalanceResult.class);
                if (result.isSuccessful()) {
                    mTVAccountAllBalance.setText(result.getMoney());
                    mTVMoneyCanBeRollOuted.setText(result.getMoney());
                } else {
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        // Opens the withdrawal record list through the generated intent builder of the underscore
        // class.
        RecordOfWithdrawDepositActivity_.intent(this).start();
    }


    public void onmSelectTypeOfWithdrawDepositClick(View v) {
        final String[] types = {getString(R.string.withdraw_deposit_normal),
                getString(R.string.withdraw_deposit_quickly)};
        new AlertDialog.Builder(this).setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                type = which;
                mTVTypeOfWithdrawDeposit.setText(types[which]);
            }
        }).show();
    }

    /**
     * The money goes to the settlement card, so this shows that card.
     */
    public void onSelectBankCardClick(View v) {
        new Api().accountinfo(new Listener() {
            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                AccountInfoResult result = BasicResult.parseResult(s, AccountInfoResult.class);
                if (result.isSuccessful()) {
                    mTVBankName.setText(result.getHeadname());
                    mTVBankCardDesc.setText(result.getAccountnum());
                } else {
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
            }
        });
    }

    public void onRollOutClick(View v) {
        new Api().withdrawal(User.load().getPhone(), mETMoneyWillBePollOuted.getText().toString(),
                String.valueOf(type), new Listener() {
                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        super.onSuccess(s, response);
                        WithdrawalResult result = BasicResult.parseResult(s, WithdrawalResult.class);
                        if (result.isSuccessful()) {
                            mTVPoundage.setText(result.getFee());
                            mTVAccountAllBalance.setText(result.getBalance());
                            mTVMoneyCanBeRollOuted.setText(result.getBalance());
                            ToastUtils.show(getApplicationContext(), "提现成功");
                        } else {
                            ToastUtils.show(getApplicationContext(), result.getResultReason());
                        }
                    }
                });
    }

    /**
     * The progress dialog and the network failure toast every request of this screen shares.
     */
    private abstract class Listener extends HttpListener<String> {
        private ProgressDialog mProgressDialog;

        @Override
        public void onStart(AbstractRequest<String> request) {
            super.onStart(request);
            mProgressDialog = ProgressDialog.show(getCurrentContext());
            mProgressDialog.setBindRequest(request);
        }

        @Override
        public void onFailure(HttpException e, Response<String> response) {
            super.onFailure(e, response);
            ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
        }

        @Override
        public void onEnd(Response<String> response) {
            super.onEnd(response);
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
