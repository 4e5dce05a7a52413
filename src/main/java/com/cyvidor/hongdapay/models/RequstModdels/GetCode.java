/*
 * Request model adding a public logo field to the inherited BasicModel fields.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class GetCode extends BasicModel {
    public String logo;
}
