/*
 * Final step of resetting the login password: the phone number arrives as an extra, the user types
 * a new password, and a tap on save sends both to the server through Api.resetpwd. The listener
 * shows a progress dialog while the request runs, reports the server's verdict or a network
 * failure as a toast, and opens the login screen on success.
 */
package com.cyvidor.hongdapay.activities;

import android.view.View;
import android.widget.EditText;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_login_password_step2)
public class ResetLoginPwdSMSVerifyStep2Activity extends BaseActivity {

	/**
	 * 电话号码
	 */
	@Extra
	String phone;

	/**
	 * 重设密码
	 */
	@ViewById
	EditText mETNewPassword;

	/**
	 * Created on the first request and kept on the activity, so repeated taps reuse the same
	 * dialog.
	 */
	private ProgressDialog mProgressDialog;

	public void onSaveClick(View v) {

		String newPassword = mETNewPassword.getText().toString();

		// Only length is checked: a five-character entry is rejected, six characters pass.
		if (newPassword.length() < 6) {
			ToastUtils.show(this, "你输入的密码还不够6位哦~");
			return;
		}

		Api api = new Api();
		api.resetpwd(phone, newPassword, "0", new HttpListener<String>() {

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				if (mProgressDialog == null)
					mProgressDialog = new ProgressDialog(getCurrentContext());
				mProgressDialog.show();
				mProgressDialog.setBindRequest(request);
			}

			@Override
			public void onSuccess(String t, Response<String> response) {
				super.onSuccess(t, response);

				BasicResult result = BasicResult.parseResult(t);
				if (result.isSuccessful()) {
					ToastUtils.show(getApplicationContext(), "密码修改成功!");
					// The reset screen itself is not finished; the login activity is simply
					// started on top.
					LoginActivity_.intent(getCurrentContext()).start();
				} else {
					ToastUtils.show(getApplicationContext(),
							result.getResultReason());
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
