/*
 * init turns the Umeng PushAgent on and installs a message handler. For each message, the handler
 * builds a Push and saves it through PushManager to get its id. It then uses that id both as the
 * PendingIntent request code and as the notification id, so each message gets its own notification
 * and tap action.
 */
package com.cyvidor.hongdapay.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvidor.hongdapay.HDPayApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Switches Umeng push on and routes each received message into PushManager and the notification
 * bar.
 */
public class UMPushIniter {

    public static void init(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // Every message is stored as unread and shown as its own notification, which
                // opens the app when tapped.
                Push push = new Push(PushTypes.PUSH_CHAT_GROUP, msg.title, msg.text);
                // Must come before getId is read below, because the id is 0 until the push is
                // saved.
                PushManager.getInstance().addPush(push);

                // Stays null when the package has no launch intent, and is then passed on as null.
                PendingIntent contentIntent = null;
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    // A separate request code per push keeps the PendingIntents apart.
                    // FLAG_UPDATE_CURRENT refreshes a reused one, and newer Android versions
                    // require the mutability flag.
                    contentIntent = PendingIntent.getActivity(context, push.getId(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                HDPayApplication.instance.sendNotification(push.getId(), msg.title, msg.title,
                        msg.text, contentIntent);
            }
        });
    }
}
