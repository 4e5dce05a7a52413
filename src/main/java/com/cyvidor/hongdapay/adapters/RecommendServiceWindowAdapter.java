/*
 * Lists recommended service windows, each with a logo loaded through Universal Image Loader, a
 * name and an add button. A single click listener, set through setOnAddClick, is attached to every
 * row's button, and each button carries its row position as a tag.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.ServiceWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendServiceWindowAdapter extends BasicAdapter<ServiceWindow> {
    /**
     * One listener is shared by all rows. It stays null until setOnAddClick is called.
     */
    private View.OnClickListener onAddClickListener;

    /**
     * buildView reads this field at bind time, so a call here reaches only rows bound after it.
     */
    public void setOnAddClick(View.OnClickListener l) {
        this.onAddClickListener = l;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, ServiceWindow data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_recommend_service_window);

        ImageView mServiceLogo = getViewFromViewHolder(convertView, R.id.mServiceLogo);
        ImageLoader.getInstance().displayImage(data.getLogo(), mServiceLogo);
        TextView mServiceName = getViewFromViewHolder(convertView, R.id.mServiceName);
        mServiceName.setText(data.getName());

        Button mBtnAddServiceWindow = getViewFromViewHolder(convertView, R.id.mBtnAddServiceWindow);
        // the listener reads the item position from the tag
        mBtnAddServiceWindow.setTag(position);
        mBtnAddServiceWindow.setOnClickListener(onAddClickListener);
        return convertView;
    }

}
