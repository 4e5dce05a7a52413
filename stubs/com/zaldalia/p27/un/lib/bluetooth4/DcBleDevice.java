// Stand-in for the DC swiper SDK's DcBleDevice: a reader found by a scan (name and Bluetooth address).
package com.zaldalia.p27.un.lib.bluetooth4;

public class DcBleDevice {
    private final String name;
    private final String address;

    public DcBleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return name + " " + address;
    }
}
