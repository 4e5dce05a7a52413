// Stand-in for the QPOS SDK's QPosListener: the reader's callbacks (trade, keys, activation) and
// its Bluetooth callbacks, all delivered on the main thread.
package com.dalledor.qpos.hdsy.api;

import android.bluetooth.BluetoothDevice;

import com.dalledor.qpos.sdk.QPosError;

public interface QPosListener {
    void onGetDeviceInfo(String termSn, String termBn);

    void onSignIn();

    void onActTerminal(String mac);

    void onActTerminalResultNotify();

    void onMagneticTrade(String pinBlock, String cardNo, String track2, String track3);

    void onICCardTrade(String pinBlock, String data55, String cardExpire, String cardNumber,
                       String serNo, String track2);

    void onGetMac(String mac);

    void onStateChanged(int state);

    void onDeviceFound(BluetoothDevice device, short rssi);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onBondStateChanged(BluetoothDevice device, int state);

    void onConnectStateChanged(BluetoothDevice device, int state);

    void onError(QPosError error);
}
