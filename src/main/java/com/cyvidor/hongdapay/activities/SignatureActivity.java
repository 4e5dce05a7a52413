/*
 * Captures a handwritten signature and returns it as a PNG file path. A hint is hidden on the
 * first stroke and shown again when the pad becomes empty; tapping the back button steps back
 * through mSignatureView.back(), long-pressing it clears everything.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.SignatureView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 签名Activity
 * 
 */
@EActivity(R.layout.activity_signature)
public class SignatureActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	@ViewById
	SignatureView mSignatureView;

	@ViewById
	View mHintSignature;

	@ViewById
	View mBtnBackSignature;

	@AfterViews
	public void init() {
		mBtnBackSignature.setOnClickListener(this);
		mBtnBackSignature.setOnLongClickListener(this);
		mSignatureView.setOnSignatureListener(new SignatureView.OnSignatureListener() {

			@Override
			public void onStart() {
				mHintSignature.setVisibility(View.GONE);
			}

			@Override
			public void onEnd() {

			}
		});
	}

	@Override
	public void onRightClick(View v) {
		if (mSignatureView.isEmpty()) {
			ToastUtils.show(this, "请签名!");
		} else {
			ProgressDialog mProgressDialog = ProgressDialog.show(this);
			String dir = HDPayApplication.instance.LOCAL_SIGNATURE_PATH;
			// Named by the current time in milliseconds, so each save gets a new file in the
			// signature directory.
			File f = new File(dir, System.currentTimeMillis() + ".png");
			if (mSignatureView.saveSignatureBitmap(f)) {
				Intent data = new Intent();
				data.putExtra("data", f.getAbsolutePath());
				// The absolute path goes back under "data"; on a failed save no result is set.
				setResult(RESULT_OK, data);
			} else {
				ToastUtils.show(this, "签名保存失败!");
			}
			mProgressDialog.dismiss();
			// The activity closes whether or not saving worked.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		mSignatureView.back();
		// The hint returns only once stepping back leaves the pad empty.
		if (mSignatureView.isEmpty()) {
			mHintSignature.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		mSignatureView.clear();
		mHintSignature.setVisibility(View.VISIBLE);
		ToastUtils.show(this, "清除签名");
		return false;
	}
}
