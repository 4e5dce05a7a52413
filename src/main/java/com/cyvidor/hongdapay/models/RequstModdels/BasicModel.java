/*
 * Base request parameter model holding a phone number, a timestamp fixed when the object is built,
 * and a digest of both that only the phone constructor computes.
 */
package com.cyvidor.hongdapay.models.RequstModdels;

import android.text.format.DateFormat;

import com.litesuits.http.request.param.HttpParamModel;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;

public class BasicModel implements HttpParamModel {
    private String mac="";
    private String phone = "";
    private String time=DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();

    public BasicModel(String phone){
        // this() runs the field initializers first, so time already holds its 14-character value
        // before the key is built from it.
        this();
        this.phone = phone;
        // mac is the hex MD5 of the timestamp followed by the phone number
        String key = String.format("%s%s", time,phone);
        mac = HexUtil.encodeHexStr(MD5Util.md5(key));
    }
    public BasicModel() {

    }

}
