/*
 * Record of one trade that can be passed between Android components as a Parcel and can turn its
 * numeric status and type code into display labels. writeToParcel and the Parcel constructor
 * handle the same six fields in the same order, and CREATOR uses that constructor to rebuild
 * instances.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    private String tradingno;
    private String tradingtype;
    private String tradingdate;
    private String tradingname;
    private String money;
    private int status;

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

    public String getTradingname() {
        return tradingname;
    }

    public void setTradingname(String tradingname) {
        this.tradingname = tradingname;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Maps status 0, 1 and 2 to their own labels and any other value to "未知"; because status
     * defaults to 0, an object whose status was never set reports the first label.
     */
    public String getStatusFriendly() {
        return status == 0 ? "成功" : status == 1 ? "失败" : status == 2 ? "充值中" : "未知";
    }

    /**
     * Calling equals on the constant codes means a null tradingtype raises no exception and yields
     * "未知", as does any code other than HC002, HC003, HC005, HC006 or HC009.
     */
    public String getTradingTypeFriendly() {
        return "HC002".equals(tradingtype) ? "收款" : "HC003".equals(tradingtype) ? "话费充值" :
                "HC005".equals(tradingtype) ? "信用卡还款" : "HC006".equals(tradingtype) ? "供暖缴费" :"HC009".equals(tradingtype) ? "Q币充值" : "未知";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(tradingno);
        dest.writeString(tradingtype);
        dest.writeString(tradingdate);
        dest.writeString(tradingname);
        dest.writeString(money);
        dest.writeInt(status);
    }

    public Transaction()
    {
    }

    protected Transaction(Parcel in)
    {
        tradingno = in.readString();
        tradingtype = in.readString();
        tradingdate = in.readString();
        tradingname = in.readString();
        money = in.readString();
        status = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel; newArray returns an array of nulls.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source)
        {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size)
        {
            return new Transaction[size];
        }
    };
}
