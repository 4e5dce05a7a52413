package com.cyvidor.hongdapay.enums;

/**
 * Declaration order gives ordinal() values 0, 1 and 2.
 */
public enum DeviceStatus {
    disconnected,   //未连接
    connected,      //已连接
    waitForCard     //等待刷卡
}
