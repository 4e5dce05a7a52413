/*
 * Plain record of a trade's number, type, date, amounts and status, all as strings, with getters
 * and setters and no other logic.
 */
package com.cyvidor.hongdapay.models;

/**
 * Unlike Transaction this class is not Parcelable, keeps status as a String rather than an int,
 * adds inmoney and outmoney, and has no tradingname.
 */
public class Transation {

    private String tradingno;
    private String tradingtype;
    private String tradingdate;
    private String money;
    private String inmoney;
    private String outmoney;
    /**
     * status is free text here, so Transaction's label mapping from 0, 1 and 2 does not apply to
     * it.
     */
    private String status;

    public String getTradingno() {
        return tradingno;
    }

    public void setTradingno(String tradingno) {
        this.tradingno = tradingno;
    }

    public String getTradingtype() {
        return tradingtype;
    }

    public void setTradingtype(String tradingtype) {
        this.tradingtype = tradingtype;
    }

    public String getTradingdate() {
        return tradingdate;
    }

    public void setTradingdate(String tradingdate) {
        this.tradingdate = tradingdate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInmoney() {
        return inmoney;
    }

    public void setInmoney(String inmoney) {
        this.inmoney = inmoney;
    }

    public String getOutmoney() {
        return outmoney;
    }

    public void setOutmoney(String outmoney) {
        this.outmoney = outmoney;
    }
}
