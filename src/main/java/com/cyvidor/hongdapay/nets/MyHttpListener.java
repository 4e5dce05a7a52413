/*
 * Adapts the litesuits HttpListener so that subclasses receive only response bodies whose
 * resultCode is 0. onStart can show a progress dialog bound to the request. onSuccess parses just
 * the envelope, then either forwards the raw JSON string to the abstract onSuccess or toasts
 * resultReason. onFailure toasts a network message, and onEnd dismisses the dialog and clears the
 * Context. After onEnd the instance has no Context left for dialogs or toasts.
 */
package com.cyvidor.hongdapay.nets;

import android.content.Context;

import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

public abstract  class MyHttpListener extends HttpListener<String> {
    private boolean showProgressDialog;
    private Context ctx;
    private ProgressDialog mProgressDialog;
    private boolean promptOnFailed;

    public MyHttpListener(Context ctx, boolean showProgressDialog,boolean promptOnFailed)
    {
        this.ctx=ctx;
        this.showProgressDialog=showProgressDialog;
        this.promptOnFailed=promptOnFailed;
    }
    /**
     * Defaults to showing the progress dialog and toasting failures.
     */
    public MyHttpListener(Context ctx)
    {
        this(ctx,true,true);
    }
    public MyHttpListener(Context ctx,boolean showProgressDialog){
        this(ctx,showProgressDialog,true);
    }
    @Override
    public void onStart(AbstractRequest<String> request) {
        if (showProgressDialog) {
            mProgressDialog = ProgressDialog.show(ctx);
            mProgressDialog.setBindRequest(request);
        }
    }



    public abstract void onSuccess(String resultJsonString);

    @Override
    public void onSuccess(String s, Response<String> response) {
        BasicResult result=BasicResult.parseResult(s);
        if(result.isSuccessful())
        {
            // Subclasses get the unparsed string and parse their own result type from it. An
            // unparseable body never reaches them, because parseResult turns it into code -1 and
            // the else branch handles it.
            onSuccess(s);
        }
        else
        {
            if(promptOnFailed)
                ToastUtils.show(ctx,result.getResultReason());
        }
    }

    @Override
    public void onFailure(HttpException e, Response<String> response) {
        if(promptOnFailed)
            ToastUtils.show(ctx,"请求失败!请检查网络是否正常~");
    }

    @Override
    public void onEnd(Response<String> response) {
        // dismiss
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ctx=null;
    }
}
