/*
 * Binds a single withdrawal record. The date is formatted from the record's time value, the amount
 * is shown with two decimals, a style is chosen by the record's type, and a description line comes
 * from the status or the commission.
 */
package com.cyvidor.hongdapay.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.WithdrawDepositRecord;

public class WithdrawDepositItemAdapter extends BasicAdapter<WithdrawDepositRecord> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, WithdrawDepositRecord data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_withdraw_deposit);
        TextView mTVTXTime = getViewFromViewHolder(convertView, R.id.mTVTXTime);
        // Formats the record's time value with the pattern yyyy-MM-dd.
        mTVTXTime.setText(DateFormat.format("yyyy-MM-dd", data.getTimeStrap()));
        TextView mTVTXMoney = getViewFromViewHolder(convertView, R.id.mTVTXMoney);
        // Uses two decimal places, so 12.5 is shown as "12.50".
        mTVTXMoney.setText(String.format("%.2f", data.getMoney()));
        TextView mTVTXType = getViewFromViewHolder(convertView, R.id.mTVTXType);
        View mInfoContainer = getViewFromViewHolder(convertView, R.id.mInfoContainer);
        // Type 0 gets the normal background with black text. Every other type is shown as a quick
        // withdrawal with white text. Both branches set the background, label and colours, so a
        // reused row never mixes the two styles.
        if (data.getType() == 0) {
            mInfoContainer.setBackgroundResource(R.drawable.ic_normal_tx);
            mTVTXType.setText(R.string.withdraw_deposit_normal);
            mTVTXTime.setTextColor(Color.BLACK);
            mTVTXType.setTextColor(Color.BLACK);
        } else {
            mInfoContainer.setBackgroundResource(R.drawable.ic_quickily_tx);
            mTVTXType.setText(R.string.withdraw_deposit_quickly);
            mTVTXTime.setTextColor(Color.WHITE);
            mTVTXType.setTextColor(Color.WHITE);
        }
        TextView mTVTXDesc = getViewFromViewHolder(convertView, R.id.mTVTXDesc);
        // A non-empty status takes priority over commission. Commission is shown only when it is
        // non-zero, for example 1.5 becomes "手续费：1.50"; otherwise the text is cleared.
        if (!TextUtils.isEmpty(data.getStatus()))
            mTVTXDesc.setText(data.getStatus());
        else if (data.getCommission() != 0.0f) {
            mTVTXDesc.setText(String.format("手续费：%.2f", data.getCommission()));
        } else {
            mTVTXDesc.setText("");
        }
        return convertView;
    }
}
