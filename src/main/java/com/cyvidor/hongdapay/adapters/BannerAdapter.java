/*
 * Pager adapter whose pages are the ImageView objects themselves. instantiateItem adds the view at
 * that position to the pager and returns it as the page key, and isViewFromObject matches by
 * identity.
 */
package com.cyvidor.hongdapay.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
	private List<ImageView> iViews = new ArrayList<>();

	public void clear(){
		iViews.clear();
		notifyDataSetChanged();
	}

	public BannerAdapter() {
		
	}

    /**
     * Keeps the caller's list as its backing store. That list may be null, and getCount treats
     * null as zero pages.
     */
    public BannerAdapter(ArrayList<ImageView> iViews){

        this.iViews = iViews;
    }

    /**
     * Does not notify the pager, so new pages appear only after notifyDataSetChanged is called.
     */
    public void add(ImageView iv){
        iViews.add(iv);
    }

	@Override
	public int getCount() {

		return iViews == null ? 0 : iViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page itself, which may already have left the list after a clear.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager viewPager = (ViewPager) container;
		viewPager.addView(iViews.get(position));
		return iViews.get(position);
	}

}
