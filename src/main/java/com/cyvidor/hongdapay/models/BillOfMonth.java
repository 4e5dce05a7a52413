/*
 * Getters and setters only. The list is stored and returned as given, never copied, so the caller
 * and this bean share the same List instance; both fields are null until set.
 */
package com.cyvidor.hongdapay.models;

import java.util.List;

/**
 * One month of the tradingrecord reply: the month label the server sends back to
 * monthstatistical, and that month's bills.
 */
public class BillOfMonth {
    private String month;
    private List<Bill> datalist;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<Bill> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<Bill> datalist) {
        this.datalist = datalist;
    }
}
