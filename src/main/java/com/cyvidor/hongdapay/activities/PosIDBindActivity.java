/*
 * Binds a card reader to the current user by reading its serial through the device event bus and
 * then sending it to the server. The user first picks a reader type on PosSelectActivity_ in bind
 * mode (request 1), then connects on the matching scan screen (request 2). After that succeeds,
 * this activity posts a device-info request carrying posgenre, and the reply event fills the
 * serial field. The bottom button sends phone, serial and posgenre to Api.bindingpos and, on a
 * successful reply, saves the returned list as the user's poslist, which PosSelectActivity reads
 * to decide which types to show.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.DialogBase;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.models.BBPosDeviceInfo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.MapResult;
import com.cyvidor.hongdapay.services.EmvPOSService;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 描述：pos机绑定
 */
@EActivity(R.layout.activity_pos_id_bind)
public class PosIDBindActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewById
    TextView mTVHeaderHint;
    @ViewById
    EditText mETPosDeviceSN;
    @ViewById
    TextView mTVBindStatus;
    @ViewById
    Button mBtnBottom;

    private EmvPOSService mEmvPOSService;
    private DialogBase mPosTypeSelectorDialog;
    /**
     * Reader type chosen in the selector; it is 0 until a result arrives, and it is used both to
     * filter reply events and in the bind request.
     */
    private int posgenre;

    @AfterViews
    public void init() {
        mBtnBottom.setText(R.string.bind_at_once);
        mTVHeaderHint.setText(R.string.hint_pos_bind_header1);
        mTVBindStatus.setText(R.string.auto_gain);
        mETPosDeviceSN.setText("");
        // The serial cannot be typed; only the device-info event fills it.
        mETPosDeviceSN.setEnabled(false);
        // Registered here and unregistered in onDestroy, so events stop reaching this screen once
        // it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightClick(View v) {
        BindedDevicesActivity_.intent(this).start();
    }

    public void onEventMainThread(POSDeviceEvent<BBPosDeviceInfo> event) {
        // Replies for other reader types or other actions are ignored, so an event from a
        // different device cannot fill the field.
        if (event.getPostype() == posgenre && event.getAction() == POSDeviceEvent.ACTION_GOTTEN_DEVICE_INFO) {// 判断获取是否是数据
            BBPosDeviceInfo info = event.getData();
            // The pin KSN read from the device becomes the serial that bind() sends.
            mETPosDeviceSN.setText(info.getPinKsn());
            ActivityManager.getInstance().finishToActivity(this, false);
        }
    }

    public void onAutoGottenClick(View v) {
        // isBind true makes the selector keep all three types visible, not only the ones already
        // bound.
        PosSelectActivity_.intent(this).isBind(true).startForResult(1);
    }

    public void onBottomBtnClick(View v) {
        bind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 响应选择pos机返回值


                //设置当前pos机类型
                int type = data.getIntExtra("type", 1);
                posgenre = type;
                switch (type) {
                    case 1:
                        QPosDeviceScanActivity_.intent(this).startForResult(2);
                        break;
                    case 2:
                        BBPosDeviceScanActivity_.intent(this).startForResult(2);
                        break;
                    case 3:
                        BBPOSAudioActivity_.intent(this).startForResult(2);
                        break;
                }
            } else if (requestCode == 2) {//响应连接设备，返回值
                // Asks the device service for the connected reader's info; the answer arrives in
                // onEventMainThread.
                EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_GET_DEVICE_INFO, null, posgenre));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPosTypeSelectorDialog.dismiss();
    }

    /**
     * 绑定设备
     */
    private void bind() {
        String posSN = mETPosDeviceSN.getText().toString();
        // Nothing is sent until the device-info event has filled the serial.
        if (TextUtils.isEmpty(posSN)) {
            ToastUtils.show(PosIDBindActivity.this, "请先获取POS机编号~");
        } else {
            Api api = new Api();
            api.bindingpos(User.load().getPhone(), mETPosDeviceSN.getText().toString(), posgenre, new HttpListener<String>() {
                private ProgressDialog mProgressDialog;

                @Override
                public void onStart(AbstractRequest<String> request) {
                    super.onStart(request);
                    mProgressDialog = ProgressDialog.show(PosIDBindActivity.this);
                    mProgressDialog.setBindRequest(request);
                }

                @Override
                public void onSuccess(String s, Response<String> response) {
                    super.onSuccess(s, response);
                    MapResult result = MapResult.parseResult(s);
                    if (result.isSuccessful()) {
                        ToastUtils.show(getApplicationContext(), "设备绑定成功");
                        // The resultlist string replaces the stored poslist, so the selector
                        // reflects the newly bound reader the next time it opens.
                        String poslist = result.getString("resultlist");
                        User user = User.load();
                        user.setPoslist(poslist);
                        user.save();
                        finish();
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
                    // Closes the dialog opened in onStart and drops the reference.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }
}
