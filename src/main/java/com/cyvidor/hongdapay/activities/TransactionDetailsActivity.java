/*
 * Shows one bill's details by choosing a detail fragment from the bill's trading type. init reads
 * the Bill injected from the "data" extra and wraps it in a Bundle under the same "data" key. It
 * then places the chosen fragment in mFragmentContainer. Any type not listed gets a toast and the
 * screen closes.
 */
package com.cyvidor.hongdapay.activities;

import android.os.Bundle;

import com.cyvidor.hongdapay.activities.fragments.BillCollectionDetailFragment_;
import com.cyvidor.hongdapay.activities.fragments.BillCreditPayDetailFragment_;
import com.cyvidor.hongdapay.activities.fragments.BillPhonePayDetailFragment_;
import com.cyvidor.hongdapay.activities.fragments.BillQQPayDetailFragment_;
import com.cyvidor.hongdapay.activities.fragments.WithdrawDepositDetailsFragment_;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 这个Activity用来显示若干交易的详情。
 * 实现原理：各个交易使用不同的Fragment，以各个Fragment来代表自己的详情
 */
@EActivity(R.layout.activity_transaction_details)
public class TransactionDetailsActivity extends BaseActivity {

    /**
     * Filled from the intent extra named after this field, so callers must put the Bill under
     * "data". init reads it without a null check, so it must be present.
     */
    @Extra
    Bill data;

    @AfterViews
    public void init() {

        // Each comparison puts the constant first, so a null trading type falls through to the
        // unknown branch instead of throwing.
        String tradingType = data.getTradingtype();
        if ("HC002".equals(tradingType)) {

            // Every branch repeats the same steps: build a generated fragment, attach the Bill as
            // its argument, and replace the container's content. Only the fragment class differs.
            BillCollectionDetailFragment_ frg = new BillCollectionDetailFragment_();
            Bundle args = new Bundle();
            // The key "data" matches the @FragmentArg field name in the detail fragments, and that
            // is how the generated fragment finds its Bill.
            args.putParcelable("data", data);
            frg.setArguments(args);
            replaceFragment(R.id.mFragmentContainer, frg);
        } else if ("HC003".equals(tradingType)) {

            BillPhonePayDetailFragment_ frg = new BillPhonePayDetailFragment_();
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            frg.setArguments(args);
            replaceFragment(R.id.mFragmentContainer, frg);
        } else if ("HC005".equals(tradingType)) {

            BillCreditPayDetailFragment_ frg = new BillCreditPayDetailFragment_();
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            frg.setArguments(args);
            replaceFragment(R.id.mFragmentContainer, frg);
        } else if ("HC006".equals(tradingType)) {

            WithdrawDepositDetailsFragment_ frg = new WithdrawDepositDetailsFragment_();
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            frg.setArguments(args);
            replaceFragment(R.id.mFragmentContainer, frg);
        } else if ("HC009".equals(tradingType)) {

            BillQQPayDetailFragment_ frg = new BillQQPayDetailFragment_();
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            frg.setArguments(args);
            replaceFragment(R.id.mFragmentContainer, frg);
        } else {
            // With no matching fragment there would be nothing to show, so the activity finishes
            // after the toast instead of staying empty.
            ToastUtils.show(this, "未知交易类型");

            finish();// finish掉这个界面
        }
    }
}
