/*
 * A reply that adds a page number and a list of QSRecord entries to the BasicResult fields. Unlike
 * BillResult and SystemInfoResult, it has no maxpage.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.QSRecord;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class QSRecordResult extends BasicResult {
    private int page;
    private List<QSRecord> resultlist;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<QSRecord> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<QSRecord> resultlist) {
        this.resultlist = resultlist;
    }
}
