/*
 * Converts dp and sp values to whole pixels using the display's density and scaledDensity. Adding
 * 0.5 before the int cast rounds to the nearest pixel; for example, 10.5 dp at density 1.5 is
 * 15.75, which gives 16.
 */
package com.cyvidor.hongdapay.utils;

import android.content.Context;

/**
 * Unit conversions for sizes set in code.
 */
public class Util {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
