/*
 * Response record of twelve fields that can also travel between Android components as a Parcel.
 * writeToParcel writes the fields in a fixed order, the Parcel constructor reads them back in that
 * same order, and CREATOR calls that constructor when the system rebuilds an object. Getters and
 * setters only store and return values.
 */
package com.cyvidor.hongdapay.models.Result;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvidor.hongdapay.nets.BasicResult;

public class CollectionResult extends BasicResult implements Parcelable {
    private String dmnum;
    private String posno;
    private String serial;
    private String cardno;
    private String tranddate;
    /**
     * trandstatus is the only int field; in the parcel it sits sixth, between tranddate and money.
     */
    private int trandstatus;
    private String money;
    private String signatureurl;
    private String dmname;
    private String signaturecode;
    private String referenceno;
    private String dealtype;

    public String getDmnum() {
        return dmnum;
    }

    public void setDmnum(String dmnum) {
        this.dmnum = dmnum;
    }

    public String getPosno() {
        return posno;
    }

    public void setPosno(String posno) {
        this.posno = posno;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getTranddate() {
        return tranddate;
    }

    public void setTranddate(String tranddate) {
        this.tranddate = tranddate;
    }

    public int getTrandstatus() {
        return trandstatus;
    }

    public void setTrandstatus(int trandstatus) {
        this.trandstatus = trandstatus;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSignatureurl() {
        return signatureurl;
    }

    public void setSignatureurl(String signatureurl) {
        this.signatureurl = signatureurl;
    }

    public String getDmname() {
        return dmname;
    }

    public void setDmname(String dmname) {
        this.dmname = dmname;
    }

    public String getSignaturecode() {
        return signaturecode;
    }

    public void setSignaturecode(String signaturecode) {
        this.signaturecode = signaturecode;
    }

    public String getReferenceno() {
        return referenceno;
    }

    public void setReferenceno(String referenceno) {
        this.referenceno = referenceno;
    }

    public String getDealtype() {
        return dealtype;
    }

    public void setDealtype(String dealtype) {
        this.dealtype = dealtype;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the twelve fields declared in this class are written, so nothing held by
        // BasicResult survives a round trip through a parcel.
        dest.writeString(dmnum);
        dest.writeString(posno);
        dest.writeString(serial);
        dest.writeString(cardno);
        dest.writeString(tranddate);
        dest.writeInt(trandstatus);
        dest.writeString(money);
        dest.writeString(signatureurl);
        dest.writeString(dmname);
        dest.writeString(signaturecode);
        dest.writeString(referenceno);
        dest.writeString(dealtype);
    }

    /**
     * Plain constructor for normal creation; the strings stay null and trandstatus 0 until set.
     */
    public CollectionResult()
    {
    }

    /**
     * Rebuilds an object from a parcel written by writeToParcel, reading eleven strings and the
     * one int in the same order they were written.
     */
    protected CollectionResult(Parcel in)
    {
        dmnum = in.readString();
        posno = in.readString();
        serial = in.readString();
        cardno = in.readString();
        tranddate = in.readString();
        trandstatus = in.readInt();
        money = in.readString();
        signatureurl = in.readString();
        dmname = in.readString();
        signaturecode = in.readString();
        referenceno = in.readString();
        dealtype = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the type; newArray only allocates an
     * array of the given size filled with nulls.
     */
    public static final Creator<CollectionResult> CREATOR = new Creator<CollectionResult>() {
        @Override
        public CollectionResult createFromParcel(Parcel source)
        {
            return new CollectionResult(source);
        }

        @Override
        public CollectionResult[] newArray(int size)
        {
            return new CollectionResult[size];
        }
    };
}
