/*
 * Drives a Bluetooth QPOS card reader through QPosManager, taking commands as POSDeviceHandleEvent
 * posts on EventBus and reporting back with POSDeviceEvent posts. A payment is a chain of reader
 * callbacks and HTTP calls: a swipe command requests device info, onGetDeviceInfo calls signin,
 * the reader's sign-in reply leads to activation and qPosActive, the activation result starts
 * doTrade, a card read builds a CardInfo and requests a MAC, and onGetMac publishes the finished
 * card. termSn, termBn, payInfo and mCardInfo carry data between these steps, and isSwipeCard
 * tells onGetDeviceInfo whether a reply belongs to a payment.
 */
package com.cyvidor.hongdapay.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.common.LogUtils;
import com.cyvidor.hongdapay.common.PosKeyUtil;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.eventbuses.POSDeviceEvent;
import com.cyvidor.hongdapay.eventbuses.POSDeviceHandleEvent;
import com.cyvidor.hongdapay.models.BBPosDeviceInfo;
import com.cyvidor.hongdapay.models.CardInfo;
import com.cyvidor.hongdapay.models.Result.SignInResult;
import com.cyvidor.hongdapay.models.SwipeCardInfo;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.phonepos.PosTypes;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.dalledor.qpos.hdsy.api.QPosListener;
import com.dalledor.qpos.hdsy.api.QPosManager;
import com.dalledor.qpos.sdk.QPosError;
import com.dalledor.qpos.sdk.utils.ErrorCode;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class QPOSDeviceService extends Service implements QPosListener {
    /**
     * Static, so one value is shared by every instance and readable without the service; this
     * class changes it only in onConnectStateChanged.
     */
    public static DeviceStatus status = DeviceStatus.disconnected;
    //读卡器操作类
    private QPosManager mQPosManager;
    //扫描到的蓝牙列表
    private List<BluetoothDevice> devices;
    //POS设备提供的信息
    private BBPosDeviceInfo mDeviceInfo;
    //卡信息
    private CardInfo mCardInfo;
    //交易类型
    private int mCardType = 0;

    /**
     * Last terminal serial and number from onGetDeviceInfo; the activation and trade callbacks
     * read them, so a device-info reply must come first.
     */
    private String termSn;
    private String termBn;

    /**
     * Set only by ACTION_SWIPE_CARD; onActTerminalResultNotify and both trade callbacks
     * dereference it, so a swipe command must precede them.
     */
    private SwipeCardInfo payInfo;//交易参数
    /**
     * Read only in onGetDeviceInfo; set true solely by ACTION_SWIPE_CARD and cleared by the scan,
     * connect, device-info and cancel commands and by onGetMac.
     */
    private boolean isSwipeCard = false;//是否刷卡，否的话获取pos机号
    public QPOSDeviceService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes to EventBus commands and makes this service both the QPOS and the Bluetooth
        // listener of the manager; onDestroy undoes the subscription.
        EventBus.getDefault().register(this);
        mQPosManager = QPosManager.getInstance(this);
        mQPosManager.setQPosListener(this);
        mQPosManager.setBluetoothListener(this);
        devices = new LinkedList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQPosManager != null) {
            // Disconnect comes before destroy, and the field is nulled so this service keeps no
            // reference to the released manager.
            mQPosManager.disconnect();
            mQPosManager.destroy();
            mQPosManager = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(POSDeviceHandleEvent event) {
        if (event.getPostype() == PosTypes.TYPE_POS_QPOS) {
            int action = event.getAction();
            switch (action) {
                case POSDeviceHandleEvent.ACTION_SCAN_DEVICE://开始扫描蓝牙设备
                    isSwipeCard = false;
                    // Old results are cleared so onDiscoveryFinished reports only this scan's
                    // devices.
                    devices.clear();
                    mQPosManager.startDiscovery();
                    break;
                case POSDeviceHandleEvent.ACTION_STOP_SCAN_DEVICE://结束扫描蓝牙设备
                    mQPosManager.cancelDiscovery();
                    break;
                case POSDeviceHandleEvent.ACTION_CONNECT_DEVICE://连接蓝牙设备
                    isSwipeCard = false;
                    // The event data must be a BluetoothDevice or the cast throws
                    // ClassCastException.
                    mQPosManager.connect((BluetoothDevice) event.getData());
                    break;
                case POSDeviceHandleEvent.ACTION_GET_DEVICE_INFO://获取pos机号
                    isSwipeCard = false;
                    mQPosManager.getDeviceInfo();
                    break;
                case POSDeviceHandleEvent.ACTION_SWIPE_CARD://刷卡
                    // Starts the payment chain: the device-info reply, seen with isSwipeCard true,
                    // leads to sign-in instead of a plain report.
                    payInfo = (SwipeCardInfo) event.getData();
                    isSwipeCard = true;
                    mQPosManager.getDeviceInfo();
                    break;
                case POSDeviceHandleEvent.ACTION_CANCEL_SWIPE_CARD://取消刷卡
                    // Only clears the flag; no command is sent to the reader, and payInfo keeps
                    // its value.
                    isSwipeCard = false;
                    break;
            }
        }
    }

    @Override
    public void onGetDeviceInfo(String termSn, String termBn) {
        LogUtils.v("123");
        //获取pos设备信息
        this.termSn = termSn;
        this.termBn = termBn;
        if (mDeviceInfo == null) {
            mDeviceInfo = new BBPosDeviceInfo();
        }

        // The KSN is the last six characters of termSn, or all of it when shorter: a ten-character
        // serial "0123456789" gives "456789", a five-character "01234" stays "01234".
        String ksn = termSn.length() > 6 ? termSn.substring
                (termSn.length() - 6) : termSn;
        mDeviceInfo.setPinKsn(ksn);

        if (isSwipeCard) {
            String posno = mDeviceInfo.getPinKsn();
            // The bound readers come as one string, and contains is a plain substring test: a
            // poslist of "111111,456789" matches "456789".
            String poslist = User.load().getPoslist();
            if (poslist != null && poslist.contains(posno)) {
                // Returns without posting ACTION_GOTTEN_DEVICE_INFO; the payment continues in
                // signin. An unbound reader gets a toast and falls through to the usual report,
                // with isSwipeCard left true.
                signin(mDeviceInfo.getPinKsn());
                return;
            } else {
                ToastUtils.show(this, "你未绑定该刷卡器," +
                        "请使用自己的刷卡器刷卡");
            }
        }

        EventBus.getDefault().post(new POSDeviceEvent(POSDeviceEvent.ACTION_GOTTEN_DEVICE_INFO, mDeviceInfo,
                PosTypes.TYPE_POS_QPOS));
    }

    @Override
    public void onSignIn() {
        LogUtils.v("123");
        //签到
        mQPosManager.actTerminal();
    }

    @Override
    public void onActTerminal(String mac) {
        LogUtils.v("123");
        // Sends the reader's MAC with the terminal numbers to the server; a success answer goes
        // back to the reader through actTerminalResultNotify.
        qPosActive(termBn, termSn, mac);
    }

    @Override
    public void onActTerminalResultNotify() {
        LogUtils.v("123");
        //激活通知
        SimpleDateFormat sd = new SimpleDateFormat("yyMMddHHmmss", Locale
                .US);
        // Twelve digits, two each for year, month, day, hour, minute and second; Locale.US keeps
        // the digits ASCII.
        String datestr = sd.format(new Date());
        if (payInfo.getType() == 5) {//信用卡还款
            // No amount is sent for this type, and the last argument is 1 instead of 2.
            mQPosManager.doTrade("", datestr, 1);
        } else {
            // The same text conversion as the MAC source, so "12.5" yuan is 1250 fen on both.
            mQPosManager.doTrade(BBPOSDeviceService.getMoneyToFen(payInfo.getMoney()), datestr, 2);
        }

        EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_WAIT_FOR_CARD, null, PosTypes
                .TYPE_POS_QPOS));
    }

    @Override
    public void onMagneticTrade(String pinBlock, String cardNo,
                                String track2, String track3) {
        LogUtils.v("123");
        // Each trade starts from a new object, so nothing of an earlier trade is kept.
        mCardInfo = new CardInfo();
        mCardInfo.setPinblock(pinBlock);
        mCardInfo.setPAN(cardNo);
        mCardInfo.setEncTrack2(track2);
        mCardInfo.setEncTrack3(track3);
        // The KSN is set only when termSn is longer than 6 characters.
        if (termSn.length() > 6) {
            mCardInfo.setKsn(termSn.substring(termSn.length() -
                    6));
        }

        // The MAC source combines this card data with payInfo's amount, phone, card and QQ values;
        // getMac sends it to the reader and the MAC returns in onGetMac.
        String macString = BBPOSDeviceService.getMacSrc(mCardInfo, payInfo.getMoney(),
                payInfo.getPayPhone(),
                payInfo.getPayCard(),
                payInfo.getPayQQ());

        mQPosManager.getMac(macString);
        // Posted as soon as the MAC is requested, so subscribers see READ_CARD_SUCCESSFUL before
        // SWIPE_SUCCESSFUL.
        EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null,
                PosTypes.TYPE_POS_QPOS));
    }

    @Override
    public void onICCardTrade(String pinblock, String data55, String
            cardExpire, String cardNumber, String serNo, String track2) {
        LogUtils.v("123");
        // Same flow as onMagneticTrade, but the record also takes IC data, expiry and card serial,
        // and has no third track.
        mCardInfo = new CardInfo();
        mCardInfo.setPinblock(pinblock);
        mCardInfo.setPAN(cardNumber);
        mCardInfo.setEncTrack2(track2);
        mCardInfo.setData55(data55);
        mCardInfo.setExpiryDate(cardExpire);
        mCardInfo.setSeriaNo(serNo);
        // Here too the KSN stays unset when termSn has six characters or fewer, unlike
        // onGetDeviceInfo, which then uses the whole serial.
        if (termSn.length() > 6) {
            mCardInfo.setKsn(termSn.substring(termSn.length() - 6));
        }

        String macString = BBPOSDeviceService.getMacSrc(mCardInfo, payInfo.getMoney(),
                payInfo.getPayPhone(),
                payInfo.getPayCard(),
                payInfo.getPayQQ());

        mQPosManager.getMac(macString);
        EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_READ_CARD_SUCCESSFUL, null,
                PosTypes.TYPE_POS_QPOS));
    }

    @Override
    public void onGetMac(String mac) {
        LogUtils.v("123");
        // mCardInfo must already exist from a trade callback. The card is done, so a later
        // device-info reply does not start a payment again.
        isSwipeCard = false;
        mCardInfo.setMac(mac);
        EventBus.getDefault().post(new POSDeviceEvent<>(POSDeviceEvent.ACTION_SWIPE_SUCCESSFUL, mCardInfo,
                PosTypes.TYPE_POS_QPOS));
    }

    @Override
    public void onStateChanged(int state) {
        LogUtils.v("123");
        switch (state) {
            // Only state 2 acts, requesting device info; every other state is ignored.
            case 2:
                mQPosManager.getDeviceInfo();
                break;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, short i) {
        LogUtils.v("123");
        // Devices are de-duplicated by name: one whose name equals an earlier entry's is dropped,
        // while one with a null name is always added.
        int count = devices.size();
        for (int j = 0; j < count; j++) {
            if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().equals
                    (devices.get(j).getName())) {
                return;
            }
        }
        devices.add(bluetoothDevice);
    }

    @Override
    public void onDiscoveryStarted() {
        LogUtils.v("123");
    }

    @Override
    public void onDiscoveryFinished() {
        LogUtils.v("123");
        if (!devices.isEmpty()) {
            // Walking from the end means a removal never shifts an index still to be visited.
            for (int i = devices.size() - 1; i >= 0; i--) {
                //只保留名称以HDSY开头的设备
                if (devices.get(i).getName() == null || !devices.get(i).getName().startsWith("HDSY")) {
                    devices.remove(i);
                }
            }
            // If every device was filtered out this still posts ACTION_DEVICE_FOUND with an empty
            // list; NOT_FOUND comes only when nothing was seen. The event holds the devices list
            // itself, which the next ACTION_SCAN_DEVICE clears.
            POSDeviceEvent<List<BluetoothDevice>> event = new POSDeviceEvent<List<BluetoothDevice>>(POSDeviceEvent.ACTION_DEVICE_FOUND,
                    devices, PosTypes.TYPE_POS_QPOS);
            EventBus.getDefault().post(event);
        } else {
            POSDeviceEvent<BluetoothDevice> event = new POSDeviceEvent<BluetoothDevice>(POSDeviceEvent.ACTION_DEVICE_NOT_FOUND,
                    null, PosTypes.TYPE_POS_QPOS);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onBondStateChanged(BluetoothDevice bluetoothDevice, int i) {
        LogUtils.v("123");
    }

    @Override
    public void onConnectStateChanged(BluetoothDevice bluetoothDevice, int state) {
        LogUtils.v("123");
        // State 2 requests device info and marks the reader connected before posting the event;
        // state 0 posts the disconnect event first and updates status after; other states change
        // nothing.
        if (state == 2) {
            mQPosManager.getDeviceInfo();
            status = DeviceStatus.connected;
            POSDeviceEvent<String> event = new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_CONNECTED,
                    null, PosTypes.TYPE_POS_QPOS);
            EventBus.getDefault().post(event);
        } else if (state == 0) {
            POSDeviceEvent<String> event = new POSDeviceEvent<String>(POSDeviceEvent.ACTION_DEVICE_DISCONNECTED,
                    null, PosTypes.TYPE_POS_QPOS);
            EventBus.getDefault().post(event);
            status = DeviceStatus.disconnected;
            ToastUtils.show(this, "设备未连接");
        }
    }

    @Override
    public void onError(QPosError qPosError) {
        LogUtils.v("123");
        // The user's own exit leaves the swipe as it is; every other error cancels it.
        if (qPosError.getErrorCode() != ErrorCode.USER_EXIT) {
            mQPosManager.cancelSwpieCard();
        }
    }

    private void signin(final String posno) {
        LogUtils.v("123");
        Api api = new Api();
        api.signin(User.load().getPhone(), posno, HDPayApplication
                .instance.getVersionName(), "1", new HttpListener<String>() {
            @Override
            public void onSuccess(String str, Response<String> response) {
                super.onSuccess(str, response);
                SignInResult result = BasicResult.parseResult(str, SignInResult.class);
                if (result.isSuccessful()) {
                    String key = result.getKey();
                    // The first 48 characters go to the reader as the PIN key and the rest as the
                    // MAC key, passed twice; a 96-character key splits 48 and 48, and a key
                    // shorter than 48 makes substring throw.
                    String pinkeycheckvalue = key.substring(0, 48);
                    String mackeycheckvalue = key.substring(48);
                    mQPosManager.signIn(pinkeycheckvalue,
                            mackeycheckvalue, mackeycheckvalue);
                    // The full key is stored under this reader's KSN.
                    PosKeyUtil.saveKey(getApplicationContext(),
                            posno, key);
                } else {
                    // A refused sign-in only shows the server's reason; the payment chain stops
                    // here.
                    ToastUtils.show(getApplicationContext(), result.getResultReason());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            }
        });
    }

    private void qPosActive(String termBn, String termSn, String mac1) {
        LogUtils.v("123");
        Api api = new Api();
        api.qposActive(termBn, termSn, mac1, new HttpListener<String>() {
            @Override
            public void onSuccess(String str, Response<String> response) {
                super.onSuccess(str, response);
                JSONObject result = JSONObject.parseObject(str);

                // "0000" in retCode is the only success; mac2 is then handed to the reader through
                // actTerminalResultNotify, and any other code shows retMsg and ends the chain.
                if ("0000".equals(result.getString("retCode"))) {
                    String mac2 = result.getString("mac2");
                    mQPosManager.actTerminalResultNotify(mac2);
                } else {
                    ToastUtils.show(getApplicationContext(), result.getString("retMsg"));
                }
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(getApplicationContext(), "请求失败!请检查网络是否正常~");
            }
        });
    }
}
