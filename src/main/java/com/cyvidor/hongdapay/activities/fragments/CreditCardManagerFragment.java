/*
 * Manages one credit card: a monthly repayment reminder switch, the reminder day, a link to bill
 * history, and deletion. init shows the card's saved reminder state and attaches the toggle
 * listener after a delay, so the state set in init does not send an update. Reminder changes go
 * through updateRemindDate, which reads the toggle state and mRemindDay at the moment it is
 * called, so each caller sets mRemindDay first. A successful delete asks the host
 * CreditCardPaymentsActivity to show the list through toList.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.activities.BillHistoryActivity_;
import com.cyvidor.hongdapay.activities.CreditCardPaymentsActivity;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.dialog.ProgressDialog;
import com.cyvidor.hongdapay.models.CreditCard;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.nets.Api;
import com.cyvidor.hongdapay.nets.BasicResult;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.togglebutton.ToggleButton;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment public class CreditCardManagerFragment extends Fragment implements ToggleButton.OnToggleChanged {

    /**
     * The card being managed, passed as the "data" argument. creditno identifies it in the update
     * and delete requests, and isreminder and remindday set the starting UI.
     */
    @FragmentArg("data") CreditCard mCreditCard;
    /**
     * Reflects whether the reminder is on. updateRemindDate turns its state into the "0" or "1"
     * flag it sends.
     */
    @ViewById ToggleButton mTBtnRemindForRepayment;
    /**
     * The day-picker row. It is visible only while the reminder is on.
     */
    @ViewById View mBtnRemindDay;
    @ViewById TextView mTVRemindDay;

    /**
     * The day of the month sent to the server: 1 to 28 from the picker, or 0 when the reminder is
     * switched off. It starts at 0 rather than at the card's saved day, and only the picker or a
     * toggle-off changes it.
     */
    private int mRemindDay = 0;

    /**
     * Cached like the list fragment's root, so repeated onCreateView calls return the same view.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView is called after inflating, and its return value is ignored. root is
        // what the fragment shows.
        if(root == null){
            root = inflater.inflate(R.layout.fragment_credit_card_manager, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }else{
            // Detaches a reused root from its old container before it is returned again.
            ViewGroup parent = (ViewGroup)root.getParent();
            if(parent != null){
                parent.removeView(root);
            }
        }
        return root;
    }

    @AfterViews public void init(){
        // isreminder 0 means the reminder is on. For example, isreminder 0 with remindday 15 turns
        // the toggle on, shows "每月15日" and reveals the day row, while any other value turns it off
        // and hides the row.
        if(mCreditCard.getIsreminder() == 0){
            mTBtnRemindForRepayment.toggleOn();
            mTVRemindDay.setText(String.format("每月%d日", mCreditCard.getRemindday()));
            mBtnRemindDay.setVisibility(View.VISIBLE);
        }else{
            mTBtnRemindForRepayment.toggleOff();
            mTVRemindDay.setText(null);
            mBtnRemindDay.setVisibility(View.GONE);
        }
        // Attach the listener only after the initial toggle state has been applied
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                mTBtnRemindForRepayment.setOnToggleChanged(CreditCardManagerFragment.this);
            }
        }, 500);
    }

    /**
     * Opens BillHistoryActivity_ with the type extra "HC005". This card is not passed to it.
     */
    @Click(R.id.btn_temporary_quota) public void onTemporaryQuotaClick(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), BillHistoryActivity_.class);
        intent.putExtra("type", "HC005");
        startActivity(intent);
    }

    @Click(R.id.btn_remind_repayment) public void onRemindRepaymentClick(){
        // Lets the reminder row flip the toggle button.
        mTBtnRemindForRepayment.toggle();
    }

    @Click(R.id.btn_remind_day) public void onRemindDayClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
        // The picker offers days 1 to 28, each of which exists in every month, February included.
        final String[] days = new String[28];
        for(int i = 0; i < days.length; i ++){
            days[i] = String.format("每月%d日", i + 1);
        }
        builder.setItems(days, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is zero-based, so the third entry (which 2) stores day 3 and shows "每月3日".
                mRemindDay = which + 1;
                mTVRemindDay.setText(String.format("每月%d日", which + 1));
                // Sends the new day together with the current toggle state.
                updateRemindDate();
            }
        });
        builder.show();
    }

    @Click(R.id.btn_delete) public void onDeleteClick(){
        deleteCreditCard();
    }

    /**
     * Turning the reminder on only shows the day row and sends nothing until a day is picked.
     * Turning it off sends day 0 straight away.
     */
    @Override
    public void onToggle(ToggleButton mToggleButton, boolean on) {
        if(on){
            mBtnRemindDay.setVisibility(View.VISIBLE);
        }else{
            mBtnRemindDay.setVisibility(View.GONE);
            mRemindDay = 0;
            // mRemindDay is zeroed before the call because updateRemindDate reads it. Clearing the
            // text afterwards does not affect the request.
            updateRemindDate();
            mTVRemindDay.setText(null);
        }
    }

    private void updateRemindDate(){
        Api api = new Api();
        // The flag is "0" while the toggle is on and "1" when off, the same convention init reads
        // from isreminder. For example, picking day 5 with the toggle on sends "5" and "0".
        api.updatedate(User.load().getPhone(), mCreditCard.getCreditno(), String.valueOf(mRemindDay), mTBtnRemindForRepayment.isToggleOn() ? "0" : "1", new HttpListener<String>() {

            private ProgressDialog mProgressDialog;

            @Override public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                // Uses root's context because this fragment keeps no separate context field.
                mProgressDialog = ProgressDialog.show(root.getContext());
                mProgressDialog.setBindRequest(request);
            }

            @Override public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                // Parsed without a result class, because only the success flag and the reason are
                // needed.
                BasicResult result = BasicResult.parseResult(s);
                if (result.isSuccessful()) {
                    ToastUtils.show(root.getContext(), "信用卡提醒修改成功!");
                } else {
                    ToastUtils.show(root.getContext(), result.getResultReason());
                }
            }

            @Override public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(root.getContext(), "请求失败!请检查网络是否正常~");
            }

            @Override public void onEnd(Response<String> response) {
                super.onEnd(response);
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }

    /**
     * Asks the server to remove the card identified by the user's phone and the card's creditno.
     */
    private void deleteCreditCard(){
        Api api = new Api();
        api.deletecredit(User.load().getPhone(), mCreditCard.getCreditno(), new HttpListener<String>() {

            private ProgressDialog mProgressDialog;

            @Override public void onStart(AbstractRequest<String> request) {
                super.onStart(request);
                mProgressDialog = ProgressDialog.show(root.getContext());
                mProgressDialog.setBindRequest(request);
            }

            @Override public void onSuccess(String s, Response<String> response) {
                super.onSuccess(s, response);
                BasicResult result = BasicResult.parseResult(s);
                // On success, root's context is cast to CreditCardPaymentsActivity and its toList
                // is called. Hosting this fragment elsewhere would throw ClassCastException.
                if (result.isSuccessful()) {
                    ToastUtils.show(root.getContext(), "信用卡删除成功!");
                    ((CreditCardPaymentsActivity)root.getContext()).toList();
                } else {
                    ToastUtils.show(root.getContext(), result.getResultReason());
                }
            }

            @Override public void onFailure(HttpException e, Response<String> response) {
                super.onFailure(e, response);
                ToastUtils.show(root.getContext(), "请求失败!请检查网络是否正常~");
            }

            @Override public void onEnd(Response<String> response) {
                super.onEnd(response);
                // Dismissed in onEnd.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }
}
