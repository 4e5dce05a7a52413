/*
 * Wraps a DialogPlus whose header title and cancel/confirm footer surround content supplied by the
 * caller. Each constructor builds the dialog, finds the title and both footer buttons, and
 * registers this object as their click listener. Setters change the title, button text and
 * visibility before or after show. A click on either button goes to the optional
 * OnButtonClickListener, and the dialog is then dismissed.
 */
package com.cyvidor.hongdapay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * 基础对话框
 */
public class DialogBase implements View.OnClickListener {
    private DialogPlus mDialogPlus;
    private TextView mHeaderTitle;
    private OnButtonClickListener mOnButtonClickListener;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    /**
     * Leaves cancelability at the builder default, unlike the resource-id constructor below.
     */
    public DialogBase(Context context, View mContentView, DialogPlus.Gravity mGravity) {
        DialogPlus.Builder builder = new DialogPlus.Builder(context);
        ViewHolder holder = new ViewHolder(mContentView);
        builder.setContentHolder(holder);
        builder.setHeader(R.layout.dialog_header);
        builder.setFooter(R.layout.dialog_footer);
        builder.setGravity(mGravity);
        mDialogPlus = builder.create();
        mHeaderTitle = (TextView) mDialogPlus.findViewById(R.id.mHeaderTitle);
        // The header and footer views are looked up on the created dialog, so these lookups only
        // work after create().
        mDialogPlus.findViewById(R.id.footer_close_button).setOnClickListener(this);
        mDialogPlus.findViewById(R.id.footer_confirm_button).setOnClickListener(this);
        mBtnCancel = (Button) mDialogPlus.findViewById(R.id.footer_close_button);
        mBtnConfirm = (Button) mDialogPlus.findViewById(R.id.footer_confirm_button);
    }

    public DialogBase(Context context, int mContentViewRes, DialogPlus.Gravity mGravity) {
        DialogPlus.Builder builder = new DialogPlus.Builder(context);
        ViewHolder holder = new ViewHolder(mContentViewRes);
        builder.setContentHolder(holder);
        builder.setHeader(R.layout.dialog_header);
        builder.setFooter(R.layout.dialog_footer);
        builder.setGravity(mGravity);
        // Back press and outside taps cannot close this variant, so only the footer buttons or an
        // explicit dismiss() close it.
        builder.setCancelable(false);
        mDialogPlus = builder.create();
        mHeaderTitle = (TextView) mDialogPlus.findViewById(R.id.mHeaderTitle);
        mDialogPlus.findViewById(R.id.footer_close_button).setOnClickListener(this);
        mDialogPlus.findViewById(R.id.footer_confirm_button).setOnClickListener(this);
        mBtnCancel = (Button) mDialogPlus.findViewById(R.id.footer_close_button);
        mBtnConfirm = (Button) mDialogPlus.findViewById(R.id.footer_confirm_button);

    }

    /**
     * This hides both buttons; with a non-cancelable dialog the caller must then call dismiss()
     * itself.
     */
    public void hideFooter() {
        mDialogPlus.getFooterView().setVisibility(View.GONE);
    }

    public void setButtonVisible(boolean confirmVisible, boolean cancelVisible) {
        if (confirmVisible)
            mBtnConfirm.setVisibility(View.VISIBLE);
        else
            mBtnConfirm.setVisibility(View.GONE);
        if (cancelVisible)
            mBtnCancel.setVisibility(View.VISIBLE);
        else
            mBtnCancel.setVisibility(View.GONE);
    }

    public void setButtonText(int confirmTextRes, int cancelTextRes) {
        // -1 means keep the current text. For example, setButtonText(-1, someRes) changes only the
        // cancel button.
        if (confirmTextRes != -1) {
            mBtnConfirm.setText(confirmTextRes);
        }
        if (cancelTextRes != -1) {
            mBtnCancel.setText(cancelTextRes);
        }
    }

    public void setButtonText(String confirmText, String cancelText) {
        mBtnConfirm.setText(confirmText);
        mBtnCancel.setText(cancelText);
    }

    public void show() {
        mDialogPlus.show();
    }

    public void dismiss() {
        mDialogPlus.dismiss();
    }

    public View findViewById(int id) {
        return mDialogPlus.findViewById(id);
    }

    public void setOnButtonClickListener(OnButtonClickListener mOnButtonClickListener) {
        this.mOnButtonClickListener = mOnButtonClickListener;
    }

    public void setTitle(String title) {
        mHeaderTitle.setText(title);
    }

    public void setTitle(int title) {
        mHeaderTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the click still dismisses the dialog. Any id other than the close
        // button is treated as confirm.
        if (mOnButtonClickListener != null)
            if (id == R.id.footer_close_button) {
                mOnButtonClickListener.onCloseClick(DialogBase.this);
            } else {
                mOnButtonClickListener.onComfirmClick(DialogBase.this);
            }
        // Runs after the callback in every case, so a callback cannot keep the dialog open.
        mDialogPlus.dismiss();
    }

    /**
     * Callbacks for the footer buttons; each receives this wrapper so the handler can read views
     * through findViewById.
     */
    public interface OnButtonClickListener {
        public void onCloseClick(DialogBase dialogBase);

        public void onComfirmClick(DialogBase dialogBase);
    }
}
