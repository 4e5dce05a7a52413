/*
 * Splash screen that switches the push agent on and then waits two seconds. If a stored user with
 * a non-empty phone exists, it then opens the main screen; otherwise it opens the
 * login/registration chooser. In both cases it finishes itself. The delayed task runs on a
 * main-looper Handler, which onDestroy clears.
 */
package com.cyvidor.hongdapay.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.User;
import com.umeng.message.PushAgent;

public class InitActivity extends Activity {
    /**
     * Bound to the main looper, so the delayed routing runs on the UI thread, where activities are
     * started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();
        mPushAgent.onAppStart();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stored user counts as logged in only when its phone is non-empty;
                // LoginActivity sets that phone on every successful login.
                if (User.load() != null && !TextUtils.isEmpty(User.load().getPhone())) {
                    MainActivity_.intent(InitActivity.this).start();
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginRegistrationActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the routing.
        handler.removeCallbacksAndMessages(null);
    }
}
