/*
 * Binds today's bill rows into four text views: trading date, amount, trading name and status
 * text. Each value is copied as text straight from the Bill getters.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;

public class TodayTransactionAdapter extends BasicAdapter<Bill> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Bill data) {
        // The view is inflated only when no recycled view is passed in. All four texts are set on
        // every bind.
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_today_transaction);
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
