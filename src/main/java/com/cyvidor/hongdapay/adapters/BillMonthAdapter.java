/*
 * Expandable list adapter for bills grouped by day: each BillOfDay is a group, and its day list
 * supplies the children. addAll appends pages of days. When a page's first day matches the last
 * day already held, the two are joined, so paging across a day boundary does not split one day
 * into two groups.
 */
package com.cyvidor.hongdapay.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Bill;
import com.cyvidor.hongdapay.models.BillOfDay;
import com.cyvidor.hongdapay.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BillMonthAdapter extends BaseExpandableListAdapter {
    private List<BillOfDay> datas = new ArrayList<>();

    /**
     * Null or empty input changes nothing and sends no notification.
     */
    public void addAll(List<BillOfDay> datas) {
        if (datas != null && !datas.isEmpty()) {
            if(this.datas.isEmpty()){
                this.datas.addAll(datas);
            }else{
                BillOfDay last = this.datas.get(this.datas.size() - 1);
                BillOfDay first = datas.get(0);
                // E.g. the held last day has 2 bills and the incoming first group has 3 bills for
                // the same day. The held group grows to 5, and the incoming group is removed from
                // the caller's list, so this method modifies that list.
                if(last.getDay().equals(first.getDay())){
                    last.getDayList().addAll(first.getDayList());
                    datas.remove(0);
                }
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Total number of bills across all groups, e.g. groups of 2 and 3 bills give 5. A group with a
     * null day list counts as 0.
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
        BillOfDay group = datas.get(groupPosition);
        List<Bill> children = group.getDayList();
        return children == null ? 0 : children.size();
    }

    @Override
    public BillOfDay getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Bill getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getDayList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group and child positions into one id, e.g. group 2, child 5 gives 20005.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions and shift when groups are added or merged, which matches
        // this false return.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_bill_day, null);
        BillOfDay data = getGroup(groupPosition);
        TextView mTVMonth = ViewHolder.get(convertView, R.id.mTVMonth);
        mTVMonth.setText(data.getDay());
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
