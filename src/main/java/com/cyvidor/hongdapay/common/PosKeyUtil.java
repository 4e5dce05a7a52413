/*
 * Stores one string per terminal number in a private preferences file, using the number as the
 * key. Saving again for the same number replaces the old value, and clear removes every entry.
 */
package com.cyvidor.hongdapay.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PosKeyUtil {

    private final static String name = "PosKeys";

    public static void saveKey(Context ctx, String posno, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(posno, key);
        // commit writes synchronously, so the value is on disk before saveKey returns.
        editor.commit();
    }

    public static String readKey(Context ctx, String posno) {
        SharedPreferences p = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns null when nothing has been saved for this number, or after clear.
        return p.getString(posno, null);
    }

    public static void clear(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
