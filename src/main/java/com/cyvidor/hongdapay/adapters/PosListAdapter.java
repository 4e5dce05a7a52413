/*
 * Binds rows of POS devices given as JSON objects. Each row shows the posno text and an icon
 * picked from the numeric posgenre field.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvidor.hongdapay.ddpay.R;

public class PosListAdapter extends BasicAdapter<JSONObject> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, JSONObject data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_list_icon_label);
        }
        ImageView imageView = getViewFromViewHolder(convertView, R.id.image_view);
        TextView textView = getViewFromViewHolder(convertView, R.id.text_view);
        String posno = data.getString("posno");
        // The posgenre key must be present, because the Integer from getInteger is unboxed into an
        // int.
        int postype = data.getInteger("posgenre");
        // Genres 1, 2 and 3 each pick an icon. Any other value sets no image, so a reused row
        // keeps whatever icon it already had.
        switch (postype) {
            case 1:
                imageView.setImageResource(R.drawable.ic_qpos_logo);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_bb_pos_bluthtooth_logo);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_bb_pos_audio_logo);
                break;
        }
        textView.setText(posno);
        return convertView;
    }
}
