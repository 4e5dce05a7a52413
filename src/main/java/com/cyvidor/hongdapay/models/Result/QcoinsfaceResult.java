/*
 * A reply holding Q coin denomination labels as plain strings and one unit price as a float.
 * Nothing here parses the labels into counts.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

/**
 * resultlist holds the denomination labels (e.g. "30个"); price is the price of one Q coin.
 */
public class QcoinsfaceResult extends BasicResult {
    private String[] resultlist;
    private float price;

    public String[] getResultlist() {
        return resultlist;
    }

    public void setResultlist(String[] resultlist) {
        this.resultlist = resultlist;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
