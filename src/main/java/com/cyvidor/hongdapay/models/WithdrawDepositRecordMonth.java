/*
 * Groups WithdrawDepositRecord entries under a month string, creating the record list only when
 * the first record is added.
 */
package com.cyvidor.hongdapay.models;

import java.util.ArrayList;
import java.util.List;

public class WithdrawDepositRecordMonth {
    private String month;
    private List<WithdrawDepositRecord> records;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<WithdrawDepositRecord> getRecords() {
        return records;
    }

    public void setRecords(List<WithdrawDepositRecord> records) {
        this.records = records;
    }

    public void addRecord(WithdrawDepositRecord transaction) {
        // The list is created on first use, so getRecords returns null until a record is added or
        // setRecords is called.
        if (records == null) {
            records = new ArrayList<>();
        }
        records.add(transaction);
    }
}
