/*
 * Holds a bill-list response: a list of Bill entries plus two totals, outmoney and inmoney, which
 * are kept as Strings exactly as received. Each field is null when its JSON key is absent, so
 * check resultlist before iterating over it.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class TodayBillResult extends BasicResult{
    private List<Bill> resultlist;
    private String outmoney;
    private String inmoney;

    public List<Bill> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<Bill> resultlist) {
        this.resultlist = resultlist;
    }

    public String getOutmoney() {
        return outmoney;
    }

    public void setOutmoney(String outmoney) {
        this.outmoney = outmoney;
    }

    public String getInmoney() {
        return inmoney;
    }

    public void setInmoney(String inmoney) {
        this.inmoney = inmoney;
    }
}
