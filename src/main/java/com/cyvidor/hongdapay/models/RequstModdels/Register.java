/*
 * Request model with pwd, code and nickname fields, where deallogo starts as "1".
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class Register extends BasicModel {
    String pwd;
    String code;
    String nickname;
    String deallogo = "1";

}
