/*
 * Renders each BankLogo as an icon-and-label row. The image is loaded from the logo's file URL
 * through ImageLoader, and the label is the bank name.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.BankLogo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BankListAdapter extends BasicAdapter<BankLogo> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, BankLogo data) {
        // Recycled rows are reused as they are; only their image and text are reset.
        if(convertView == null)convertView = inflater(parent, R.layout.item_list_icon_label);
        ImageView imageView = getViewFromViewHolder(convertView, R.id.image_view);
        ImageLoader.getInstance().displayImage(data.getFileurl(), imageView);
        TextView textView = getViewFromViewHolder(convertView, R.id.text_view);
        textView.setText(data.getBankname());
        return convertView;
    }
}
