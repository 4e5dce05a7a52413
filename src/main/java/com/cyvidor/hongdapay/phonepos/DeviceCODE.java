/*
 * Integer codes, one through four, naming four card-reader operations.
 */
package com.cyvidor.hongdapay.phonepos;

public class DeviceCODE {
    public static final int swipecard=1;//刷卡
    public static final int signKey = 2;//签到
    public static final int getPosnum= 3;//获取机号
    public static final int getCard = 4;//获取卡号
}
