/*
 * Shows the outcome of a card transaction from the CollectionResult and SwipeCardInfo extras: the
 * amount, the time, and a status text chosen by transaction status and operation type. Both back
 * paths return to the main screen. For collections that succeeded or are still being processed, a
 * button leads to signature upload, and an OK result from that screen also returns to the main
 * screen.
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

@EActivity(R.layout.activity_collection_result)
public class CollectionResultActivity extends BaseActivity {
    @ViewById
    TextView mETCollectionMoney;
    @ViewById
    TextView mTVTime;
    @ViewById
    TextView mTVCollectionStatus;
    @ViewById
    View mIVCollectionStatus;
    @ViewById
    View mBtnSendSignature;

    @Extra
    CollectionResult data;

    @Extra
    SwipeCardInfo swipeCardInfo;

    @AfterViews
    public void init() {
        mETCollectionMoney.setText(data.getMoney());
        mTVTime.setText(data.getTranddate());
        String statusString = "";
        // Status 0 is success, 2 is in progress, and any other value is failure. Types 1 to 4 pick
        // the wording. Status 2 with type 1, or any type outside 1..4, leaves the text empty.
        if (data.getTrandstatus() == 0) {
            if(swipeCardInfo.getType()==1){
                statusString = "收款成功";
            }else if(swipeCardInfo.getType()==2){
                statusString = "信用卡还款成功";
            }else if(swipeCardInfo.getType()==3){
                statusString = "话费充值成功";
            }else if(swipeCardInfo.getType()==4){
                statusString = "Q币充值成功";
            }
        } else if (data.getTrandstatus() == 2) {
            if(swipeCardInfo.getType()==2){
                statusString = "信用卡还款中";
            }else if(swipeCardInfo.getType()==3){
                statusString = "话费充值中";
            }else if(swipeCardInfo.getType()==4){
                statusString = "Q币充值中";
            }
        } else {
            if(swipeCardInfo.getType()==1){
                statusString = "收款失败";
            }else if(swipeCardInfo.getType()==2){
                statusString = "信用卡还款失败";
            }else if(swipeCardInfo.getType()==3){
                statusString = "话费充值失败";
            }else if(swipeCardInfo.getType()==4){
                statusString = "Q币充值失败";
            }
            // Only the failure branch hides the status icon.
            mIVCollectionStatus.setVisibility(View.INVISIBLE);
        }

        mTVCollectionStatus.setText(statusString);

        // Restricting this to type 1 means repayment and top-up results never show the upload
        // button.
        if ((data.getTrandstatus() == 0 || data.getTrandstatus() == 2) && swipeCardInfo.getType() == 1) {// 成功 或 交易处理中 才显示上传签名
            mBtnSendSignature.setVisibility(View.VISIBLE);
        } else {
            mBtnSendSignature.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick(View v) {
        // Finishes activities back down to MainActivity_ rather than returning to the swipe
        // screens. onBackPressed does the same.
        ActivityManager.getInstance().finishToActivity(MainActivity_.class, false);
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishToActivity(MainActivity_.class, false);
    }

    public void onSendSignatureClick(View v) {
        // Passes the transaction serial to the signature screen and waits for its result.
        SendSignatureActivity_.intent(this).serial(data.getSerial()).startForResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result sends the user back to the main screen, since the request code is not
        // checked.
        if (resultCode == RESULT_OK) {
            onBackClick(null);
        }
    }
}
