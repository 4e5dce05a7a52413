/*
 * Holds one bank logo record made of three strings, picno, bankname and fileurl, and lets it
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The framework uses the CREATOR field to rebuild instances.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BankLogo implements Parcelable {
    private String picno;
    private String bankname;
    private String fileurl;

    public String getPicno() {
        return picno;
    }

    public void setPicno(String picno) {
        this.picno = picno;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order picno, bankname, fileurl must match the reads in BankLogo(Parcel). A new
        // field has to be added at the same position in both methods.
        dest.writeString(this.picno);
        dest.writeString(this.bankname);
        dest.writeString(this.fileurl);
    }

    public BankLogo() {
    }

    protected BankLogo(Parcel in) {
        this.picno = in.readString();
        this.bankname = in.readString();
        this.fileurl = in.readString();
    }

    public static final Parcelable.Creator<BankLogo> CREATOR = new Parcelable.Creator<BankLogo>() {
        @Override
        public BankLogo createFromParcel(Parcel source) {
            return new BankLogo(source);
        }

        @Override
        public BankLogo[] newArray(int size) {
            return new BankLogo[size];
        }
    };
}
