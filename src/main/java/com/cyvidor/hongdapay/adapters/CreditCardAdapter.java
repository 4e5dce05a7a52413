/*
 * Binds each credit-card row. The bank logo is loaded from a URL through Universal Image Loader,
 * then the bank name is shown, then a line made of the card's last four digits and the cardholder.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CreditCardAdapter extends BasicAdapter<CreditCard> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, CreditCard data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_credit_card);
        ImageView mCreditCardLogo = getViewFromViewHolder(convertView, R.id.mCreditCardLogo);
        ImageLoader.getInstance().displayImage(data.getBankpic(), mCreditCardLogo);
        TextView mCreditCardName = getViewFromViewHolder(convertView, R.id.mCreditCardName);
        mCreditCardName.setText(data.getBankname());
        TextView mCreditCardDesc = getViewFromViewHolder(convertView, R.id.mCreditCardDesc);
        // Takes the last four characters of the card number. A number ending in 5678 with holder X
        // gives "尾号5678 X". The number needs at least four characters, because substring throws on
        // a shorter string.
        mCreditCardDesc.setText(String.format("尾号%s %s", data.getCreditno().substring(data.getCreditno().length() - 4, data.getCreditno().length()), data.getCardholder()));
        return convertView;
    }
}
