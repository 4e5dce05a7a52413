// Stand-in for Umeng push's UmengMessageHandler: the app's code that receives each push message.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengMessageHandler {

    public abstract void handleMessage(Context context, UMessage msg);
}
