/*
 * Feeds an expandable list in which each group is a month and its children are that month's bills,
 * all held in `datas`. Pages of months arrive through addAll, which appends them in order. When a
 * new page begins with the same month as the last group already held, that month's bills are
 * folded into the existing group, so the month is not split in two at the page boundary. clear
 * empties the data, and both calls refresh the view. Group rows show the month, and child rows
 * show the date, amount, trading name and status text of a bill.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.BillOfMonth;
import com.cyvidor.hongdapay.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BillOfMonthRecordAdapter extends BaseExpandableListAdapter {
    private List<BillOfMonth> datas = new ArrayList<>();
    /**
     * When false, getGroupView hides the label and arrow views of each header it binds.
     */
    private boolean needMonth = true;

    public void setNeedMonth(boolean needMonth) {
        this.needMonth = needMonth;
    }

    public boolean isNeedMonth() {
        return needMonth;
    }

    public void addAll(List<BillOfMonth> datas) {
        // A null or empty page returns early, without notifying the view.
        if (datas == null || datas.isEmpty())
            return;
        if (this.datas.isEmpty()) {
            this.datas.addAll(datas);
        } else {
            BillOfMonth last = this.datas.get(this.datas.size() - 1);
            BillOfMonth first = datas.get(0);
            // merge a page that continues the month already shown last
            if (last.getMonth().equals(first.getMonth())) {
                last.getDatalist().addAll(first.getDatalist());
                // This removes the merged month from the caller's own list, so that list must be
                // modifiable. For example, pages [Mar] then [Mar, Feb] give the groups [Mar, Feb],
                // and Mar holds the bills of both pages.
                datas.remove(0);
            }
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        this.datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Sums the children of every group, so groups with 3 and 2 bills give 5.
     */
    public int getCount() {
        int count = 0;
        int j = getGroupCount();
        for (int i = 0; i < j; i++) {
            count += getChildrenCount(i);
        }
        return count;
    }

    @Override
    public int getGroupCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        BillOfMonth group = datas.get(groupPosition);
        List<Bill> children = group.getDatalist();
        // A month whose bill list is null counts as having no children.
        return children == null ? 0 : children.size();
    }

    @Override
    public BillOfMonth getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Bill getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getDatalist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, so group 2, child 5 gives 20005.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header row is inflated only when no recycled view is passed in. ViewHolder.get
        // then finds the child views inside whichever view is used.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_bill_history_header, null);
        BillOfMonth data = getGroup(groupPosition);
        TextView mTVMonth = ViewHolder.get(convertView, R.id.mTVMonth);
        mTVMonth.setText(data.getMonth());
        // Runs only when needMonth is false. In that case the label and arrow are hidden while the
        // month text stays shown.
        if (!needMonth) {
            ViewHolder.get(convertView, R.id.mTVLabel).setVisibility(View.INVISIBLE);
            ViewHolder.get(convertView, R.id.arrow).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_bill, null);
        Bill data = getChild(groupPosition, childPosition);
        TextView mTVTXTime = ViewHolder.get(convertView, R.id.mTVTXTime);
        mTVTXTime.setText(data.getTradingdate());
        TextView mTVTXMoney = ViewHolder.get(convertView, R.id.mTVTXMoney);
        mTVTXMoney.setText(data.getMoney());
        TextView mTVTXType = ViewHolder.get(convertView, R.id.mTVTXType);
        mTVTXType.setText(data.getTradingname());
        TextView mTVTXDesc = ViewHolder.get(convertView, R.id.mTVTXDesc);
        mTVTXDesc.setText(data.getStatusFriendly());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
