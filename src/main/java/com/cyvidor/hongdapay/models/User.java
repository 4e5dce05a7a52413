/*
 * Single persisted user profile, cached in a static field and stored through the application's
 * litesuits orm database as row id 1. load returns the cached object, otherwise reads row 1,
 * otherwise creates and saves a fresh one. clear deletes every User row and drops the cache, so
 * the next load starts over. Setters change only the in-memory object until save is called.
 */
package com.cyvidor.hongdapay.models;

import com.cyvidor.hongdapay.HDPayApplication;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class User {
    /**
     * Shared cache used by load; it is set by the constructor and by load, and reset to null by
     * clear.
     */
    private static User instance;
    /**
     * The key is assigned by the app rather than generated and must stay 1, because load always
     * queries id 1; a different id set through setId would make save write a row that load never
     * finds.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id = 1;
    private String phone;
    private String posno;
    private String posgenre;
    private String backreason;
    private String isreal;
    private String dmnum;
    private String dealstatus;
    private String rolllist;
    /**
     * settlement, audit and remind are ints and read as 0 until set.
     */
    private int settlement;
    private int audit;
    private String realbanklist;
    private String headurl;
    private int remind;
    private String logintime;
    private String qcoinslist;
    private String resultCode;
    private String datalogo;
    private String poslist;
    private String choselist;
    private String intervaltime;
    private String realname;

    /**
     * Private, so outside code goes through load; assigning instance here makes any newly built
     * User the cached one.
     */
    private User() {
        instance = this;
    }

    /**
     * Returns true only when db.save reports more than zero rows affected.
     */
    public boolean save() {
        DataBase db = HDPayApplication.instance.getBaseDatabase();
        return db.save(this) > 0;
    }

    public static User load() {
        // The first call in a process, or the first after clear, goes to the database; later calls
        // return the cached object without a query.
        if (instance == null) {
            instance = HDPayApplication.instance.getBaseDatabase().queryById(1L, User.class);
        }
        // No row 1 exists yet, so a default user with id 1 is created and persisted so later reads
        // find it.
        if (instance == null) {
            instance = new User();
            instance.save();
        }
        return instance;
    }

    /**
     * Deletes all User rows, not only row 1, and then nulls the cache so the next load queries
     * again instead of returning the removed object.
     */
    public static void clear() {
        HDPayApplication.instance.getBaseDatabase().deleteAll(User.class);
        instance = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPosno() {
        return posno;
    }

    public void setPosno(String posno) {
        this.posno = posno;
    }

    public String getPosgenre() {
        return posgenre;
    }

    public void setPosgenre(String posgenre) {
        this.posgenre = posgenre;
    }

    public String getBackreason() {
        return backreason;
    }

    public void setBackreason(String backreason) {
        this.backreason = backreason;
    }

    public String getIsreal() {
        return isreal;
    }

    public void setIsreal(String isreal) {
        this.isreal = isreal;
    }

    public String getDmnum() {
        return dmnum;
    }

    public void setDmnum(String dmnum) {
        this.dmnum = dmnum;
    }

    public String getDealstatus() {
        return dealstatus;
    }

    public void setDealstatus(String dealstatus) {
        this.dealstatus = dealstatus;
    }

    public String getRolllist() {
        return rolllist;
    }

    public void setRolllist(String rolllist) {
        this.rolllist = rolllist;
    }

    public int getSettlement() {
        return settlement;
    }

    public void setSettlement(int settlement) {
        this.settlement = settlement;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public String getRealbanklist() {
        return realbanklist;
    }

    public void setRealbanklist(String realbanklist) {
        this.realbanklist = realbanklist;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getQcoinslist() {
        return qcoinslist;
    }

    public void setQcoinslist(String qcoinslist) {
        this.qcoinslist = qcoinslist;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getDatalogo() {
        return datalogo;
    }

    public void setDatalogo(String datalogo) {
        this.datalogo = datalogo;
    }

    public String getPoslist() {
        return poslist;
    }

    public void setPoslist(String poslist) {
        this.poslist = poslist;
    }

    public String getChoselist() {
        return choselist;
    }

    public void setChoselist(String choselist) {
        this.choselist = choselist;
    }

    public String getIntervaltime() {
        return intervaltime;
    }

    public void setIntervaltime(String intervaltime) {
        this.intervaltime = intervaltime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
