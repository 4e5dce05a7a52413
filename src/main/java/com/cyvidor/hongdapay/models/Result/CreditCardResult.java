/*
 * Bundles a list of CreditCard entries with the state inherited from BasicResult.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.CreditCard;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class CreditCardResult extends BasicResult {
    /**
     * Stays null until setResultlist runs; the getter returns the same stored list reference.
     */
    private List<CreditCard> resultlist;

    public List<CreditCard> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<CreditCard> resultlist) {
        this.resultlist = resultlist;
    }
}
