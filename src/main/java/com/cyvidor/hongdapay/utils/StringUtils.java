/*
 * Checks a typed phone number against a pattern that must match the whole string, so spaces, a
 * country prefix or a twelfth digit all give false.
 */
package com.cyvidor.hongdapay.utils;

/**
 * Input checks on user-typed strings.
 */
public class StringUtils {

    /**
     * True for an 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
