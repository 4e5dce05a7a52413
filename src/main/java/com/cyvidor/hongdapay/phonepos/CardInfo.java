/*
 * Plain holder for the data of one card read and the payment around it, from PIN block and tracks
 * to amount and contact numbers. Every field is a String that starts null and changes only through
 * its setter; nothing here validates, formats or derives one field from another.
 */
package com.cyvidor.hongdapay.phonepos;

public class CardInfo {

    private String pinblock;//密文密码
    /**
     * Stored as given and never recomputed here when other fields change.
     */
    private String mac;
    private String cardnum;//卡号
    /**
     * Track data is stored exactly as passed; nothing here shows whether it is encrypted.
     */
    private String track2;
    private String track3;
    private String data55;//IC信息
    private String seriaNo;
    private String cardExpire;//卡有效期
    private String posno;
    private String userno;
    private String termBn;
    /**
     * Amount kept as text; no unit or number format is enforced here, so callers must agree on
     * one.
     */
    private String money;
    private String phoneNum;//用户手机号
    private String repayNum;//信用卡手机号
    private String QQNum;//QQ号
    /**
     * Held as text, so comparing it with the int codes in PosTypes needs a conversion first.
     */
    private String postype;

    public String getPinblock() {
        return pinblock;
    }

    public void setPinblock(String pinblock) {
        this.pinblock = pinblock;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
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

    public String getCardExpire() {
        return cardExpire;
    }

    public void setCardExpire(String cardExpire) {
        this.cardExpire = cardExpire;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPosno() {
        return posno;
    }

    public void setPosno(String posno) {
        this.posno = posno;
    }

    public String getTermBn() {
        return termBn;
    }

    public void setTermBn(String termBn) {
        this.termBn = termBn;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getRepayNum() {
        return repayNum;
    }

    public void setRepayNum(String repayNum) {
        this.repayNum = repayNum;
    }

    public String getQQNum() {
        return QQNum;
    }

    public void setQQNum(String QQNum) {
        this.QQNum = QQNum;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }
}
