/*
 * Response holder for eight string values on top of BasicResult, each with a plain getter and
 * setter and no checks.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class BaseDataResult extends BasicResult {
    /**
     * Every field here, including those named as lists, is a plain String, so any list structure
     * in them stays unparsed text for the caller to handle.
     */
    private String bankList;
    private String choselist;
    private String poslist;
    private String realbanklist;
    private String datalogo;
    private String qcoinslist;
    /**
     * interval is kept as text rather than a number, so any numeric use needs a parse by the
     * reader.
     */
    private String interval;
    private String rolllist;

    public String getRolllist() {
        return rolllist;
    }

    public void setRolllist(String rolllist) {
        this.rolllist = rolllist;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getQcoinslist() {
        return qcoinslist;
    }

    public void setQcoinslist(String qcoinslist) {
        this.qcoinslist = qcoinslist;
    }

    public String getDatalogo() {
        return datalogo;
    }

    public void setDatalogo(String datalogo) {
        this.datalogo = datalogo;
    }

    public String getRealbanklist() {
        return realbanklist;
    }

    public void setRealbanklist(String realbanklist) {
        this.realbanklist = realbanklist;
    }

    public String getPoslist() {
        return poslist;
    }

    public void setPoslist(String poslist) {
        this.poslist = poslist;
    }

    public String getBankList() {
        return bankList;
    }

    public void setBankList(String bankList) {
        this.bankList = bankList;
    }

    public String getChoselist() {
        return choselist;
    }

    public void setChoselist(String choselist) {
        this.choselist = choselist;
    }
}
