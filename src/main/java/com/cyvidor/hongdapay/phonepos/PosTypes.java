/*
 * Integer reader-kind codes; QPOSDeviceService acts only on events tagged TYPE_POS_QPOS.
 */
package com.cyvidor.hongdapay.phonepos;

public class PosTypes {
    public static final int TYPE_POS_QPOS = 1;
    public static final int TYPE_POS_BBPOS_BLUETOOTH = 2;
    public static final int TYPE_POS_BBPOS_AUDIO = 3;
}
