/*
 * Binds each QSRecord row into four text views: trade date, amount, trading name and status text.
 * Each value is taken unchanged from the record's getters.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.QSRecord;

public class QSRecordAdapter extends BasicAdapter<QSRecord> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, QSRecord data) {
        // The view is inflated only when none is recycled. Every text is set on each bind, so a
        // reused row shows no stale values.
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_qs_record);

        TextView mTVTXTime = getViewFromViewHolder(convertView, R.id.mTVTXTime);
        mTVTXTime.setText(data.getTradingdate());
        TextView mTVTXMoney = getViewFromViewHolder(convertView, R.id.mTVTXMoney);
        mTVTXMoney.setText(data.getMoney());
        TextView mTVTXType = getViewFromViewHolder(convertView, R.id.mTVTXType);
        mTVTXType.setText(data.getTradingname());
        TextView mTVTXDesc = getViewFromViewHolder(convertView, R.id.mTVTXDesc);
        mTVTXDesc.setText(data.getStatusFriendly());
        return convertView;
    }
}
