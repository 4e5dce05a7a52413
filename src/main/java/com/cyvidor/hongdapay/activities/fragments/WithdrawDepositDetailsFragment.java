/*
 * Shows the details of one withdrawal bill passed in as a fragment argument. init fills the
 * amount, status, time, serial number and type straight from that Bill. It also asks the server
 * for the trading detail of the same serial number and type. A progress dialog is shown while that
 * request runs, and a toast appears if it fails.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.Result.BillResult;
import com.cyvidor.hongdapay.models.Bill;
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

@EFragment(R.layout.fragment_withdraw_deposit_details)
public class WithdrawDepositDetailsFragment extends Fragment {
    @FragmentArg
    Bill data;
    private Context ctx;
    @ViewById
    TextView mTVStatus;
    @ViewById
    TextView mTradingTime;
    @ViewById
    TextView mTVType;
    @ViewById
    TextView mTVSerialNumber;
    @ViewById
    TextView mTVMoney;
    @ViewById
    TextView mTVServiceCharge;
    @ViewById
    TextView mTVCardNo;

    /**
     * ctx must be assigned before loadDetails, because the request callbacks read it. data is
     * dereferenced without a null check, so the argument is required.
     */
    @AfterViews
    public void init() {
        ctx = getActivity();
        loadDetails();
        mTVMoney.setText(data.getMoney());
        mTVStatus.setText(data.getStatusFriendly());
        mTradingTime.setText(data.getTradingdate());
        mTVSerialNumber.setText(data.getTradingno());
        mTVType.setText(data.getTradingTypeFriendly());
    }

    private void loadDetails() {
        Api api = new Api();
        // Sends the logged-in user's phone along with the bill's trading number and trading type.
        api.tradingdetail(User.load().getPhone(), data.getTradingno(), data.getTradingtype(),
                new HttpListener<String>() {

                    // Created in onStart and cleared in onEnd, so it holds a dialog only while a
                    // request is in flight.
                    private ProgressDialog mProgressDialog;

                    @Override
                    public void onStart(AbstractRequest<String> request) {
                        super.onStart(request);
                        mProgressDialog = ProgressDialog.show(ctx);
                        mProgressDialog.setBindRequest(request);
                        mProgressDialog.show();
                    }

                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        super.onSuccess(s, response);
                        // Only a server-reported failure is acted on, by showing its reason in a
                        // toast.
                        BillResult result = BasicResult.parseResult(s, BillResult.class);
                        if (!result.isSuccessful())
                            ToastUtils.show(ctx, result.getResultReason());
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        super.onFailure(e, response);
                        // Transport failures get a fixed network-error toast rather than the
                        // exception's message.
                        ToastUtils.show(ctx, "请求失败!请检查网络是否正常~");
                    }

                    @Override
                    public void onEnd(Response<String> response) {
                        super.onEnd(response);
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                });
    }
}
