/*
 * Login screen. On open it clears the stored user and the POS key data and prefills the account
 * field. If the login/registration chooser is not tracked, it also finishes the activities below
 * it. A submit from the right title button or from the password field's editor action checks both
 * fields and calls Api.login. If the result is successful, it stores the returned user with the
 * typed phone, remembers that phone, opens the main screen and closes. A progress dialog bound to
 * the request lasts from onStart to onEnd.
 */
package com.cyvidor.hongdapay.activities;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.common.PosKeyUtil;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById
    EditText mETAccount, mETPassword;
    @ViewById
    ImageView mIVHeader;

    /**
     * Optional phone from the caller; when it is empty, init falls back to the phone saved by the
     * last successful login.
     */
    @Extra
    String phone;

    @AfterViews
    public void init() {

        // finishActivitiesBelow runs only when no LoginRegistrationActivity is tracked; when the
        // chooser is tracked, the stack below is left as it is.
        if (ActivityManager.getInstance().getActivity(LoginRegistrationActivity.class) == null) {
            ActivityManager.getInstance().finishActivitiesBelow(this, false);
        }

        // Opening this screen drops the stored user; a user is saved again only in the success
        // branch of onRightClick.
        User.clear();
        mIVHeader.setImageResource(R.mipmap.ic_launcher);
        // Any editor action on the password field, such as the keyboard's done key, submits the
        // form; returning false keeps the default handling.
        mETPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onRightClick(null);
                return false;
            }
        });

        if (TextUtils.isEmpty(phone)) {
            phone = read("phone");
        }
        mETAccount.setText(phone);

        // POS key data is also cleared each time the login screen opens, along with the stored
        // user.
        PosKeyUtil.clear(getApplication());
    }

    public void onEyeClick(View v) {
        // Alternates between the masked and the visible password. Any other type, including the
        // layout's initial type, switches to the visible password first.
        if (mETPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mETPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mETPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Keeps the cursor at the end of the text after the input type changes.
        mETPassword.setSelection(mETPassword.length());
    }

    @Override
    public void onRightClick(View v) {
        // Final because the listener reads it later, both to set the user's phone and to save it
        // as the last used phone.
        final String account = mETAccount.getText().toString();
        // Checks run in order: an empty account is reported first, and the password is read only
        // when an account is present.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(getApplicationContext(), "请输入账号!");
        } else {
            String password = mETPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getApplicationContext(), "请输入密码!");
            } else {
                Api api = new Api();
                api.login(account, password, new HttpListener<String>() {
                    private ProgressDialog mProgressDialog;

                    @Override
                    public void onStart(AbstractRequest<String> request) {
                        super.onStart(request);
                        // The dialog is created when the request starts and bound to it; onEnd
                        // dismisses it and drops the reference.
                        mProgressDialog = ProgressDialog.show(getCurrentContext());
                        mProgressDialog.setBindRequest(request);
                    }

                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        super.onSuccess(s, response);
                        // A response that arrives can still be a rejected login; the parsed status
                        // decides, and a rejection shows the server's reason as a toast.
                        BasicResult result = BasicResult.parseResult(s);
                        if (result.isSuccessful()) {
                            // The user is parsed from the same full response body; its phone comes
                            // from the typed account, which InitActivity's routing later requires
                            // to be non-empty.
                            User user = JSONObject.parseObject(s, User.class);
                            user.setPhone(account);
                            user.save();

                            // Stored under "phone", the key init reads to prefill the account
                            // field next time.
                            save("phone", account);

                            MainActivity_.intent(LoginActivity.this).start();
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), result.getResultReason());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        super.onFailure(e, response);
                        // Reached when the request itself fails, as opposed to a login the server
                        // rejected.
                        ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
                    }

                    @Override
                    public void onEnd(Response<String> response) {
                        super.onEnd(response);
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                });
            }
        }
    }

    public void onRegistrationClick(View v) {
        // Opened for a result with request code 1, unlike the password-reset screen, which is
        // started plainly.
        RegistrationActivity_.intent(this).startForResult(1);
    }

    public void onForgetPwdClick(View v) {
        ResetLoginPwdActivity_.intent(this).start();
    }
}
