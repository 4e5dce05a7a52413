/*
 * Request model adding pwd and a phonekey that is read from UmengRegistrar each time an instance
 * is built.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

import com.cyvidor.hongdapay.HDPayApplication;
import com.umeng.message.UmengRegistrar;

public class Login extends BasicModel {
    public String pwd;
    String phonekey=UmengRegistrar.getRegistrationId(HDPayApplication.instance);

}
