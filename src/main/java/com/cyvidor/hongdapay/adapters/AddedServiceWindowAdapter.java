/*
 * Binds each ServiceWindow to a list row showing its logo, name, description and update date,
 * reusing the recycled row when one is given.
 */
package com.cyvidor.hongdapay.adapters;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.ServiceWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddedServiceWindowAdapter extends BasicAdapter<ServiceWindow> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, ServiceWindow data) {
        // Only a fresh row is inflated. A recycled row keeps its layout and every field is
        // overwritten below, so no data from an earlier item stays on screen.
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_added_service_window);
        ImageView mServiceLogo = getViewFromViewHolder(convertView, R.id.mServiceLogo);
        // ImageLoader fetches the logo URL asynchronously and sets the image on the view once it
        // is loaded.
        ImageLoader.getInstance().displayImage(data.getLogo(), mServiceLogo);
        TextView mServiceName = getViewFromViewHolder(convertView, R.id.mServiceName);
        mServiceName.setText(data.getName());
        TextView mServiceDescription = getViewFromViewHolder(convertView, R.id.mServiceDescription);
        mServiceDescription.setText(data.getDescription());
        TextView mServiceUpdateTime = getViewFromViewHolder(convertView, R.id.mServiceUpdateTime);
        // Formatted as a four-digit year, month and day joined by hyphens.
        mServiceUpdateTime.setText(DateFormat.format("yyyy-MM-dd", data.getUpdateTime()));
        return convertView;
    }
}
