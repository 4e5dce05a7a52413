/*
 * Wraps a LoadingDialog that is non-cancelable unless it is bound to a request or built with a
 * cancelable flag. Binding a request makes cancelling the dialog call the request's cancel through
 * onCancel. Errors from show and dismiss are caught and ignored, so a failed show leaves the
 * dialog hidden without notice.
 */
package com.cyvidor.hongdapay.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.litesuits.http.request.AbstractRequest;

/**
 * 封装基础进度条对话框
 */
public class ProgressDialog implements DialogInterface.OnCancelListener {

    private LoadingDialog mDialog;

    /**
     * Null until setBindRequest is called. While null, a cancel only closes the dialog.
     */
    private AbstractRequest bindRequest;

    /**
     * @param context  上下文
     * @param mMessage 内容
     * @return 进度条对话框
     */
    public static ProgressDialog show(Context context, String mMessage) {
        // Returns the shown instance so the caller can dismiss it later.
        return new ProgressDialog(context, mMessage).show();
    }

    /**
     * @param context 上下文
     * @return 进度条对话框
     */
    public static ProgressDialog show(Context context) {
        return new ProgressDialog(context).show();
    }

    public ProgressDialog(Context context) {
        mDialog = new LoadingDialog(context);
        mDialog.setCancelable(false);
    }

    /**
     * Makes the dialog cancelable, with this object as its cancel listener, so cancelling it
     * cancels the request.
     */
    public void setBindRequest(AbstractRequest request) {
        this.bindRequest = request;
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(this);
    }

    public ProgressDialog(Context context, String mMessage) {
        mDialog = new LoadingDialog(context);
        mDialog.setMessage(mMessage);
        mDialog.setCancelable(false);
    }

    public ProgressDialog(Context context, int message) {
        mDialog = new LoadingDialog(context);
        mDialog.setMessage(context.getString(message));
        mDialog.setCancelable(false);
    }

    /**
     * Registers this object as cancel listener, so a request bound later is cancelled together
     * with the dialog.
     */
    public ProgressDialog(Context context, String msg, boolean cancelable) {
        mDialog = new LoadingDialog(context);
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        mDialog.setOnCancelListener(this);
    }

    /**
     * Replaces this object as the single cancel listener, so a bound request is no longer
     * cancelled.
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    public void setMessage(String mMessage) {
        if (mDialog != null)
            mDialog.setMessage(mMessage);
    }

    public void setMessage(int msgRes) {
        if (mDialog != null)
            mDialog.setMessage(msgRes);
    }

    public void show(String mMessage) {
        setMessage(mMessage);
        show();
    }

    public void show(int msgRes) {
        setMessage(msgRes);
        show();
    }
    public ProgressDialog show() {
        // The exception is ignored, so show() always returns this even if the window was not
        // shown.
        try {
            if (mDialog != null) {
                mDialog.show();
            }
        } catch (Exception ignored) {
        }
        return this;
    }

    public void setCancelable(boolean flag) {
        // Each call also turns off outside-touch cancelling; call setCanceledOnTouchOutside
        // afterwards to turn it on again.
        mDialog.setCancelable(flag);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
        try {
            // The isShowing check makes calling dismiss before show, or twice, do nothing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (bindRequest != null) {
            bindRequest.cancel();
        }
    }
}
