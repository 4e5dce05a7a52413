/*
 * Represents a stored credit card entry and passes it between Android components as a Parcelable.
 * It holds six strings for bank name, card number, id, holder, bank picture and related rules,
 * plus two ints, isreminder and remindday. The accessors copy values in and out with no checks.
 * The parcel code writes and reads the eight fields in one fixed order.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {

    private String bankname;
    private String creditno;
    private String creditid;
    private String cardholder;
    private String bankpic;
    private String relatedrules;
    /**
     * isreminder and remindday are ints that default to 0 and have no range check. Any value given
     * to the setters, including a negative one, is kept and parcelled as it is.
     */
    private int isreminder;
    private int remindday;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCreditno() {
        return creditno;
    }

    public void setCreditno(String creditno) {
        this.creditno = creditno;
    }

    public String getCreditid() {
        return creditid;
    }

    public void setCreditid(String creditid) {
        this.creditid = creditid;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getBankpic() {
        return bankpic;
    }

    public void setBankpic(String bankpic) {
        this.bankpic = bankpic;
    }

    public String getRelatedrules() {
        return relatedrules;
    }

    public void setRelatedrules(String relatedrules) {
        this.relatedrules = relatedrules;
    }

    public int getIsreminder() {
        return isreminder;
    }

    public void setIsreminder(int isreminder) {
        this.isreminder = isreminder;
    }

    public int getRemindday() {
        return remindday;
    }

    public void setRemindday(int remindday) {
        this.remindday = remindday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six strings are written before the two ints, and the constructor reads them back in
        // this same order. Reading a string where an int was written, or the reverse, would
        // misalign every later field.
        dest.writeString(this.bankname);
        dest.writeString(this.creditno);
        dest.writeString(this.creditid);
        dest.writeString(this.cardholder);
        dest.writeString(this.bankpic);
        dest.writeString(this.relatedrules);
        dest.writeInt(this.isreminder);
        dest.writeInt(this.remindday);
    }

    public CreditCard() {
    }

    protected CreditCard(Parcel in) {
        this.bankname = in.readString();
        this.creditno = in.readString();
        this.creditid = in.readString();
        this.cardholder = in.readString();
        this.bankpic = in.readString();
        this.relatedrules = in.readString();
        this.isreminder = in.readInt();
        this.remindday = in.readInt();
    }

    /**
     * Intent extras and Bundles use CREATOR to rebuild CreditCard objects through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
