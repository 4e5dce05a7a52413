/*
 * Commands the app sends to the device side, with the same action, payload and postype structure
 * as POSDeviceEvent; postype also defaults to 2.
 */
package com.cyvidor.hongdapay.eventbuses;

public class POSDeviceHandleEvent<T> extends BasicPosDeviceEvent<T> {
    private int postype = 2;
    /**
     * 接收此事件的消息
     */
    public static final int ACTION_SCAN_DEVICE = 20000;

    /**
     * The codes chain from 20000: stop 20001, connect 20003 (20002 is skipped), info 20004, swipe
     * 20005, password 20006, cancel swipe 20007.
     */
    public static final int ACTION_STOP_SCAN_DEVICE = ACTION_SCAN_DEVICE + 1;
    public static final int ACTION_CONNECT_DEVICE = ACTION_STOP_SCAN_DEVICE + 2;
    public static final int ACTION_GET_DEVICE_INFO = ACTION_CONNECT_DEVICE + 1;
    public static final int ACTION_SWIPE_CARD = ACTION_GET_DEVICE_INFO + 1;
    public static final int ACTION_ENTER_PASSWORD = ACTION_SWIPE_CARD + 1;
    public static final int ACTION_CANCEL_SWIPE_CARD = ACTION_ENTER_PASSWORD + 1;

    public POSDeviceHandleEvent(int action, T data) {
        super(action, data);
    }

    /**
     * Sets postype to target a device type other than the default.
     */
    public POSDeviceHandleEvent(int action, T data, int postype) {
        super(action, data);
        this.postype = postype;
    }

    public int getPostype() {
        return postype;
    }

    public void setPostype(int postype) {
        this.postype = postype;
    }
}
