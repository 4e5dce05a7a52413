/*
 * Request model adding a single code field to the BasicModel fields.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class Verifycode extends BasicModel {
    String code;
}
