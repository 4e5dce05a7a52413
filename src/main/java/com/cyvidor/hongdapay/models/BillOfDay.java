/*
 * Groups the Bill records of one day under a day string. The setter stores the given list
 * reference itself, and the getter returns that same reference rather than a copy.
 */
package com.cyvidor.hongdapay.models;

import java.util.List;

public class BillOfDay {
    private String day;
    private List<Bill> dayList;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<Bill> getDayList() {
        return dayList;
    }

    public void setDayList(List<Bill> dayList) {
        this.dayList = dayList;
    }
}
