/*
 * A withdrawal reply that adds the fee and the balance to the BasicResult fields. Both are kept as
 * strings, exactly as received; nothing here parses them into numbers.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

/**
 * Reply of withdrawal: the fee charged and the balance left.
 */
public class WithdrawalResult extends BasicResult {
    private String fee;
    private String balance;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
