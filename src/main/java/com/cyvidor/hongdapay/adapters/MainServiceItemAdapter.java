/*
 * Builds a fixed service grid of nine cells, pairing nine caller-given labels in order with nine
 * mipmap icons. The grid is then padded to twelve cells with three blank entries. isEnabled turns
 * off those blank cells, and buildView binds an icon and a label for every cell.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.IconLabelItem;

public class MainServiceItemAdapter extends BasicAdapter<IconLabelItem> {

    /**
     * labels needs at least nine entries, because only indexes 0 to 8 are read and a shorter array
     * throws.
     */
    public MainServiceItemAdapter(String[] labels) {
        int[] resIds = new int[]{R.mipmap.ic_main_item1, R.mipmap.ic_main_item2, R.mipmap.ic_main_item3, R.mipmap.ic_main_item4, R.mipmap.ic_main_item5, R.mipmap.ic_main_item6, R.mipmap.ic_main_item7, R.mipmap.ic_main_item8, R.mipmap.ic_main_item9};
        add(new IconLabelItem(labels[0], resIds[0]));
        add(new IconLabelItem(labels[1], resIds[1]));
        add(new IconLabelItem(labels[2], resIds[2]));
        add(new IconLabelItem(labels[3], resIds[3]));
        add(new IconLabelItem(labels[4], resIds[4]));
        add(new IconLabelItem(labels[5], resIds[5]));
        add(new IconLabelItem(labels[6], resIds[6]));
        add(new IconLabelItem(labels[7], resIds[7]));
        add(new IconLabelItem(labels[8], resIds[8]));
        // empty placeholder cells
        add(new IconLabelItem("", 0));
        add(new IconLabelItem("", 0));
        add(new IconLabelItem("", 0));
    }

    @Override
    public int getCount() {
        // Adds nothing to the base count, which is twelve after the constructor.
        return super.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions 9, 10 and 11 are the three blank cells added last, so they are reported as not
        // enabled. This depends on the order of the adds in the constructor.
        return position != 9 && position != 10 && position != 11;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, IconLabelItem data) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_main_service, null);
        }
        ImageView icon = getViewFromViewHolder(convertView, R.id.mItemIcon);
        // A blank cell passes icon 0 and an empty label.
        icon.setImageResource(data.icon);
        TextView label = getViewFromViewHolder(convertView, R.id.mItemLabel);
        label.setText(data.label);
        return convertView;
    }
}
