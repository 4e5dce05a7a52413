/*
 * Carries one record-detail response and turns its raw codes into Chinese display labels:
 * getStatusFriendly maps the numeric status, and getTradingTypeFriendly maps the tradingtype code.
 * Both return "未知" for values they do not list.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class QSRecordDetailResult  extends BasicResult{
    private String tradingtype;
    private String serial;
    private String cardno;
    private String money;
    private String tradingdate;
    private int status;
    private String posno;

    public String getStatusFriendly()
    {
        String ret="未知";
        // Only 0 to 5 have labels; for example, status 3 returns "出款失败", while 6 or -1 keeps the
        // default. Because status is an int, a missing JSON key gives 0 and so the label "待出款",
        // not the default.
        switch (status)
        {
            case 0:
                ret="待出款";
                break;
            case 1:
                ret="出款成功";
                break;
            case 2:
                ret="出款中";
                break;
            case 3:
                ret="出款失败";
                break;
            case 4:
                ret="未出款";
                break;
            case 5:
                ret="冻结";
                break;
        }
        return ret;
    }
    public String getTradingTypeFriendly()
    {
        String ret="未知";
        // Calling equals on the constant means a null tradingtype falls through every branch and
        // returns the default instead of throwing. The match is exact and case-sensitive, so
        // "hc002" is not recognised.
        if("HC002".equals(tradingtype))
            ret="收款";
        else if("HC003".equals(tradingtype))
            ret="话费充值";
        else if("HC005".equals(tradingtype))
            ret="信用卡还款";
        else if("HC006".equals(tradingtype))
            ret="供暖缴费";
        else if("HC009".equals(tradingtype))
            ret="Q币充值";

        return ret;
    }

    public String getTradingtype() {
        return tradingtype;
    }

    public void setTradingtype(String tradingtype) {
        this.tradingtype = tradingtype;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTradingdate() {
        return tradingdate;
    }

    public void setTradingdate(String tradingdate) {
        this.tradingdate = tradingdate;
    }



    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPosno() {
        return posno;
    }

    public void setPosno(String posno) {
        this.posno = posno;
    }
}
