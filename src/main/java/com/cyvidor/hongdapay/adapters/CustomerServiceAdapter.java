/*
 * Backs an ExpandableListView with an in-memory list of Service topics. add appends to the list
 * and notifies the widget, which then asks for counts and group rows. Each group row is one
 * TextView built in code and reused through convertView. Every child count is zero, so expanding a
 * group shows nothing.
 */
package com.cyvidor.hongdapay.adapters;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvidor.hongdapay.models.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer service topics: one group per Service, showing its title. Groups have no children.
 */
public class CustomerServiceAdapter extends BaseExpandableListAdapter {
    /**
     * Only add changes this list, so group positions follow insertion order.
     */
    private List<Service> datas = new ArrayList<>();

    /**
     * Adds a topic and refreshes the list.
     */
    public void add(Service data) {
        datas.add(data);
        // Without this call the widget keeps the old group count and never draws the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Service getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are just positions; because hasStableIds returns false, they are not expected to
        // follow an item when the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is either null or a row this method built earlier, so the cast holds.
        TextView title = (TextView) convertView;
        if (title == null) {
            title = new TextView(parent.getContext());
            // Sizes are given in dp and converted with the screen density; for example, 48 dp at
            // density 2.0 gives a row 96 pixels high.
            float density = parent.getResources().getDisplayMetrics().density;
            title.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            // The left padding leaves room for the group indicator.
            title.setPadding((int) (40 * density), 0, (int) (16 * density), 0);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.parseColor("#333333"));
        }
        // The text is set on every call, reused rows included, so a recycled row never keeps an
        // old title.
        title.setText(getGroup(groupPosition).getTitle());
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Never called: groups have no children.
        return convertView != null ? convertView : new View(parent.getContext());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
