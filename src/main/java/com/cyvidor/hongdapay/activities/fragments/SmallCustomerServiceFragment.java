/*
 * Builds the customer-service tab: a layout whose tab icon and label are switched to the selected
 * style, and an expandable list filled with service questions. The inflated root is kept in a
 * field and reused on later onCreateView calls instead of being inflated again.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.adapters.CustomerServiceAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.Service;

import org.androidannotations.annotations.EFragment;

@EFragment
public class SmallCustomerServiceFragment extends Fragment {


    private View root;
    private CustomerServiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its last container
        // before it is returned. Otherwise the framework would throw when adding it again.
        if(root != null){
            ViewGroup parent = (ViewGroup) root.getParent();
            if(parent != null){
                parent.removeView(root);
            }
            return root;
        }
        root = inflater.inflate(R.layout.fragment_small_customer, container, false);

        ImageView mTab2Icon = (ImageView) root.findViewById(R.id.mTab2Icon);
        mTab2Icon.setImageResource(R.mipmap.ic_tab3_selected);
        TextView mTab2Text = (TextView) root.findViewById(R.id.mTab2Text);
        mTab2Text.setTextColor(getResources().getColor(R.color.tangerine_pressed));

        ExpandableListView mExpandableListView = (ExpandableListView) root.findViewById(R.id.mExpandableListView);
        mExpandableListView.setAdapter(adapter = new CustomerServiceAdapter());
        // One Service instance is added six times, so all six groups share the same object.
        Service item = new Service();
        item.setTitle("我要询问提现问题");
        adapter.add(item);
        adapter.add(item);
        adapter.add(item);
        adapter.add(item);
        adapter.add(item);
        adapter.add(item);
        return root;
    }
}
