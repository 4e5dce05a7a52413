/*
 * Checks, by SMS code, control of the phone number before the password reset continues. When a
 * saved user with a phone exists, that number is used and shown only in a hint. Otherwise the
 * phone input is shown, and each request reads and validates it. Sending a code starts a
 * once-per-second countdown on a main-looper handler. A successful code check opens step 2 with
 * the phone number and leaves this screen on the back stack.
 */
package com.cyvidor.hongdapay.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.StringUtils;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_login_password_step1)
public class ResetLoginPwdSMSVerifyStep1Activity extends BaseActivity {

    @ViewById
    EditText mETVerifyCode;
    @ViewById
    TextView mBtnSendVerifyCode;
    @ViewById
    TextView mTVHintSmsVerify;
    @ViewById
    View mPhoneContainer;
    @ViewById
    EditText mETPhone;

    private ProgressDialog mProgressDialog;
    /**
     * Countdown seconds. Each tick decrements it, and it resets to 60 when it reaches zero.
     */
    private int time = 60;

    @AfterViews
    public void init() {
        mProgressDialog = new ProgressDialog(this);
        // The saved user's phone decides the layout: either the hint with the number filled in and
        // the input hidden, or the input visible and the hint hidden.
        if (User.load() != null && !TextUtils.isEmpty(User.load().getPhone())) {
            mTVHintSmsVerify.setText(getString(R.string.hint_reset_login_pwd_step1, User.load().getPhone()));
            mTVHintSmsVerify.setVisibility(View.VISIBLE);
            mPhoneContainer.setVisibility(View.GONE);
        } else {
            mTVHintSmsVerify.setVisibility(View.GONE);
            mPhoneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every send, first or repeated, goes through sendVerifyCode.
     */
    public void onSendVerifyCodeAgainClick(View view) {
        sendVerifyCode();
    }

    public void onNextStepClick(View view) {
        final String verifyCode = mETVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(this, "请输入收到的验证码~");
        } else {
            checkVerifyCode(verifyCode);
        }
    }

    /**
     * Starting from 60, the first tick shows "59s" right away. After 59 ticks, about 59 seconds,
     * time reaches 0, the button is re-enabled with the resend text, and time goes back to 60.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time -= 1;
            if (time == 0) {
                mBtnSendVerifyCode.setEnabled(true);
                mBtnSendVerifyCode.setText(R.string.get_verify_code_again);
                time = 60;
            } else {
                mBtnSendVerifyCode.setText(String.format("%ds", time));
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so none reach the views after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void sendVerifyCode() {
        final String phone;
        // A stored phone skips all input checks. Only a typed number is checked for being empty
        // and well formed, and a failure returns before any request is made.
        if (User.load() != null && !TextUtils.isEmpty(User.load().getPhone())) {
            phone = User.load().getPhone();
        } else {
            phone = mETPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(this, "电话号码不能为空~");
                return;
            }

            if (!StringUtils.isPhone(phone)) {
                ToastUtils.show(this, "电话号码输入有误~");
                return;
            }
        }
        Api api = new Api();
        // The reset flow passes "1" as the second argument, where registration passes "0".
        api.getCode(phone, "1", new HttpListener<String>() {

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog.show();
                mProgressDialog.setBindRequest(request);
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                BasicResult result = JSONObject.parseObject(s, BasicResult.class);
                if (result.isSuccessful()) {
                    ToastUtils.show(getApplicationContext(), "验证码已成功发送，请注意查收!");
                    // The countdown starts only after the server accepts the send. A rejection
                    // shows the server's reason and leaves the button enabled.
                    mBtnSendVerifyCode.setEnabled(false);
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(getApplicationContext(), "验证码发送失败!");
            }

            @Override
            public void onEnd(Response<String> response) {
                super.onEnd(response);
                // Dismissed here so the dialog closes after both success and failure.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Resolves the phone the same way sendVerifyCode does. The code is therefore checked against
     * the number it was sent to, as long as the stored user and the field have not changed in
     * between.
     */
    public void checkVerifyCode(final String verifyCode) {
        final String phone;
        if (User.load() != null && !TextUtils.isEmpty(User.load().getPhone())) {
            phone = User.load().getPhone();
        } else {
            phone = mETPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(this, "电话号码不能为空~");
                return;
            }

            if (!StringUtils.isPhone(phone)) {
                ToastUtils.show(this, "电话号码输入有误~");
                return;
            }
        }

        Api api = new Api();
        api.verifycode(phone, verifyCode, new HttpListener<String>() {

            @Override
            public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog.show();
                mProgressDialog.setBindRequest(request);
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                BasicResult result = JSONObject.parseObject(s, BasicResult.class);
                if (result.isSuccessful()) {
                    // The verified phone is handed to step 2. This activity is not finished, so
                    // Back returns to it.
                    ResetLoginPwdSMSVerifyStep2Activity_.intent(getCurrentContext()).phone(phone).start();
                } else {
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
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
            }
        });
    }
}
