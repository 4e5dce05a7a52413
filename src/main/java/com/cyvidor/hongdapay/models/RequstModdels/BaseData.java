/*
 * Request parameters that add a public posno value to the fields inherited from BasicModel.
 */
package com.cyvidor.hongdapay.models.RequstModdels;


public class BaseData extends BasicModel {
    public String posno;
}
