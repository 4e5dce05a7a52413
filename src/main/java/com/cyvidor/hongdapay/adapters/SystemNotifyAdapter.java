/*
 * Binds system notice rows with the title, publish time and content, plus an image loaded from a
 * URL when the notice has one.
 */
package com.cyvidor.hongdapay.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.SystemNotify;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemNotifyAdapter extends BasicAdapter<SystemNotify> {

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, SystemNotify data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_system_notify);
        TextView mTVNotifyTitle = getViewFromViewHolder(convertView, R.id.mTVNotifyTitle);
        mTVNotifyTitle.setText(data.getTitle());
        TextView mTVNotifyTime = getViewFromViewHolder(convertView, R.id.mTVNotifyTime);
        mTVNotifyTime.setText(data.getPublishtime());
        ImageView mIVNotifyImage = getViewFromViewHolder(convertView, R.id.mIVNotifyImage);
        // A null or empty photo URL removes the image with GONE, so it takes no space. Visibility
        // is set in both branches because a reused row may come from a notice that showed an
        // image.
        if (TextUtils.isEmpty(data.getPublishphoto())) {
            mIVNotifyImage.setVisibility(View.GONE);
        } else {
            mIVNotifyImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.getPublishphoto(), mIVNotifyImage);
        }
        TextView mTVNotifyContent = getViewFromViewHolder(convertView, R.id.mTVNotifyContent);
        mTVNotifyContent.setText(data.getPublishcontent());
        return convertView;
    }

}
