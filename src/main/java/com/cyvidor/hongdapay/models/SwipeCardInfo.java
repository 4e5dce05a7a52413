/*
 * Bundles what one card-swipe operation needs so it can be handed between Android components as a
 * Parcelable. That covers the amount, an operation type, the CardInfo read from the card, a
 * signature, a rate, and the phone, card or payQQ details for the chosen payment. The TYPE
 * constants name the operation types, but setType accepts any int. Nothing here checks which pay
 * fields are filled for a given type. Parcelling nests CardInfo through writeParcelable and
 * readParcelable, so CardInfo's own field order is part of this class's parcel layout.
 */
package com.cyvidor.hongdapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SwipeCardInfo implements Parcelable {
    /**
     * The TYPE values run from 1 to 5. A new SwipeCardInfo has type 0, which matches none of them
     * until setType is called.
     */
    public static final int TYPE_COLLECTION = 1;//去收款
    public static final int TYPE_CREDIT_CARDS = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_QQ_COIN = 4;
    public static final int TYPE_BALANCE_QUERY = 5;//余额查询
    private String money;
    private int type;
    private CardInfo cardInfo;
    private String signature;
    /**
     * rate is an int while money is a string, and this class does no calculation with either.
     */
    private int rate;
    private String payPhone;
    private String payPhoneBusiness;
    private String payCard;
    private String payCardBankName;
    private String payQQ;
    private String payQQType;
    private String payQQCount;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayPhone() {
        return payPhone;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }

    public String getPayCard() {
        return payCard;
    }

    public void setPayCard(String payCard) {
        this.payCard = payCard;
    }

    public String getPayQQ() {
        return payQQ;
    }

    public void setPayQQ(String payQQ) {
        this.payQQ = payQQ;
    }

    public String getPayPhoneBusiness() {
        return payPhoneBusiness;
    }

    public void setPayPhoneBusiness(String payPhoneBusiness) {
        this.payPhoneBusiness = payPhoneBusiness;
    }

    public String getPayCardBankName() {
        return payCardBankName;
    }

    public void setPayCardBankName(String payCardBankName) {
        this.payCardBankName = payCardBankName;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public SwipeCardInfo() {
    }

    public String getPayQQType() {
        return payQQType;
    }

    public void setPayQQType(String payQQType) {
        this.payQQType = payQQType;
    }

    public String getPayQQCount() {
        return payQQCount;
    }

    public void setPayQQCount(String payQQCount) {
        this.payQQCount = payQQCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.money);
        dest.writeInt(this.type);
        // writeParcelable writes a null marker when cardInfo is null, so a swipe without card data
        // still round-trips. The flags argument of 0 marks this as an ordinary write, not a return
        // value.
        dest.writeParcelable(this.cardInfo, 0);
        dest.writeString(this.signature);
        dest.writeInt(this.rate);
        dest.writeString(this.payPhone);
        dest.writeString(this.payPhoneBusiness);
        dest.writeString(this.payCard);
        dest.writeString(this.payCardBankName);
        dest.writeString(this.payQQ);
        dest.writeString(this.payQQType);
        dest.writeString(this.payQQCount);
    }

    protected SwipeCardInfo(Parcel in) {
        this.money = in.readString();
        this.type = in.readInt();
        // Passing CardInfo's class loader lets readParcelable find the CardInfo CREATOR. This read
        // sits third, matching writeToParcel, and returns null when null was written.
        this.cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        this.signature = in.readString();
        this.rate = in.readInt();
        this.payPhone = in.readString();
        this.payPhoneBusiness = in.readString();
        this.payCard = in.readString();
        this.payCardBankName = in.readString();
        this.payQQ = in.readString();
        this.payQQType = in.readString();
        this.payQQCount = in.readString();
    }

    public static final Parcelable.Creator<SwipeCardInfo> CREATOR = new Parcelable.Creator<SwipeCardInfo>() {
        @Override
        public SwipeCardInfo createFromParcel(Parcel source) {
            return new SwipeCardInfo(source);
        }

        @Override
        public SwipeCardInfo[] newArray(int size) {
            return new SwipeCardInfo[size];
        }
    };
}
