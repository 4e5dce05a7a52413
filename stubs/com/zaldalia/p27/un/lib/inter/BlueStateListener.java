// Stand-in for the DC swiper SDK's BlueStateListener: scan and connection events of BlueManager,
// delivered on the main thread.
package com.zaldalia.p27.un.lib.inter;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;

public interface BlueStateListener {
    /** state 1: the device list changed (device is the new one); 0: scanning stopped. */
    void scanDeviceState(int state, DcBleDevice device);

    /** state 0: connection failed, 1: connected, 2: disconnected. */
    void conDeviceState(int state, DcBleDevice device);

    void deviceNoConnect();
}
