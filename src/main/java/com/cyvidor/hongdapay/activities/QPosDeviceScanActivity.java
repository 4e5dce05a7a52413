/*
 * Finds and connects a type-1 reader over Bluetooth by exchanging events with QPOSDeviceService.
 * init starts the service and, unless the service already reports connected, posts a scan request.
 * Found devices arrive as events and fill the list; a tap posts a connect request for that device;
 * a connected event ends the screen with RESULT_OK. Every request is tagged with type 1, and
 * events for other types are ignored.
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
import com.cyvidor.hongdapay.services.QPOSDeviceService;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.NavigationView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 描述：QPos设备扫描
 */
@EActivity(R.layout.activity_pos_device_scan)
public class QPosDeviceScanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewById
    NavigationView mTitleView;
    @ViewById
    ListView mListView;

    private QPOSDeviceService service;
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        EventBus.getDefault().register(this);
        // mDeviceAdapter is a field initializer, so it already exists when init runs, even though
        // it is declared further down.
        mListView.setAdapter(mDeviceAdapter);
        mListView.setOnItemClickListener(this);
        mProgressDialog = new ProgressDialog(this, "扫描中...");
        //启动pos扫描服务
        Intent serviceIntent = new Intent(this, QPOSDeviceService.class);
        startService(serviceIntent);

        // An already connected reader skips scanning and returns OK at once, which callers treat
        // as ready to continue.
        if (QPOSDeviceService.status == DeviceStatus.connected) {
            setResult(RESULT_OK);
            finish();
        } else {
            mProgressDialog.show();
            // The scan request is posted one second after startService rather than at once, which
            // leaves time between starting the service and sending it the first request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new POSDeviceHandleEvent<BluetoothDevice>(POSDeviceHandleEvent.ACTION_SCAN_DEVICE, null, 1));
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
        mProgressDialog.setMessage("连接中...");
        mProgressDialog.show();
        //连接设备
        BluetoothDevice device = mDeviceAdapter.getItem(position);
        EventBus.getDefault().post(new POSDeviceHandleEvent<BluetoothDevice>(POSDeviceHandleEvent.ACTION_CONNECT_DEVICE, device, 1));

    }

    public void onEventMainThread(POSDeviceEvent event) {
        if (event.getPostype() == 1) {
            int action = event.getAction();
            if (action == POSDeviceEvent.ACTION_DEVICE_FOUND) {//扫描结果的数据

                // Each found batch is appended, and earlier results stay in the list.
                mDeviceAdapter.addAll((List<BluetoothDevice>) event.getData());
                mDeviceAdapter.notifyDataSetChanged();
            } else if (action == POSDeviceEvent.ACTION_DEVICE_NOT_FOUND) {
                //未寻找到设备
                ToastUtils.show(this, "未寻找到设备!");
            } else if (action == POSDeviceEvent.ACTION_DEVICE_CONNECTED) {
                ToastUtils.show(this, "设备已连接!");
                // The OK result lets the caller continue its flow.
                setResult(RESULT_OK);
                finish();
            } else if (action == POSDeviceEvent.ACTION_DEVICE_DISCONNECTED) {
                ToastUtils.show(this, "已断开与设备的链接!");


            }
            // Any type-1 event closes the progress dialog, whether it was shown for scanning or
            // for connecting.
            mProgressDialog.dismiss();
        }
    }

    public BasicAdapter<BluetoothDevice> mDeviceAdapter = new BasicAdapter<BluetoothDevice>() {


        @Override
        public View buildView(int position, View convertView, ViewGroup parent, BluetoothDevice data) {
            // Rows are reused; only a missing row is inflated, and the view-holder lookup then
            // finds its image and label.
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_list_icon_label);
            }
            ImageView logo = getViewFromViewHolder(convertView, R.id.image_view);
            logo.setImageResource(R.drawable.ic_qpos_logo);
            TextView text = getViewFromViewHolder(convertView, R.id.text_view);
            text.setText(data.getName());
            return convertView;
        }

    };
}
