/*
 * Chooser between login and registration. On creation it finishes every other tracked activity, so
 * only this one is left, and it clears the stored user.
 */
package com.cyvidor.hongdapay.activities;

import android.os.Bundle;
import android.view.View;

import com.cyvidor.hongdapay.ActivityManager;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.User;

public class LoginRegistrationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);

        // Removing itself before finishAllActivity and adding itself back afterwards makes the
        // sweep finish everything but this screen.
        ActivityManager.getInstance().removeActivity(this);
        ActivityManager.getInstance().finishAllActivity();
        ActivityManager.getInstance().addActivity(this);
        User.clear();
    }

    public void onLoginClick(View v) {
        LoginActivity_.intent(this).start();
    }

    public void onRegistrationClick(View v) {
        RegistrationActivity_.intent(this).start();
    }
}
