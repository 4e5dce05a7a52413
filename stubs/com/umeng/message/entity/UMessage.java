// Stand-in for Umeng push's UMessage: one push message as the host hands it to PushAgent.receive.
package com.umeng.message.entity;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String custom;

    public UMessage() {
    }
}
