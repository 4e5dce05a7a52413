/*
 * Response holder for one page of monthly bill data: page and maxpage as ints, outmoney and
 * inmoney as strings, and a list of BillOfDay entries.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.BillOfDay;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class BillMonthResult extends BasicResult {
    /**
     * page and maxpage read as 0 until set, so a 0 may mean the value was never filled in.
     */
    private int page;
    private int maxpage;
    private String outmoney;
    private String inmoney;
    /**
     * resultlist is null until set, and the getter hands back the stored reference, so changes
     * made through it alter this object's list.
     */
    private List<BillOfDay> resultlist;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMaxpage() {
        return maxpage;
    }

    public void setMaxpage(int maxpage) {
        this.maxpage = maxpage;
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

    public List<BillOfDay> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<BillOfDay> resultlist) {
        this.resultlist = resultlist;
    }
}
