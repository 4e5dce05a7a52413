/*
 * A bean with one title, which CustomerServiceAdapter shows as the text of each group row.
 */
package com.cyvidor.hongdapay.models;

/**
 * A customer-service topic shown in the small customer service list.
 */
public class Service {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
