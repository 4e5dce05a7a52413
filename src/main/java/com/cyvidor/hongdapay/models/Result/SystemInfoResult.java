/*
 * A paged reply for system notices, with the same page, maxpage and resultlist shape as
 * BillResult. It carries SystemNotify entries instead of month groups, and the setter stores the
 * list as given.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.SystemNotify;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class SystemInfoResult extends BasicResult {
    private int page;
    private int maxpage;
    private List<SystemNotify> resultlist;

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

    public List<SystemNotify> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<SystemNotify> resultlist) {
        this.resultlist = resultlist;
    }
}
