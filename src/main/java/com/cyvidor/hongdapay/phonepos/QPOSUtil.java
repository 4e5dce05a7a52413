/*
 * Constructing one fetches the QPosManager for the given Context, registers itself as its listener
 * and starts Bluetooth discovery at once. Only two callbacks do anything: each found device is
 * logged through its toString, and the end of discovery is logged as Finish, both under the tag
 * device123.
 */
package com.cyvidor.hongdapay.phonepos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.dalledor.qpos.hdsy.api.QPosListener;
import com.dalledor.qpos.hdsy.api.QPosManager;
import com.dalledor.qpos.sdk.QPosError;

public class QPOSUtil implements QPosListener {
    private QPosManager mPosManager;
    protected static final String DEVICE_NAMES[] = {
            "WisePad",
            "WP",
            "MPOS",
            "M360",
            "M368",
            "HDSY"
    };

    /**
     * The listener is set before startDiscovery so that callbacks raised by the start already
     * reach this object.
     */
    public QPOSUtil(Context ctx) {
        mPosManager = QPosManager.getInstance(ctx);
        mPosManager.setQPosListener(this);
        mPosManager.startDiscovery();

    }

    @Override
    public void onGetDeviceInfo(String termSn, String termBn) {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onActTerminal(String mac) {

    }

    @Override
    public void onActTerminalResultNotify() {

    }

    @Override
    public void onMagneticTrade(String pin, String cardNumber, String track2, String track3) {

    }

    @Override
    public void onICCardTrade(String pin, String data55, String cardExpire, String cardNumber, String seriaNo, String ictrack2) {

    }

    @Override
    public void onGetMac(String mac) {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, short i) {
        Log.v("device123", bluetoothDevice.toString());
    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFinished() {
        Log.v("device123", "Finish");

    }

    @Override
    public void onBondStateChanged(BluetoothDevice bluetoothDevice, int i) {

    }

    @Override
    public void onConnectStateChanged(BluetoothDevice bluetoothDevice, int i) {

    }

    /**
     * Errors are dropped here; nothing is retried or reported to the caller.
     */
    @Override
    public void onError(QPosError qPosError) {

    }
}
