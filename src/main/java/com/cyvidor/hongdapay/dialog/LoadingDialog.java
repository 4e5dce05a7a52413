/*
 * A centred, fully opaque dialog that shows one loading text view; the setters replace that text.
 */
package com.cyvidor.hongdapay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;

/**
 * 自定义进度条对话框
 */
public class LoadingDialog extends Dialog {
    private WindowManager.LayoutParams lp;
    private TextView loadtext;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_loading);
        loadtext = (TextView) this.findViewById(R.id.loading_text);
        // Window attributes are read after setContentView, changed, then written back; alpha 1.0
        // means no transparency.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void setMessage(String message) {
        loadtext.setText(message);
    }

    public void setMessage(int msgRes) {
        loadtext.setText(msgRes);
    }

    /**
     * Does the same as setMessage(String).
     */
    public void setLoadText(String mLoadText) {
        this.loadtext.setText(mLoadText);
    }
}
