/*
 * Response holder for a list of BankLogo entries; the list reference is stored and returned as is,
 * and is null until set.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.models.BankLogo;
import com.cyvidor.hongdapay.nets.BasicResult;

import java.util.List;

public class BanksResult extends BasicResult {
    private List<BankLogo> choselist;

    public List<BankLogo> getChoselist() {
        return choselist;
    }

    public void setChoselist(List<BankLogo> choselist) {
        this.choselist = choselist;
    }
}
