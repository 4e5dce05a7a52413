/*
 * Each month row holds a nested LinearListView listing that month's transactions. A recycled row
 * keeps its inner BillItemAdapter, which is cleared and refilled; a fresh row gets a new adapter.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.MonthTransaction;
import com.cyvidor.hongdapay.widgets.linearlistview.LinearListView;

public class BillOfMonthAdapter extends BasicAdapter<MonthTransaction> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, MonthTransaction data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_record_bill);
        TextView mTVMonth = getViewFromViewHolder(convertView, R.id.mTVMonth);
        mTVMonth.setText(data.getMonth());
        LinearListView mListView = getViewFromViewHolder(convertView, R.id.mListView);
        com.cyvidor.hongdapay.activities.fragments.BillItemAdapter adapter = (com.cyvidor.hongdapay.activities.fragments.BillItemAdapter) mListView.getAdapter();
        if(adapter == null){
            adapter = new com.cyvidor.hongdapay.activities.fragments.BillItemAdapter();
        }else{
            adapter.clear();
        }
        // addAll notifies the inner adapter of the new items.
        adapter.addAll(data.getTransactions());
        // Set on every call so that a newly created adapter reaches the list; a reused one is
        // simply set again.
        mListView.setAdapter(adapter);
        return convertView;
    }
}
