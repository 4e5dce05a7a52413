/*
 * A plain holder pairing a month label with that month's Transaction list. The setter stores the
 * list as given, and both fields are null until set.
 */
package com.cyvidor.hongdapay.models;

import java.util.List;

/**
 * The transactions of one month.
 */
public class MonthTransaction {
    private String month;
    private List<Transaction> transactions;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }
}
