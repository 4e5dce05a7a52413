/*
 * A bean that can travel in an Intent or Bundle through Parcelable. writeToParcel writes the name
 * and then the number, and the Parcel constructor reads them back in the same order; CREATOR uses
 * that constructor to rebuild instances. The public no-argument constructor leaves both fields
 * null for setters to fill.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A head bank from the user's realbanklist: its name and its number. toString gives the name, so
 * an ArrayAdapter shows it as the row label.
 */
public class RealBank implements Parcelable {
    private String bankname;
    private String banknum;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBanknum() {
        return banknum;
    }

    public void setBanknum(String banknum) {
        this.banknum = banknum;
    }

    @Override
    public String toString() {
        // A null bankname makes toString return null.
        return bankname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankname);
        dest.writeString(this.banknum);
    }

    public RealBank() {
    }

    /**
     * The read order must match writeToParcel; swapping either side would put the number into the
     * name field.
     */
    protected RealBank(Parcel in) {
        this.bankname = in.readString();
        this.banknum = in.readString();
    }

    public static final Parcelable.Creator<RealBank> CREATOR = new Parcelable.Creator<RealBank>() {
        @Override
        public RealBank createFromParcel(Parcel source) {
            return new RealBank(source);
        }

        @Override
        public RealBank[] newArray(int size) {
            return new RealBank[size];
        }
    };
}
