/*
 * Shows two linear lists, joined and recommended service windows; like the other tabs, the root
 * view is inflated once and reused. initAfterViews fills both adapters with the same two
 * ServiceWindow objects, so both lists hold the same instances, and a counter makes it run only
 * once. The recommended adapter passes its add-button clicks to onClick, which reads a position
 * from the view's tag and looks it up in the joined adapter. Item clicks look up the joined
 * adapter the same way.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.hongdapay.adapters.AddedServiceWindowAdapter;
import com.cyvidor.hongdapay.adapters.BasicAdapter;
import com.cyvidor.hongdapay.adapters.RecommendServiceWindowAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.ServiceWindow;
import com.cyvidor.hongdapay.widgets.linearlistview.LinearListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ServiceWindowFragment extends Fragment implements View.OnClickListener,
		LinearListView.OnItemClickListener {
	@ViewById
	LinearListView mJoinedServiceWindow;
	@ViewById
	LinearListView mRecommendServiceWindow;

	private BasicAdapter<ServiceWindow> mJoinedServiceWindowAdapter;
	private RecommendServiceWindowAdapter mRecommendServiceWindowAdapter;
	private View root;
	/**
	 * Becomes 1 after the first fill; any later call of initAfterViews sees it and returns.
	 */
	private int initCount=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_service_window, container,
					false);
			ImageView mTab1Icon = (ImageView) root.findViewById(R.id.mTab1Icon);
			mTab1Icon.setImageResource(R.mipmap.ic_tab2_selected);
			TextView mTab1Text = (TextView) root.findViewById(R.id.mTab1Text);
			mTab1Text.setTextColor(getResources().getColor(
					R.color.tangerine_pressed));
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	@AfterViews
	public void initAfterViews() {
		// Without this check, another call would add the two items to both lists again and give
		// duplicates.
		if (initCount>0) {
			return;
		}
		initCount=initCount+1;
		mJoinedServiceWindowAdapter = new AddedServiceWindowAdapter();
		mJoinedServiceWindow.setAdapter(mJoinedServiceWindowAdapter);

		mRecommendServiceWindowAdapter = new RecommendServiceWindowAdapter();
		// Add-button clicks in the recommended list are routed to onClick below.
		mRecommendServiceWindowAdapter.setOnAddClick(this);
		mRecommendServiceWindow.setAdapter(mRecommendServiceWindowAdapter);

		ServiceWindow item=new ServiceWindow();
		item.setLogo("");
		item.setName("12306");
		item.setDescription("买火车票，就上12306");
		// Both entries get the current time in milliseconds as their update time.
		item.setUpdateTime(System.currentTimeMillis());
		mRecommendServiceWindowAdapter.add(item);
		mJoinedServiceWindowAdapter.add(item);

		item=new ServiceWindow();
		item.setLogo("");
		item.setName("中国移动");
		item.setDescription("快来移动充话费吧");
		item.setUpdateTime(System.currentTimeMillis());
		mRecommendServiceWindowAdapter.add(item);
		mJoinedServiceWindowAdapter.add(item);

		// Both adapters are notified only after all items are added.
		mJoinedServiceWindowAdapter.notifyDataSetChanged();
		mRecommendServiceWindowAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {// ADD
		// Expects the clicked view to carry an Integer position tag, used as an index into the
		// joined adapter.
		int position = (Integer) v.getTag();
		ServiceWindow item = mJoinedServiceWindowAdapter.getItem(position);
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position,
			long id) {
		// The position is looked up in the joined adapter, whatever list reported the click.
		ServiceWindow item = mJoinedServiceWindowAdapter.getItem(position);
	}
}
