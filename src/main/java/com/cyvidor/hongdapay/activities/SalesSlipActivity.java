/*
 * Shows a transaction receipt built from the CollectionResult extra, filling each label in init
 * once the views are bound. Back navigation from either the title button or the system key goes
 * through ActivityManager toward MainActivity_, and the right button reopens the result screen
 * with both extras before closing this one.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Result.CollectionResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sales_slip)
public class SalesSlipActivity extends BaseActivity {

	@Extra
	CollectionResult data;

	@Extra
	SwipeCardInfo swipeCardInfo;

	@ViewById
	TextView mTVMerchantNo;

	@ViewById
	TextView mTVTerminalNumber;
	
	@ViewById
	TextView mTVDocumentNumber;
	
	@ViewById
	TextView mTVCardNo;
	
	@ViewById
	TextView mTVDateTime;
	
	@ViewById
	TextView mTVAmount;
	
	@ViewById
	TextView mTVTradingStatus;

	@AfterViews
	public void init() {
		mTVMerchantNo.setText(data.getDmnum());
		mTVTerminalNumber.setText(data.getPosno());
		mTVDocumentNumber.setText(data.getSerial());
		mTVCardNo.setText(data.getCardno());
		mTVDateTime.setText(data.getTranddate());
		mTVAmount.setText(data.getMoney());
		String status;
		// Status code 0 reads as success and 2 as in progress; any other value, such as 1, is
		// shown as failed.
		if (data.getTrandstatus() == 0) {
			status = "成功";
		} else if (data.getTrandstatus() == 2) {
			status = "充值中";
		} else {
			status = "失败";
		}
		mTVTradingStatus.setText(status);
	}

	@Override
	public void onBackClick(View v) {
		ActivityManager.getInstance().finishToActivity(MainActivity_.class,
				false);
	}

	@Override
	public void onBackPressed() {
		ActivityManager.getInstance().finishToActivity(MainActivity_.class,
				false);
	}

	@Override
	public void onRightClick(View v) {
        Intent i = new Intent();
        i.setClass(this, CollectionResultActivity_.class);
        // The keys repeat this class's own extra field names.
        i.putExtra("data", data);
        i.putExtra("swipeCardInfo", swipeCardInfo);
        startActivity(i);
        // Finishing removes the slip, so backing out of the result screen does not return here.
        finish();
	}

}
