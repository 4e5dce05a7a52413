// Stand-in for the DC swiper SDK's DcConstant: values shared across the SDK.
package com.zaldalia.p27.un.lib.util;

public class DcConstant {
    /** Set by CDCSwiperController from tag "02" of a swipe start reply. */
    public static String MACKey = null;
}
