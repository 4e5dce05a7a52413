/*
 * Shows the details of one QQ payment bill using the same transaction-detail request as the phone
 * bill screen. When the views are bound, init loads the transaction for the bill argument and
 * fills nine text views, including the QQ number and the count. The progress dialog is opened in
 * onStart and dismissed in onEnd. Unlike the phone screen, a refused request or a network failure
 * shows a toast and then finishes the host activity, so the user is never left on an empty detail
 * page.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.Result.TransactionDetailsResult;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * QQ 支付 账单详细
 */
@EFragment(R.layout.fragment_bill_qq_detial)
public class BillQQPayDetailFragment extends Fragment {

    /**
     * The bill to show. Its trading number and type identify the transaction, so it must be set
     * before init calls loadDetails.
     */
    @FragmentArg Bill data;

    /**
     * Bound from fragment_bill_qq_detial by field name. mTVQQNumber and mTVPayCount replace the
     * phone number and operator views of the phone bill screen.
     */
    @ViewById TextView mTradingTime, mTVTransactionType, mTVDocumentNumber,
            mTVStatus, mTVMoney, mTVTerminalNumber,
            mTVSwipeCardNo, mTVQQNumber, mTVPayCount;

    /**
     * Typed as Activity rather than Context because both failure paths call finish on it.
     */
    private Activity ctx;

    /**
     * Stores the activity before starting the request, since every callback below depends on ctx.
     */
    @AfterViews public void init(){
        ctx = getActivity();
        loadDetails();
    }

    private void loadDetails(){
        Api api = new Api();
        // Sends the logged-in user's phone with the bill's trading number and type, and gets the
        // reply as a raw string.
        api.tradingdetail(User.load().getPhone(), data.getTradingno(), data.getTradingtype(), new HttpListener<String>() {

            private ProgressDialog mProgressDialog;

            @Override public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog = ProgressDialog.show(ctx);
                mProgressDialog.setBindRequest(request);
                mProgressDialog.show();
            }

            @Override public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // Uses the same parsing and success check as the phone screen. Only the last two
                // fields shown differ.
                TransactionDetailsResult result = BasicResult.parseResult(s, TransactionDetailsResult.class);
                if (result.isSuccessful()) {
                    mTVMoney.setText(result.getMoney());
                    mTVStatus.setText(result.getStatusFriendly());
                    mTradingTime.setText(result.getTradingdate());
                    mTVDocumentNumber.setText(result.getSerial());
                    mTVTransactionType.setText(result.getTradingtype());
                    mTVTerminalNumber.setText(result.getPosno());
                    mTVSwipeCardNo.setText(result.getCardno());
                    mTVQQNumber.setText(result.getQqno());
                    mTVPayCount.setText(result.getNum());
                } else {
                    ToastUtils.show(ctx, result.getResultReason());
                    // Closes the whole host activity, not only this fragment, after the server's
                    // reason has been queued as a toast.
                    ctx.finish();
                }
            }

            @Override public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(ctx, "请求失败!请检查网络是否正常~");
                // A network failure also closes the activity, so a detail screen is never left
                // open without data.
                ctx.finish();
            }

            @Override public void onEnd(Response<String> response) {
                super.onEnd(response);
                mProgressDialog.dismiss();
                // Cleared so the listener does not keep the dismissed dialog.
                mProgressDialog = null;
            }
        });
    }
}
