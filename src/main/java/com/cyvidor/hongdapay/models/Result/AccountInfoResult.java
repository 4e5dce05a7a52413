/*
 * Response holder for account details: five string fields on top of whatever BasicResult carries,
 * each filled through a setter and read back unchanged through its getter.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

public class AccountInfoResult extends BasicResult {

    /**
     * All five fields start as null and stay null until their matching setter runs, so callers
     * must allow for null from any getter.
     */
    private String headname;
    private String accountname;
    private String accountnum;
    private String branchname;
    private String banknum;

    public void setHeadname(String headname) {
        this.headname = headname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setAccountnum(String accountnum) {
        this.accountnum = accountnum;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public void setBanknum(String banknum) {
        this.banknum = banknum;
    }

    public String getHeadname() {
        return headname;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getAccountnum() {
        return accountnum;
    }

    public String getBranchname() {
        return branchname;
    }

    public String getBanknum() {
        return banknum;
    }
}
