/*
 * Lists nearby Bluetooth POS devices and connects to the one the user taps, talking to
 * BBPOSDeviceService only through EventBus events tagged with device type 2. On start it registers
 * on the bus, wires the list adapter and starts the service. If the service already reports
 * connected, it returns OK immediately; otherwise it shows a scanning dialog and posts a scan
 * request after one second. Found devices are appended to the list, and tapping one posts a
 * connect request. A connected event finishes the screen with OK, and any type-2 event closes the
 * progress dialog.
 */
package com.cyvidor.hongdapay.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidor.hongdapay.adapters.BasicAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.services.BBPOSDeviceService;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.NavigationView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pos_device_scan)
public class BBPosDeviceScanActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewById
    NavigationView mTitleView;
    @ViewById
    ListView mListView;

    private ProgressDialog mProgressDialog;

    /**
     * Each row reuses convertView when given, shows the same Bluetooth icon for every device, and
     * uses the device's name as its label.
     */
    public BasicAdapter<BluetoothDevice> mDeviceAdapter = new BasicAdapter<BluetoothDevice>() {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, BluetoothDevice data) {
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_list_icon_label);
            }
            ((ImageView) getViewFromViewHolder(convertView, R.id.image_view)).setImageResource(
                    R.drawable.ic_bb_pos_bluthtooth_logo);
            TextView textView = getViewFromViewHolder(convertView, R.id.text_view);
            textView.setText(data.getName());
            return convertView;
        }
    };

    @AfterViews
    public void init() {
        // Registered before the connected check, so even the early-finish path registers;
        // onDestroy unregisters unconditionally to match.
        EventBus.getDefault().register(this);
        mListView.setAdapter(mDeviceAdapter);
        mListView.setOnItemClickListener(this);
        mProgressDialog = new ProgressDialog(this, "扫描中...");

        Intent serviceIntent = new Intent(this, BBPOSDeviceService.class);
        startService(serviceIntent);

        if (BBPOSDeviceService.status == DeviceStatus.connected) {
            setResult(RESULT_OK);
            finish();
        } else {
            mProgressDialog.show();

            // 延时一秒后向服务发送扫描请求
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_SCAN_DEVICE, null, 2));
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the scanning dialog with a new message while the connect request is pending.
        mProgressDialog.setMessage("连接中...");
        mProgressDialog.show();
        BluetoothDevice device = mDeviceAdapter.getItem(position);

        // Posts the tapped BluetoothDevice with type 2 so that only the Bluetooth service acts on
        // it.
        POSDeviceHandleEvent<BluetoothDevice> event = new POSDeviceHandleEvent<>(POSDeviceHandleEvent.ACTION_CONNECT_DEVICE, device, 2);
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(POSDeviceEvent event) {
        if (event.getPostype() == 2) {
            switch (event.getAction()) {
                case POSDeviceEvent.ACTION_DEVICE_FOUND:
                    // The event data is cast without a check; the service is expected to send a
                    // List of BluetoothDevice for this action.
                    mDeviceAdapter.addAll((List<BluetoothDevice>) event.getData());
                    break;
                case POSDeviceEvent.ACTION_DEVICE_NOT_FOUND:
                    ToastUtils.show(this, "未寻找到设备!");
                    break;
                case POSDeviceEvent.ACTION_DEVICE_CONNECTED:
                    // The toast uses the application context through ToastUtils indirectly via
                    // this activity, and finishing right after still lets it show.
                    ToastUtils.show(this, "设备已连接!");
                    //通知其他页面，链接已经建立
                    setResult(RESULT_OK);
                    finish();
                    break;
                case POSDeviceEvent.ACTION_DEVICE_DISCONNECTED:
                    ToastUtils.show(this, "已断开与设备的链接!");
                    break;
            }
            // Dismissed after every type-2 event, including found and not-found, so the dialog
            // closes once the first scan result arrives.
            mProgressDialog.dismiss();
        }
    }
}
