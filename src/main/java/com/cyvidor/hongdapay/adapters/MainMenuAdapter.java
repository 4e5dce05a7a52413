/*
 * Builds a fixed six-cell main menu by pairing six caller-given labels, in order, with six
 * drawable icons. It binds each cell's icon and label, and shows a prompt marker chosen from the
 * current user's remind value, which is read through User.load() each time a cell is bound.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.IconLabelItem;
import com.cyvidor.hongdapay.models.User;

public class MainMenuAdapter extends BasicAdapter<IconLabelItem> {

    /**
     * labels needs at least six entries, because a shorter array throws on indexing and entries
     * past the sixth are ignored.
     */
    public MainMenuAdapter(String[] labels) {
        int[] resIds = new int[]{R.drawable.ic_main_menu_item0, R.drawable.ic_main_menu_item1, R.drawable.ic_main_menu_item2,
                R.drawable.ic_main_menu_item3, R.drawable.ic_main_menu_item4, R.drawable.ic_main_menu_item5};
        add(new IconLabelItem(labels[0], resIds[0]));
        add(new IconLabelItem(labels[1], resIds[1]));
        add(new IconLabelItem(labels[2], resIds[2]));
        add(new IconLabelItem(labels[3], resIds[3]));
        add(new IconLabelItem(labels[4], resIds[4]));
        add(new IconLabelItem(labels[5], resIds[5]));
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, IconLabelItem data) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_main_menu, null);
        }
        ImageView icon = getViewFromViewHolder(convertView, R.id.mItemIcon);
        icon.setImageResource(data.icon);
        TextView label = getViewFromViewHolder(convertView, R.id.mItemLabel);
        label.setText(data.label);
        View mIVPrompt = getViewFromViewHolder(convertView, R.id.mIVPrompt);
        // A remind value of 2 marks cell 0, 1 marks cell 4, and 3 marks both. Any other value
        // hides the marker. Setting GONE in the last branch keeps a recycled cell from keeping a
        // marker it showed for another position.
        if (position == 0 && (User.load().getRemind() == 2 || User.load().getRemind() == 3))
            mIVPrompt.setVisibility(View.VISIBLE);
        else if (position == 4 && (User.load().getRemind() == 1 || User.load().getRemind() == 3))
            mIVPrompt.setVisibility(View.VISIBLE);
        else
            mIVPrompt.setVisibility(View.GONE);
        return convertView;
    }
}
