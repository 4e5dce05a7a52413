/*
 * Wraps a response as a raw JSON map, for callers that read keys directly instead of binding to a
 * typed BasicResult subclass.
 */
package com.cyvidor.hongdapay.nets;

import com.alibaba.fastjson.JSONObject;

public class MapResult extends JSONObject {


    public  boolean isSuccessful(){
        // Compares the string form of resultCode, so a numeric 0 in the JSON also counts as
        // success; a missing key gives null and therefore false.
        return "0".equals(getString("resultCode"));
    }

    public  String getResultReason() {
        return getString("resultReason");
    }



    public static MapResult parseResult(String resultJsonString){
        MapResult ret=null;
        try {
            ret=JSONObject.parseObject(resultJsonString,MapResult.class);
            if (ret == null) {
                throw new IllegalArgumentException("empty response");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The fallback stores "-1" as a string, so isSuccessful returns false for unparseable
            // or empty bodies.
            ret=new MapResult();
            ret.put("resultCode","-1");
            ret.put("resultReason","服务器返回数据格式错误!");
        }
        return ret;
    }
}
