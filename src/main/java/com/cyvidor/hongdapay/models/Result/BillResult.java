/*
 * A reply that adds two paging numbers and a list of BillOfMonth groups to the BasicResult fields.
 * Each group holds one month's bills, so a page can span several months.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.BillOfMonth;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class BillResult extends BasicResult {
    private int page;
    private int maxpage;
    private List<BillOfMonth> resultlist;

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

    public List<BillOfMonth> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<BillOfMonth> resultlist) {
        this.resultlist = resultlist;
    }
}
