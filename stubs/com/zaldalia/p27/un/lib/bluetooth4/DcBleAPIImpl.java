// Stand-in for the DC swiper SDK's DcBleAPIImpl: DcBleAPI over one BlueManager; its events go to
// the listener set with setBlueStateListener.
package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.Context;

import com.zaldalia.p27.un.lib.inter.BlueStateListener;
import com.zaldalia.p27.un.lib.model.BlueManager;

import java.util.List;
import java.util.Map;

public class DcBleAPIImpl implements DcBleAPI {
    private final BlueManager manager;
    private BlueStateListener listener;

    public DcBleAPIImpl(Context context) {
        manager = BlueManager.creatBlueManager(context, new BlueStateListener() {
            @Override
            public void scanDeviceState(int state, DcBleDevice device) {
                if (listener != null) {
                    listener.scanDeviceState(state, device);
                }
            }

            @Override
            public void conDeviceState(int state, DcBleDevice device) {
                if (listener != null) {
                    listener.conDeviceState(state, device);
                }
            }

            @Override
            public void deviceNoConnect() {
                if (listener != null) {
                    listener.deviceNoConnect();
                }
            }
        });
    }

    @Override
    public void setBlueStateListener(BlueStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDiscovery(List<String> nameFilter, long timeoutMillis) {
        manager.setNameFilter(nameFilter);
        manager.startDiscovery(timeoutMillis);
    }

    @Override
    public void stopDiscovery() {
        manager.stopDiscovery();
    }

    @Override
    public void connect(String address, long timeoutMillis) {
        manager.startConnect(address, timeoutMillis);
    }

    @Override
    public void disconnect() {
        manager.disconnectDevice();
    }

    @Override
    public boolean isConnected() {
        return manager.isConnected();
    }

    @Override
    public Map<String, String> getDeviceInfo() {
        return manager.getDeviceInfo();
    }
}
