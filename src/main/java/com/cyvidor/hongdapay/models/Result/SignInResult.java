/*
 * Holds the sign-in reply's working-key string. The class comment gives how the string divides,
 * and nothing here checks its length.
 */
package com.cyvidor.hongdapay.models.Result;

import com.cyvidor.hongdapay.nets.BasicResult;

/**
 * key is the hex working-key string: the first 48 characters are the PIN key with its check
 * value, the rest the MAC/data key with its check value.
 */
public class SignInResult extends BasicResult {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
