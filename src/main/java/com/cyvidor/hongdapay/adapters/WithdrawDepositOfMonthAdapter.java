/*
 * Each row is a month header followed by a nested LinearListView of that month's withdrawal
 * records. The nested list is filled through a WithdrawDepositItemAdapter that is reused along
 * with the row.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.WithdrawDepositRecordMonth;
import com.cyvidor.hongdapay.widgets.linearlistview.LinearListView;

public class WithdrawDepositOfMonthAdapter extends BasicAdapter<WithdrawDepositRecordMonth> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, WithdrawDepositRecordMonth data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_record_month_of_withdraw_deposit);
        TextView mTVMonth = getViewFromViewHolder(convertView, R.id.mTVMonth);
        mTVMonth.setText(data.getMonth());
        // The cast assumes the nested list is only ever given a WithdrawDepositItemAdapter.
        LinearListView mListView = getViewFromViewHolder(convertView, R.id.mListView);
        // reuse the inner adapter of a recycled row
        WithdrawDepositItemAdapter adapter = (WithdrawDepositItemAdapter) mListView.getAdapter();
        if (adapter == null)
            adapter = new WithdrawDepositItemAdapter();
        else
            adapter.clear();

        adapter.addAll(data.getRecords());
        // The adapter is set again even when it is reused.
        mListView.setAdapter(adapter);
        return convertView;
    }
}
