/*
 * Settings screen that shows cache size and the stored user's phone, real name and avatar, and
 * routes the settings buttons through onSettingItemClick. Clearing the cache and logging out act
 * here; most other items open their own activities.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

	@ViewById
	TextView mTVCacheSize;
	@ViewById
	TextView mTVPhone;
	@ViewById
	TextView mTVUsername;
	@ViewById
	ImageView mIVUserLogo;

	@AfterViews
	public void init() {
		// Bytes are divided by 1024 twice for megabytes, e.g. 2,097,152 shows as 2M.
		mTVCacheSize.setText(HDPayApplication.instance.getCacheSize() / 1024
				/ 1024 + "M");
		ImageLoader.getInstance().displayImage(User.load().getHeadurl(),
				mIVUserLogo);
		mTVPhone.setText(User.load().getPhone());
		mTVUsername.setText(User.load().getRealname());
	}

	/**
	 * 这里统一处理 跳转
	 * 
	 * @param v
	 */
	public void onSettingItemClick(View v) {
		switch (v.getId()) {
		case R.id.mBtnResetLoginPwd:
			ResetLoginPwdActivity_.intent(this).start();
			break;
		case R.id.mBtnResetPayPwd:
			ResetPayPwdActivity_.intent(this).start();
			break;
		case R.id.mBtnAccountSafetyInsure:
			ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
			break;
		case R.id.mBtnMsgRemind:
			MsgRemindSettingsActivity_.intent(this).start();
			break;
		case R.id.mBtnClearCache:
			clearCache();
			break;
		// Matched but does nothing, so this button does not fall to the default branch.
		case R.id.mBtnUserInfo:
			break;
		case R.id.mBtnLogout:
			// Stored user data is cleared before the login-registration screen starts.
			User.clear();
			startActivity(new Intent(getApplicationContext(),
					LoginRegistrationActivity.class));
			break;
		// Any other id opens the login screen.
		default:
			LoginActivity_.intent(this).start();
			break;
		}
	}

	private void clearCache() {
		// With an empty cache nothing happens, not even a toast.
		if (HDPayApplication.instance.getCacheSize() != 0) {
			final ProgressDialog mProgressDialog = ProgressDialog.show(this);

			// The work runs one second later on the main thread, so the dialog stays up at least
			// that long and the label can be updated directly.
			new Handler(getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					HDPayApplication.instance.clearAppCache();
					mProgressDialog.dismiss();
					mTVCacheSize.setText("0M");
					ToastUtils.show(getApplicationContext(), "缓存清除成功");
				}
			}, 1000);
		}
	}

}
