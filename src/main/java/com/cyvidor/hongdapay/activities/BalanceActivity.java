/*
 * Runs a balance inquiry as a chain of screens started for a result. On start it opens
 * PosSelectActivity_ (request 1). The returned type picks a scan screen (request 2): 1 opens
 * QPosDeviceScanActivity_, 2 opens BBPosDeviceScanActivity_, and 3 opens BBPOSAudioActivity_.
 * After a connection it opens SlotCardActivity_ (request 3), and the card data it returns is sent
 * to the balance API, with the money shown on screen. The chosen type is kept in posgenre and
 * passed on to both the card screen and the balance request. A non-OK result at any step finishes
 * this screen.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.CardInfo;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.MapResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_balance)
public class BalanceActivity extends BaseActivity {
    @ViewById
    TextView mTVAccountBalance;
    private int posgenre;

    /**
     * Starts the chain as soon as views are ready, so the screen opens straight into device
     * selection.
     */
    @AfterViews
    public void init() {
    	Intent intent = new Intent();
        intent.setClass(this, PosSelectActivity_.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent();
        intent.setClass(this, PosSelectActivity_.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Defaults to type 1 when the selection screen sends no type.
                int type = data.getIntExtra("type", 1);
                toScanDevice(type);
            } else if (requestCode == 2) {
                SwipeCardInfo info = new SwipeCardInfo();
                // The card info handed to SlotCardActivity_ is set to type 5, and the card screen
                // gets the device type through the "postype" extra.
                info.setType(5);

                Intent intent = new Intent();
                intent.setClass(this, SlotCardActivity_.class);
                intent.putExtra("postype",posgenre);
             
                intent.putExtra("data", info);
                startActivityForResult(intent, 3);
            } else if (requestCode == 3) {
                // The card screen returns the same SwipeCardInfo key "data", now carrying the card
                // details read from the swipe.
                SwipeCardInfo swipeCardInfo = data.getParcelableExtra("data");
                loadBalance(swipeCardInfo.getCardInfo());
            }
        } else {
            // Covers every step. For example, cancelling device selection or the card screen
            // closes the balance screen.
            finish();
        }
    }

    /**
     * Any type other than 1, 2 or 3 opens nothing, so the screen stays open with no pending
     * request.
     */
    private void toScanDevice(int type) {
    	// Stored before the switch so later steps can read it after the scan screen returns.
    	posgenre = type;
    	switch (type) {
            case 1:
                Intent intent = new Intent();
                intent.setClass(this, QPosDeviceScanActivity_.class);
                startActivityForResult(intent, 2);
                break;
            case 2:
                Intent intent2 = new Intent();
                intent2.setClass(this, BBPosDeviceScanActivity_.class);
                startActivityForResult(intent2, 2);
                break;
            case 3:
                Intent intent3 = new Intent();
                intent3.setClass(this, BBPOSAudioActivity_.class);
                startActivityForResult(intent3, 2);
                break;
        }
    }

    public void loadBalance(CardInfo info) {
        Api api = new Api();
        // Sends the card fields read by the reader, plus the device type, to the balance endpoint.
        api.balance(info.getPAN(), info.getKsn(), info.getPinblock(), info.getEncTrack2(),
                info.getEncTrack3(), info.getData55(), info.getSeriaNo(), info.getExpiryDate(), info.getMac(),
                posgenre,
                new HttpListener<String>() {
                    // Created in onStart for this request and cleared in onEnd, so each query has
                    // its own dialog.
                    private ProgressDialog mProgressDialog;

                    @Override
                    public void onStart(AbstractRequest<String> request) {
                        super.onStart(request);
                        mProgressDialog = ProgressDialog.show(getCurrentContext());
                        mProgressDialog.setBindRequest(request);
                        mProgressDialog.show();
                    }

                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        super.onSuccess(s, response);
                        MapResult result = MapResult.parseResult(s);
                        if (result.isSuccessful()) {
                            // The money string is shown exactly as the server sends it, with no
                            // formatting.
                            String money = result.getString("money");
                            mTVAccountBalance.setText(money);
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
                        // onEnd follows both success and failure, so the dialog closes whichever
                        // way the request ends.
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                });
    }
}
