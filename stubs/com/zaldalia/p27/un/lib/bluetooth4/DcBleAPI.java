// Stand-in for the DC swiper SDK's DcBleAPI: the link-level calls of a DC reader (scan, connect,
// device info), as DcBleSDK hands them out.
package com.zaldalia.p27.un.lib.bluetooth4;

import com.zaldalia.p27.un.lib.inter.BlueStateListener;

import java.util.List;
import java.util.Map;

public interface DcBleAPI {
    void setBlueStateListener(BlueStateListener listener);

    void startDiscovery(List<String> nameFilter, long timeoutMillis);

    void stopDiscovery();

    void connect(String address, long timeoutMillis);

    void disconnect();

    boolean isConnected();

    Map<String, String> getDeviceInfo();
}
