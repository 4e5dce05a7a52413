/*
 * A server reply that adds the balance, kept as a string, to the common fields inherited from
 * BasicResult.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class AccountbalanceResult extends BasicResult {
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
