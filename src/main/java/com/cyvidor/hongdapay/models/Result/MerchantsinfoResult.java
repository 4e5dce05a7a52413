/*
 * Holds a merchant-information response parsed from JSON and lets it be passed between Android
 * components as a Parcelable. fastjson fills the private fields through the public setters by
 * matching JSON keys to property names. writeToParcel and the Parcel constructor copy the same
 * fields in one fixed order. The inherited resultCode and resultReason are not part of that copy.
 * An instance rebuilt from a Parcel therefore has resultCode 0 and a null resultReason, and
 * isSuccessful returns true for it.
 */
package com.cyvidor.hongdapay.models.Result;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.ArrayList;

/**
 * Extends BasicResult so the generic BasicResult.parseResult can build it, and so callers can
 * check isSuccessful on the same object that holds the payload.
 */
public class MerchantsinfoResult extends BasicResult implements Parcelable{
    private String realname;
    private String idnumber;
    private String openbank;
    private String personalcard;
    /**
     * The int fields audit and settlement stay 0 when their JSON keys are absent, while the String
     * fields stay null; both kinds are copied to and from a Parcel as plain values.
     */
    private int audit;

    private String headname;

    private int settlement;
    private String firmname;
    private String regaddress;
    private String businessname;
    private String businessaddress;
    private String firmopenbank;
    private String firmscreenname;
    private String corporatecard;
    private String firmheadname;
    /**
     * The four lists may be null after parsing when their keys are missing; writeStringList and
     * createStringArrayList carry a null list across a Parcel as null rather than as an empty
     * list.
     */
    private ArrayList<String> sflist;
    private ArrayList<String> yhlist;
    private ArrayList<String> zzlist;
    private ArrayList<String> dglist;
    private String backreason;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getOpenbank() {
        return openbank;
    }

    public void setOpenbank(String openbank) {
        this.openbank = openbank;
    }

    public String getPersonalcard() {
        return personalcard;
    }

    public void setPersonalcard(String personalcard) {
        this.personalcard = personalcard;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public String getHeadname() {
        return headname;
    }

    public void setHeadname(String headname) {
        this.headname = headname;
    }

    public int getSettlement() {
        return settlement;
    }

    public void setSettlement(int settlement) {
        this.settlement = settlement;
    }

    public String getFirmname() {
        return firmname;
    }

    public void setFirmname(String firmname) {
        this.firmname = firmname;
    }

    public String getRegaddress() {
        return regaddress;
    }

    public void setRegaddress(String regaddress) {
        this.regaddress = regaddress;
    }

    public String getBusinessname() {
        return businessname;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String getBusinessaddress() {
        return businessaddress;
    }

    public void setBusinessaddress(String businessaddress) {
        this.businessaddress = businessaddress;
    }

    public String getFirmopenbank() {
        return firmopenbank;
    }

    public void setFirmopenbank(String firmopenbank) {
        this.firmopenbank = firmopenbank;
    }

    public String getFirmscreenname() {
        return firmscreenname;
    }

    public void setFirmscreenname(String firmscreenname) {
        this.firmscreenname = firmscreenname;
    }

    public String getCorporatecard() {
        return corporatecard;
    }

    public void setCorporatecard(String corporatecard) {
        this.corporatecard = corporatecard;
    }

    public String getFirmheadname() {
        return firmheadname;
    }

    public void setFirmheadname(String firmheadname) {
        this.firmheadname = firmheadname;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this object and in
     * anything parceled from it afterwards.
     */
    public ArrayList<String> getSflist() {
        return sflist;
    }

    public void setSflist(ArrayList<String> sflist) {
        this.sflist = sflist;
    }

    public ArrayList<String> getYhlist() {
        return yhlist;
    }

    public void setYhlist(ArrayList<String> yhlist) {
        this.yhlist = yhlist;
    }

    public ArrayList<String> getZzlist() {
        return zzlist;
    }

    public void setZzlist(ArrayList<String> zzlist) {
        this.zzlist = zzlist;
    }

    public ArrayList<String> getDglist() {
        return dglist;
    }

    public void setDglist(ArrayList<String> dglist) {
        this.dglist = dglist;
    }

    public String getBackreason() {
        return backreason;
    }

    public void setBackreason(String backreason) {
        this.backreason = backreason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor exactly. Adding,
        // removing or moving a field on only one side shifts every later read, so values land in
        // the wrong fields or readInt consumes string data.
        dest.writeString(this.realname);
        dest.writeString(this.idnumber);
        dest.writeString(this.openbank);
        dest.writeString(this.personalcard);
        dest.writeInt(this.audit);
        dest.writeString(this.headname);
        dest.writeInt(this.settlement);
        dest.writeString(this.firmname);
        dest.writeString(this.regaddress);
        dest.writeString(this.businessname);
        dest.writeString(this.businessaddress);
        dest.writeString(this.firmopenbank);
        dest.writeString(this.firmscreenname);
        dest.writeString(this.corporatecard);
        dest.writeString(this.firmheadname);
        dest.writeStringList(this.sflist);
        dest.writeStringList(this.yhlist);
        dest.writeStringList(this.zzlist);
        dest.writeStringList(this.dglist);
        dest.writeString(this.backreason);
    }

    /**
     * The public no-arg constructor is required: fastjson needs it to create the bean, and
     * BasicResult.parseResult calls clazz.newInstance to build its error result when the JSON
     * cannot be parsed.
     */
    public MerchantsinfoResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; it is protected, so only
     * CREATOR and subclasses rebuild instances from a Parcel.
     */
    protected MerchantsinfoResult(Parcel in) {
        this.realname = in.readString();
        this.idnumber = in.readString();
        this.openbank = in.readString();
        this.personalcard = in.readString();
        this.audit = in.readInt();
        this.headname = in.readString();
        this.settlement = in.readInt();
        this.firmname = in.readString();
        this.regaddress = in.readString();
        this.businessname = in.readString();
        this.businessaddress = in.readString();
        this.firmopenbank = in.readString();
        this.firmscreenname = in.readString();
        this.corporatecard = in.readString();
        this.firmheadname = in.readString();
        this.sflist = in.createStringArrayList();
        this.yhlist = in.createStringArrayList();
        this.zzlist = in.createStringArrayList();
        this.dglist = in.createStringArrayList();
        this.backreason = in.readString();
    }

    /**
     * Android finds this factory by the static field name CREATOR when unparceling, so that name
     * must stay. createFromParcel delegates to the Parcel constructor, and newArray only allocates
     * a null-filled array.
     */
    public static final Parcelable.Creator<MerchantsinfoResult> CREATOR = new Parcelable.Creator<MerchantsinfoResult>() {
        @Override
        public MerchantsinfoResult createFromParcel(Parcel source) {
            return new MerchantsinfoResult(source);
        }

        @Override
        public MerchantsinfoResult[] newArray(int size) {
            return new MerchantsinfoResult[size];
        }
    };
}
