/*
 * Carries one transaction-detail response, with helpers that turn the operator and status codes
 * into display labels. The common fields are serial, cardno, money, tradingdate, tradingtype,
 * status and posno. Beside them sit three more pairs: qqno and num, creditcardno and bankname, and
 * topupphone and operator. Any field a response omits stays null, or 0 for status.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class TransactionDetailsResult extends BasicResult{
    private int status;
    /**
     * The amount and the time are kept as the Strings the server sends; no number or date parsing
     * happens in this class.
     */
    private String serial;// 订单号
    private String cardno;// 收款卡号
    private String money;// 交易金额
    private String tradingdate;// 交易时间
    private String tradingtype;// 交易类型：HC006 供暖缴费，HC005 信用卡还款，HC003话费充值，HC002 收款
    private String posno;

    private String qqno;
    private String num;

    private String creditcardno;
    private String bankname;

    private String topupphone;
    private String operator;


    public String getOperatorFriendly()
    {
        String ret="未知运营商";
        // This is an exact, case-sensitive match on three lowercase codes; a null or unlisted
        // operator returns "未知运营商".
        if("yidong".equals(operator))
            ret = "中国移动";
        else if("liantong".equals(operator))
            ret = "中国联通";
        else if("dianxin".equals(operator))
            ret = "中国电信";
        return ret;
    }
    public String getStatusFriendly()
    {
        String ret="未知";
        // These labels differ from QSRecordDetailResult for the same numbers: here 0 means "成功",
        // so a response with no status key also reads as "成功". Any value outside 0 to 2 gives
        // "未知".
        switch (status)
        {
            case 0:
                ret="成功";
                break;
            case 1:
                ret="失败";
                break;
            case 2:
                ret="充值中";
                break;
        }
        return ret;
    }


    public String getQqno() {
        return qqno;
    }

    public void setQqno(String qqno) {
        this.qqno = qqno;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreditcardno() {
        return creditcardno;
    }

    public void setCreditcardno(String creditcardno) {
        this.creditcardno = creditcardno;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getTopupphone() {
        return topupphone;
    }

    public void setTopupphone(String topupphone) {
        this.topupphone = topupphone;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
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
