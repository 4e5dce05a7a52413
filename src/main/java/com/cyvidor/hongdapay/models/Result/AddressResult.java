/*
 * Response holder with one provincelist string, stored as given and null until set.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class AddressResult extends BasicResult {
    private String provincelist;

    public String getProvincelist() {
        return provincelist;
    }

    public void setProvincelist(String provincelist) {
        this.provincelist = provincelist;
    }
}
