/*
 * Lets the user pick one of three reader types and returns it to the caller as the integer extra
 * type (1, 2 or 3) with RESULT_OK. In normal mode it hides types absent from the user's stored
 * poslist, and it closes at once when nothing is bound. With the isBind extra set, every type
 * stays visible. Each entry's radio button shows whether that type's service reports a connected
 * device.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.services.BBPOSDeviceService;
import com.cyvidor.hongdapay.services.EmvPOSService;
import com.cyvidor.hongdapay.services.QPOSDeviceService;
import com.cyvidor.hongdapay.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pos_select)
public class PosSelectActivity extends BaseActivity {

    @Extra
    boolean isBind = false;
    @ViewById
    View mPos1;
    @ViewById
    RadioButton mRBtnQPosConnectStatus;
    @ViewById
    View mPos2;
    @ViewById
    View mPos3;
    @ViewById
    View mTVBindDevice;
    @ViewById
    RadioButton mRBtnBBPosBluetoothConnectStatus;
    @ViewById
    RadioButton mRBtnBBPosAudioConnectStatus;
    @ViewById
    View mAddDeviceContainer;


    @AfterViews
    public void init() {
        if (!isBind) {
            String poslist = User.load().getPoslist();
            // A null, empty or empty-array poslist means no reader is bound, so the screen closes
            // without setting a result.
            if (TextUtils.isEmpty(poslist) || "[]".equals(poslist)) {
                ToastUtils.show(this, "你还没绑定过设备，不能刷卡,请先去绑定设备!");
                finish();
                return;
            }
            // Matches the serialized text exactly, without parsing: a poslist of
            // [{"posgenre":"2"}] hides entries 1 and 3 and leaves only entry 2.
            if (!poslist.contains("\"posgenre\":\"1\"")) {
                mPos1.setVisibility(View.GONE);
            }
            if (!poslist.contains("\"posgenre\":\"2\"")) {
                mPos2.setVisibility(View.GONE);
            }
            if (!poslist.contains("\"posgenre\":\"3\"")) {
                mPos3.setVisibility(View.GONE);
            }
            mAddDeviceContainer.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            mTVBindDevice.setVisibility(View.INVISIBLE);
            mAddDeviceContainer.setVisibility(View.GONE);
        }
        // Status is read once from static fields here, so changes after the screen opens are not
        // shown.
        mRBtnQPosConnectStatus.setChecked(QPOSDeviceService.status == DeviceStatus.connected);

        mRBtnBBPosBluetoothConnectStatus.setChecked(BBPOSDeviceService.status == DeviceStatus.connected);

        mRBtnBBPosAudioConnectStatus.setChecked(EmvPOSService.status == DeviceStatus.connected);
    }

    public void onPosClick(View v) {
        int id = v.getId();
        if (id == R.id.mPos1) {
            onPosSelected(1);
        } else if (id == R.id.mPos2) {
            onPosSelected(2);
        } else if (id == R.id.mPos3) {
            onPosSelected(3);
        }
    }

    private void onPosSelected(int type) {
        Intent data = new Intent();
        data.putExtra("type", type);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onAddDeviceClick(View v) {
        // Finishing without setResult gives the caller a cancelled result, so the caller's flow
        // does not continue.
        PosIDBindActivity_.intent(this).start();
        finish();
    }
}
