/*
 * Describes one payout record and maps its status to a Chinese display label. The record holds a
 * trading number, name, date, money and an int status. It is Parcelable, writing four strings and
 * then the status int, and reading them back in that order.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QSRecord implements Parcelable {
    private String tradingno;
    private String tradingname;
    private String tradingdate;
    private String money;
    /**
     * status defaults to 0, which getStatusFriendly shows as the awaiting-payout label. Unlike
     * Bill, where 0 means success, success here is 1.
     */
    private int status;

    /**
     * The switch covers 0 to 5: awaiting payout, payout succeeded, payout in progress, payout
     * failed, not paid out and frozen. Any other value, such as 6 or -1, returns the unknown
     * label.
     */
    public String getStatusFriendly() {
        String statusFriendly;
        switch (status) {
            case 0:
                statusFriendly = "待出款";
                break;
            case 1:
                statusFriendly = "出款成功";
                break;
            case 2:
                statusFriendly = "出款中";
                break;
            case 3:
                statusFriendly = "出款失败";
                break;
            case 4:
                statusFriendly = "未出款";
                break;
            case 5:
                statusFriendly = "冻结";
                break;
            default:
                statusFriendly = "未知";
                break;
        }
        return statusFriendly;
    }

    public String getTradingno() {
        return tradingno;
    }

    public void setTradingno(String tradingno) {
        this.tradingno = tradingno;
    }

    public String getTradingname() {
        return tradingname;
    }

    public void setTradingname(String tradingname) {
        this.tradingname = tradingname;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tradingno);
        dest.writeString(this.tradingname);
        dest.writeString(this.tradingdate);
        dest.writeString(this.money);
        // status is written last as an int, so the constructor reads it last with readInt after
        // the four strings.
        dest.writeInt(this.status);
    }

    public QSRecord() {
    }

    protected QSRecord(Parcel in) {
        this.tradingno = in.readString();
        this.tradingname = in.readString();
        this.tradingdate = in.readString();
        this.money = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<QSRecord> CREATOR = new Parcelable.Creator<QSRecord>() {
        @Override
        public QSRecord createFromParcel(Parcel source) {
            return new QSRecord(source);
        }

        @Override
        public QSRecord[] newArray(int size) {
            return new QSRecord[size];
        }
    };
}
