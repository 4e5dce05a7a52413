/*
 * Request model adding pwd and logo fields to the inherited BasicModel fields.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class Resetpwd extends BasicModel {

    String pwd;
    String logo;

}
