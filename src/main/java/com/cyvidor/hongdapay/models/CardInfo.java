/*
 * Carries the data gathered from one card read and moves it between Android components as a
 * Parcelable. It holds twenty-seven strings, covering PAN, track, ksn, mac, pinblock, data55 and
 * seriaNo values. Each field has a plain getter and setter with no validation or formatting, so
 * values stay exactly as set and any of them may be null. writeToParcel and the Parcel constructor
 * walk the fields in one fixed order. SwipeCardInfo nests a CardInfo through writeParcelable, so
 * changing that order affects both classes.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable {
    /**
     * PAN keeps its upper-case name, so its accessors are setPAN and getPAN. maskedPAN is a
     * separate field, and setting one does not fill the other.
     */
    private String PAN;
    private String cardholderName;
    /**
     * encTrack1 to encTrack3 and encTracks are four independent strings. Nothing here derives
     * encTracks from the single tracks or splits it back into them.
     */
    private String encTrack1;
    private String encTrack2;
    private String encTrack3;
    private String encTracks;
    private String encWorkingKey;
    private String expiryDate;
    private String finalMessage;
    private String formatID;
    private String ksn;
    private String mac;
    private String maskedPAN;
    private String partialTrack;
    private String productType;
    private String randomNumber;
    private String serviceCode;
    /**
     * The track length and status fields are strings, not ints. A length such as 37 is stored as
     * the text "37" and must be parsed by whoever reads it.
     */
    private String track1Length;
    private String track1Status;
    private String track2Length;
    private String track2Status;
    private String track3Length;
    private String track3Status;
    private String trackEncoding;
    /**
     * pinblock, data55 and seriaNo are declared last, and they are also written and read last in
     * the parcel, after trackEncoding.
     */
    private String pinblock;
    private String data55;
    private String seriaNo;

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setEncTrack1(String encTrack1) {
        this.encTrack1 = encTrack1;
    }

    public void setEncTrack2(String encTrack2) {
        this.encTrack2 = encTrack2;
    }

    public void setEncTrack3(String encTrack3) {
        this.encTrack3 = encTrack3;
    }

    public void setEncTracks(String encTracks) {
        this.encTracks = encTracks;
    }

    public void setEncWorkingKey(String encWorkingKey) {
        this.encWorkingKey = encWorkingKey;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFinalMessage(String finalMessage) {
        this.finalMessage = finalMessage;
    }

    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setPartialTrack(String partialTrack) {
        this.partialTrack = partialTrack;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTrack1Length(String track1Length) {
        this.track1Length = track1Length;
    }

    public void setTrack1Status(String track1Status) {
        this.track1Status = track1Status;
    }

    public void setTrack2Length(String track2Length) {
        this.track2Length = track2Length;
    }

    public void setTrack2Status(String track2Status) {
        this.track2Status = track2Status;
    }

    public void setTrack3Length(String track3Length) {
        this.track3Length = track3Length;
    }

    public void setTrack3Status(String track3Status) {
        this.track3Status = track3Status;
    }

    public void setTrackEncoding(String trackEncoding) {
        this.trackEncoding = trackEncoding;
    }

    public String getPAN() {
        return PAN;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getEncTrack1() {
        return encTrack1;
    }

    public String getEncTrack2() {
        return encTrack2;
    }

    public String getEncTrack3() {
        return encTrack3;
    }

    public String getEncTracks() {
        return encTracks;
    }

    public String getEncWorkingKey() {
        return encWorkingKey;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFinalMessage() {
        return finalMessage;
    }

    public String getFormatID() {
        return formatID;
    }

    public String getKsn() {
        return ksn;
    }

    public String getMac() {
        return mac;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public String getPartialTrack() {
        return partialTrack;
    }

    public String getProductType() {
        return productType;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTrack1Length() {
        return track1Length;
    }

    public String getTrack1Status() {
        return track1Status;
    }

    public String getTrack2Length() {
        return track2Length;
    }

    public String getTrack2Status() {
        return track2Status;
    }

    public String getTrack3Length() {
        return track3Length;
    }

    public String getTrack3Status() {
        return track3Status;
    }

    public String getTrackEncoding() {
        return trackEncoding;
    }


    public String getPinblock() {
        return pinblock;
    }

    public void setPinblock(String pinblock) {
        this.pinblock = pinblock;
    }

    public String getData55() {
        return data55;
    }

    public void setData55(String data55) {
        this.data55 = data55;
    }

    public String getSeriaNo() {
        return seriaNo;
    }

    public void setSeriaNo(String seriaNo) {
        this.seriaNo = seriaNo;
    }

    /**
     * Returns 0 because every field is a String and no file descriptor is written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all twenty-seven fields in declaration order. writeString accepts null, so unset
        // fields round-trip as null rather than failing.
        dest.writeString(this.PAN);
        dest.writeString(this.cardholderName);
        dest.writeString(this.encTrack1);
        dest.writeString(this.encTrack2);
        dest.writeString(this.encTrack3);
        dest.writeString(this.encTracks);
        dest.writeString(this.encWorkingKey);
        dest.writeString(this.expiryDate);
        dest.writeString(this.finalMessage);
        dest.writeString(this.formatID);
        dest.writeString(this.ksn);
        dest.writeString(this.mac);
        dest.writeString(this.maskedPAN);
        dest.writeString(this.partialTrack);
        dest.writeString(this.productType);
        dest.writeString(this.randomNumber);
        dest.writeString(this.serviceCode);
        dest.writeString(this.track1Length);
        dest.writeString(this.track1Status);
        dest.writeString(this.track2Length);
        dest.writeString(this.track2Status);
        dest.writeString(this.track3Length);
        dest.writeString(this.track3Status);
        dest.writeString(this.trackEncoding);
        dest.writeString(this.pinblock);
        dest.writeString(this.data55);
        dest.writeString(this.seriaNo);
    }

    /**
     * The no-argument constructor leaves every field null. A CardInfo is filled afterwards through
     * its setters.
     */
    public CardInfo() {
    }

    protected CardInfo(Parcel in) {
        // Reads must follow exactly the order used in writeToParcel. Because every entry is a
        // string, no type check catches a mismatch: swapping the first two reads would silently
        // put the cardholderName value into PAN and PAN into cardholderName.
        this.PAN = in.readString();
        this.cardholderName = in.readString();
        this.encTrack1 = in.readString();
        this.encTrack2 = in.readString();
        this.encTrack3 = in.readString();
        this.encTracks = in.readString();
        this.encWorkingKey = in.readString();
        this.expiryDate = in.readString();
        this.finalMessage = in.readString();
        this.formatID = in.readString();
        this.ksn = in.readString();
        this.mac = in.readString();
        this.maskedPAN = in.readString();
        this.partialTrack = in.readString();
        this.productType = in.readString();
        this.randomNumber = in.readString();
        this.serviceCode = in.readString();
        this.track1Length = in.readString();
        this.track1Status = in.readString();
        this.track2Length = in.readString();
        this.track2Status = in.readString();
        this.track3Length = in.readString();
        this.track3Status = in.readString();
        this.trackEncoding = in.readString();
        // These three reads come last because writeToParcel writes pinblock, data55 and seriaNo
        // after trackEncoding. A new field should be appended after seriaNo in both methods.
        this.pinblock = in.readString();
        this.data55 = in.readString();
        this.seriaNo = in.readString();
    }

    /**
     * Android looks up the static CREATOR field by name to rebuild a CardInfo from a Parcel,
     * including when SwipeCardInfo calls readParcelable.
     */
    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            // newArray only allocates an array of the given size filled with null.
            return new CardInfo[size];
        }
    };
}
