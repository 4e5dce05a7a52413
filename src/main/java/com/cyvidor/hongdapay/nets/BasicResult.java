package com.cyvidor.hongdapay.nets;

import com.alibaba.fastjson.JSONObject;

/**
 * Common envelope for server responses. Subclasses add their payload fields.
 */
public class BasicResult  {
    public int resultCode;
    public String resultReason;

    /**
     * Only code 0 counts as success. A response with no resultCode leaves the int at 0 and also
     * counts as success.
     */
    public boolean isSuccessful(){
        return this.resultCode==0;
    }

    public String getResultReason() {
        return resultReason;
    }

    public void setResultReason(String resultReason) {
        this.resultReason = resultReason;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * On a parse exception, or an empty or null body, returns a new instance of clazz with code
     * -1 and a fixed message instead of throwing. clazz therefore needs a public no-arg
     * constructor.
     */
    public static <T extends BasicResult> T parseResult(String resultJsonString, Class<T> clazz){
        T ret=null;
        try {
            ret=JSONObject.parseObject(resultJsonString,clazz);
            if (ret == null) {
                throw new IllegalArgumentException("empty response");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try {
                ret=clazz.newInstance();
            }catch (Exception ex){

            }
            ret.setResultCode(-1);
            ret.setResultReason("服务器返回数据格式错误!");
        }
        return ret;
    }
    /**
     * Parses only the envelope. Payload fields are ignored, which is enough to check resultCode.
     * An empty or null body gives the same error result as bad JSON.
     */
    public static BasicResult parseResult(String resultJsonString){
        BasicResult ret=null;
        try {
            ret=JSONObject.parseObject(resultJsonString,BasicResult.class);
            if (ret == null) {
                throw new IllegalArgumentException("empty response");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret=new BasicResult();
            ret.setResultCode(-1);
            ret.setResultReason("服务器返回数据格式错误!");
        }
        return ret;
    }
}
