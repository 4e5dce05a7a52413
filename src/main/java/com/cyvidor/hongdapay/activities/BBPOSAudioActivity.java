/*
 * Waits for an audio POS reader to connect through EmvPOSService. The service is started first; if
 * its static status already says connected, the screen returns OK at once. Otherwise it registers
 * on EventBus, posts a scan request for device type 3 after a one-second delay, and reacts only to
 * device events of type 3. These events either update the status text or finish with OK once the
 * device connects.
 */
package com.cyvidor.hongdapay.activities;

import android.content.Intent;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.services.EmvPOSService;
import com.cyvidor.hongdapay.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bbpos_audio)
public class BBPOSAudioActivity extends BaseActivity {
    @ViewById
    ProgressBar mProgressBar;
    @ViewById
    TextView mTVConnectStatus;


    @AfterViews
    public void init() {
        Intent serviceIntent = new Intent(this, EmvPOSService.class);
        // The service is started before the status check, so it runs even when the screen returns
        // at once.
        startService(serviceIntent);

        if (EmvPOSService.status == DeviceStatus.connected) {
            setResult(RESULT_OK);
            finish();
        } else {
            EventBus.getDefault().register(this);

            // 延时一秒后向服务发送请求
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Type 3 here matches the filter in onEventMainThread, so the service's
                    // replies to this scan reach this screen.
                    EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_SCAN_DEVICE, null, 3));
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered only when the screen had to wait for the connection.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports OK, so the caller gets OK whether or not a device connected.
        setResult(RESULT_OK);
        finish();
    }

    public void onEventMainThread(POSDeviceEvent event) {
        // Events for other device types are ignored, because other screens use the same default
        // bus with their own type numbers.
        if (event.getPostype() == 3) {
            switch (event.getAction()) {
                case POSDeviceEvent.ACTION_DEVICE_NOT_FOUND:
                    mTVConnectStatus.setText("请插入BB音频POS机设备");
                    break;
                case POSDeviceEvent.ACTION_DEVICE_CONNECTED:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case POSDeviceEvent.ACTION_DEVICE_DISCONNECTED:
                    ToastUtils.show(this, "已断开与设备的链接!");
                    break;
                case POSDeviceEvent.ACTION_DEVICE_CONFIGING:
                    // The event data fills %d and %% prints a literal percent sign, so data 40
                    // shows "(40%)".
                    mTVConnectStatus.setText(String.format("正在自动配置设备(%d%%)", event.getData()));
                    break;
                case POSDeviceEvent.ACTION_DEVICE_CONFIGED:
                    mTVConnectStatus.setText("设置配置完成");
                    break;
            }
        }
    }

}
