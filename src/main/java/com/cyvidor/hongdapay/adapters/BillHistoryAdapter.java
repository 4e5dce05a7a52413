/*
 * Sticky-header adapter for transactions. Rows are inflated from the bill layout without binding
 * any Transaction fields, and every header shows today's month and day.
 */
package com.cyvidor.hongdapay.adapters;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Transaction;

public class BillHistoryAdapter extends BasicAdapter<Transaction> implements StickyListHeadersAdapter {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Transaction data) {
        return convertView == null ? inflater(parent, R.layout.item_bill) : convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_bill_history_header);
        TextView mTVMonth = getViewFromViewHolder(convertView, R.id.mTVMonth);
        mTVMonth.setText(DateFormat.format("MM月dd日", System.currentTimeMillis()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions 0 to 3 return header id 2 and later positions return id 1. So the first four
        // rows fall under one header and the rest under another.
        return position > 3 ? 1 : 2;
    }
}
