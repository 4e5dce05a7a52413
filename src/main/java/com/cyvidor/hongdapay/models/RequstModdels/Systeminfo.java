/*
 * Request model carrying a page number that starts at 1.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

public class Systeminfo extends BasicModel {
    int page=1;

}
