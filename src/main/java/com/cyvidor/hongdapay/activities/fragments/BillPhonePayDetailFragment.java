/*
 * Shows the details of one phone top-up bill. Once the views are bound, init asks the server for
 * the transaction matching the bill argument, and a successful reply fills all nine text views. A
 * progress dialog is opened in onStart and bound to the request, and onEnd closes it. A refused
 * request or a network failure only shows a toast, and the fragment stays open.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Context;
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
 * 手机支付 账单详细
 */
@EFragment(R.layout.fragment_bill_phone_detial)
public class BillPhonePayDetailFragment extends Fragment {

    /**
     * The bill to show. Its trading number and trading type select the transaction the server
     * returns. It must be set before init runs, because loadDetails reads it directly.
     */
    @FragmentArg Bill data;

    /**
     * Bound by AndroidAnnotations from the layout by field name. Each view gets one field of the
     * detail reply and stays blank if the request does not succeed.
     */
    @ViewById TextView mTradingTime, mTVTransactionType, mTVDocumentNumber,
            mTVStatus, mTVMoney, mTVTerminalNumber, mTVSwipeCardNo,
            mTVPhoneNumber, mTVPhoneOperators;

    /**
     * The host activity, stored in init before the request starts, so the asynchronous callbacks
     * have a context for the dialog and the toasts.
     */
    private Context ctx;

    /**
     * Runs after the views are bound, so every text view exists before a reply can arrive and
     * write to it.
     */
    @AfterViews public void init(){
        ctx = getActivity();
        loadDetails();
    }

    private void loadDetails(){
        Api api = new Api();
        // The request is keyed by the logged-in user's phone plus the bill's trading number and
        // type. The QQ bill screen makes the same call and shows other fields of the same result
        // type.
        api.tradingdetail(User.load().getPhone(), data.getTradingno(), data.getTradingtype(), new HttpListener<String>() {

            // Held inside the listener so onEnd dismisses the same dialog that onStart opened for
            // this request.
            private ProgressDialog mProgressDialog;

            @Override public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog = ProgressDialog.show(ctx);
                mProgressDialog.setBindRequest(request);
                mProgressDialog.show();
            }

            @Override public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // The body is parsed into a TransactionDetailsResult, and isSuccessful chooses
                // between filling the views and showing the server's reason.
                TransactionDetailsResult result = BasicResult.parseResult(s, TransactionDetailsResult.class);
                if (result.isSuccessful()) {
                    mTVMoney.setText(result.getMoney());
                    mTVStatus.setText(result.getStatusFriendly());
                    mTradingTime.setText(result.getTradingdate());
                    mTVDocumentNumber.setText(result.getSerial());
                    mTVTransactionType.setText(result.getTradingtype());
                    mTVTerminalNumber.setText(result.getPosno());
                    mTVSwipeCardNo.setText(result.getCardno());
                    mTVPhoneNumber.setText(result.getTopupphone());
                    mTVPhoneOperators.setText(result.getOperatorFriendly());
                } else {
                    // On a refusal the fragment stays open with empty fields, whereas the QQ
                    // detail screen also finishes its activity.
                    ToastUtils.show(ctx, result.getResultReason());
                }
            }

            @Override public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(ctx, "请求失败!请检查网络是否正常~");
            }

            @Override public void onEnd(Response<String> response) {
                super.onEnd(response);
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }
}
