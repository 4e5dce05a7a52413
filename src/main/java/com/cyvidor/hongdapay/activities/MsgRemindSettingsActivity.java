/*
 * Message reminder settings: tapping the row calls toggle(true) on the switch, and this activity
 * receives the switch's change callback through onToggle.
 */
package com.cyvidor.hongdapay.activities;

import android.view.View;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.widgets.togglebutton.ToggleButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_remind_settings)
public class MsgRemindSettingsActivity extends BaseActivity implements ToggleButton.OnToggleChanged {

    @ViewById
    ToggleButton mMsgRemindSwitcher;

    @AfterViews
    void init() {
        mMsgRemindSwitcher.setOnToggleChanged(this);
    }

    /**
     * 消息提醒
     */
    public void onMsgRemindClick(View v) {
        // The whole row acts as the switch, so a tap anywhere on it flips the toggle.
        mMsgRemindSwitcher.toggle(true);
    }

    @Override
    public void onToggle(ToggleButton mToggleButton, boolean on) {

    }
}
