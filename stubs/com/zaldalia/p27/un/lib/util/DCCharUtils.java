// Stand-in for the DC swiper SDK's DCCharUtils: logging and hex/byte conversion.
package com.zaldalia.p27.un.lib.util;

import android.util.Log;

import java.util.Locale;

public class DCCharUtils {
    public static void showLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** "1A2B" to {0x1A, 0x2B}; a trailing odd digit is dropped. */
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Each byte (0 to 255) as one char. */
    public static char[] ByteToCharArray(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /** Bytes as upper-case hex, e.g. {0x1A, 0x2B} to "1A2B". */
    public static String showResult16Str(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
