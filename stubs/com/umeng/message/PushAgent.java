// Stand-in for Umeng push's PushAgent: one agent per process; no push service is contacted.
// The host hands messages in through receive(), which passes them to the handler on the main
// thread while the agent is enabled.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private volatile boolean enabled;
    private volatile UmengMessageHandler handler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The real agent reports the app start for its statistics; nothing is reported here.
     */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    public void receive(final UMessage msg) {
        if (!enabled || handler == null) {
            return;
        }
        final UmengMessageHandler h = handler;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                h.handleMessage(context, msg);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
