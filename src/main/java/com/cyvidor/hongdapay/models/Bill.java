/*
 * Describes one transaction record and turns its raw codes into Chinese display labels.
 * getStatusFriendly maps the int status, and getTradingTypeFriendly maps the tradingtype code
 * string. The record is Parcelable and reads its six fields back in the order it writes them.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Bill implements Parcelable{
    private String tradingdate;
    private String tradingname;
    /**
     * A new Bill has status 0, which getStatusFriendly reports as the success label until
     * setStatus changes it.
     */
    private int status;
    private String tradingtype;
    private String tradingno;
    private String money;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTradingtype() {
        return tradingtype;
    }

    public void setTradingtype(String tradingtype) {
        this.tradingtype = tradingtype;
    }

    public String getTradingno() {
        return tradingno;
    }

    public void setTradingno(String tradingno) {
        this.tradingno = tradingno;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Maps status 0 to success, 1 to failure and 2 to recharging. Any other value, for example 7
     * or -1, falls through to the unknown label.
     */
    public String getStatusFriendly(){
        if (status == 0){
            return "成功";
        }
        if (status == 1){
            return "失败";
        }
        if (status == 2){
            return "充值中";
        }
        return "未知";
    }

    public String getTradingTypeFriendly() {
        // Calling equals on the literal keeps a null tradingtype from throwing. HC002 yields the
        // collection label, while null or an unlisted code such as HC004 yields the unknown label.
        return "HC002".equals(tradingtype) ? "收款" : "HC003".equals(tradingtype) ? "话费充值" :
                "HC005".equals(tradingtype) ? "信用卡还款" : "HC006".equals(tradingtype) ? "供暖缴费" :"HC009".equals(tradingtype) ? "Q币充值" : "未知";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tradingdate);
        dest.writeString(this.tradingname);
        // status goes in as an int between the strings, so the constructor must read it with
        // readInt at the same third position.
        dest.writeInt(this.status);
        dest.writeString(this.tradingtype);
        dest.writeString(this.tradingno);
        dest.writeString(this.money);
    }

    public Bill() {
    }

    protected Bill(Parcel in) {
        this.tradingdate = in.readString();
        this.tradingname = in.readString();
        this.status = in.readInt();
        this.tradingtype = in.readString();
        this.tradingno = in.readString();
        this.money = in.readString();
    }

    public static final Parcelable.Creator<Bill> CREATOR = new Parcelable.Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel source) {
            return new Bill(source);
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };
}
