/*
 * Events the device side sends to the app. Each event carries an action code, an optional payload
 * and a postype. Codes in the 10000s report scanning, connection and terminal configuration. Codes
 * in the 30000s report password entry, swipe and card-read outcomes.
 */
package com.cyvidor.hongdapay.eventbuses;

/**
 * POS设备事件信息
 * 只发送不接收此事件的消息
 */
public class POSDeviceEvent<T> extends BasicPosDeviceEvent<T> {
    /**
     * Defaults to 2 unless the three-argument constructor or setPostype sets it.
     */
    private int postype = 2;


    public static final int ACTION_DEVICE_FOUND = 10001;//搜索到可用设备
    public static final int ACTION_DEVICE_NOT_FOUND = 10002;//没搜索到可用设备
    public static final int ACTION_DEVICE_CONNECTED = 10003;//连接了设备

    public static final int ACTION_DEVICE_DISCONNECTED = 10004;//设备断开
    public static final int ACTION_DEVICE_CONFIGING = 10005;//正在查询终端编号
    public static final int ACTION_DEVICE_CONFIGED = 10006;//查找到终端编号
    public static final int ACTION_GOTTEN_DEVICE_INFO = 10007;//终端基础信息
    public static final int ACTION_ENTERED_PASSWORD = 30001;//用户输入密码成功
    public static final int ACTION_SWIPE_SUCCESSFUL = 30002;//刷卡成功
    public static final int ACTION_SWIPE_CANCEL = 30003;//刷卡取消
    public static final int ACTION_SWIPE_FAILED = 30004;//刷卡失败
    public static final int ACTION_SWIPING_CARD = 30005;//正在刷卡
    public static final int ACTION_WAIT_FOR_CARD = 30006;//等待刷卡
    public static final int ACTION_READ_CARD_SUCCESSFUL = 30007;//读卡成功
    public static final int ACTION_READ_CARD_FAILED = 30008;//读卡失败
    /**
     * postype stays 2 with this constructor.
     */
    public POSDeviceEvent(int action, T data) {
        super(action, data);
    }

    /**
     * Use this constructor when the event comes from a device of another type than the default 2.
     */
    public POSDeviceEvent(int action, T data, int postype) {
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
