/*
 * Sends a transaction's signature to a payer's phone: the serial comes in as an extra, the number
 * is typed by the user, and the right button validates it and calls Api.sendsignature. Each
 * request's listener owns its own progress dialog from onStart to onEnd. On success the activity
 * returns RESULT_OK to its caller and closes; server refusals show the returned reason and network
 * failures a fixed toast.
 */
package com.cyvidor.hongdapay.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.MapResult;
import com.cyvidor.hongdapay.utils.StringUtils;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_send_signature)
public class SendSignatureActivity extends BaseActivity {

	@Extra
	String serial;

	@ViewById
	EditText mETPhone;

	@AfterViews
	public void init() {

	}

	@Override
	public void onRightClick(View v) {
		String phone = mETPhone.getText().toString();
		// Empty input is caught first so the user gets a distinct message before the format check
		// in StringUtils.isPhone.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(getApplicationContext(), "支付人电话号码不能为空!");
			return;
		}

		if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(getApplicationContext(), "请输入正确的电话号码!");
			return;
		}

		Api api = new Api();
		api.sendsignature(phone, serial, new HttpListener<String>() {

			// Held per listener, so each tap's request gets a fresh dialog rather than sharing one
			// on the activity.
			private ProgressDialog mProgressDialog;

			@Override
			public void onStart(AbstractRequest<String> request) {
				super.onStart(request);
				mProgressDialog = ProgressDialog.show(getCurrentContext());
				mProgressDialog.setBindRequest(request);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(String t, Response<String> response) {
				super.onSuccess(t, response);
				MapResult result = MapResult.parseResult(t);

				if (result.isSuccessful()) {
					ToastUtils.show(getApplicationContext(), "签名发送成功!");
					// No data Intent is attached; the caller only learns that sending succeeded.
					setResult(RESULT_OK);
					finish();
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
				mProgressDialog = null;
			}
		});
	}

}
