/*
 * A bean describing one withdrawal for display. It holds the amount and commission as floats, the
 * bank name and card id, an sn string, a status string, a type flag and a millisecond timestamp.
 */
package com.cyvidor.hongdapay.models;

/**
 * One withdrawal. type 0 is a normal withdrawal, any other value a quick one; timeStrap is in
 * milliseconds since the epoch.
 */
public class WithdrawDepositRecord {
    private String description;
    /**
     * money and commission are binary floats, so a value such as 0.1 is not exact; format them for
     * display rather than comparing them for equality.
     */
    private float money;
    private String bankName;
    private String cardId;
    private String sn;
    private float commission;
    /**
     * Only 0 means normal; every other value, negative ones included, counts as quick.
     */
    private int type;
    /**
     * A long, so epoch milliseconds fit; the value is 0 until set.
     */
    private long timeStrap;
    /**
     * Free text; nothing here limits which values it takes.
     */
    private String status;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public float getCommission() {
        return commission;
    }

    public void setCommission(float commission) {
        this.commission = commission;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStrap() {
        return timeStrap;
    }

    public void setTimeStrap(long timeStrap) {
        this.timeStrap = timeStrap;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
