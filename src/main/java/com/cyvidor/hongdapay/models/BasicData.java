/*
 * Wraps one private string field, realbanklist, and declares no methods.
 */
package com.cyvidor.hongdapay.models;

public class BasicData {
    private String realbanklist;
}
