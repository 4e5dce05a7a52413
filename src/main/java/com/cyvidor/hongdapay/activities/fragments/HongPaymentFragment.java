/*
 * Builds a home view once and reuses it: user avatar and name, a grid of service items whose
 * clicks go to the host activity, and a banner pager with radio-button indicators. One second
 * after the first inflation the banner gets two entries. With more than one entry an
 * ImageSwitchover advances the page every five seconds through onSwitch, and manual swipes report
 * back to it through onPageSelected so both stay in step. Indicator buttons carry ids of 100 plus
 * their page index, a rule shared by initBanner and onPageSelected. Tab click handlers start other
 * screens or show a toast.
 */
package com.cyvidor.hongdapay.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvidor.hongdapay.HDPayApplication;
import com.cyvidor.hongdapay.activities.BillHistoryActivity_;
import com.cyvidor.hongdapay.activities.CollectionActivity_;
import com.cyvidor.hongdapay.activities.TodayTransactionActivity_;
import com.cyvidor.hongdapay.adapters.BannerAdapter;
import com.cyvidor.hongdapay.adapters.MainServiceItemAdapter;
import com.cyvidor.hongdapay.common.ImageSwitcherUtil;
import com.cyvidor.hongdapay.common.ImageSwitchover;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.models.User;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HongPaymentFragment extends Fragment implements
		ImageSwitchover.ImageSwitchoverListener, ViewPager.OnPageChangeListener {
	@ViewById
	GridView mGVServiceItems;
	private MainServiceItemAdapter mServiceItemAdapter;
	@ViewById
	ViewPager mViewPager;
	@ViewById
	RadioGroup mIndicatorContainer;
	private BannerAdapter mImageAdapter;
	private ImageSwitchover switcher;
	/**
	 * Inflated view kept across onCreateView calls so the views and banner are built only once.
	 */
	private View root;
	private View mIVPrompt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view is detached from its old parent first, since a view can
		// only belong to one parent at a time.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_hone_payment, container,
					false);
			ImageView mIVUserLogo = (ImageView) root.findViewById(R.id.mIVUserLogo);
			ImageLoader.getInstance().displayImage(User.load().getHeadurl(),
					mIVUserLogo);
			TextView mTVUsername = (TextView) root.findViewById(R.id.mTVUsername);
			mTVUsername.setText(User.load().getRealname());
			mGVServiceItems = (GridView) root.findViewById(R.id.mGVServiceItems);
			Resources res = getResources();
			mServiceItemAdapter = new MainServiceItemAdapter(
					res.getStringArray(R.array.MainServiceItemLabel));
			mGVServiceItems.setAdapter(mServiceItemAdapter);
			// The host activity must implement AdapterView.OnItemClickListener, or this cast
			// throws ClassCastException.
			mGVServiceItems.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
			ImageView mTab0Icon = (ImageView) root.findViewById(R.id.mTab0Icon);
			mTab0Icon.setImageResource(R.mipmap.ic_tab1_selected);
			TextView mTab0Text = (TextView) root.findViewById(R.id.mTab0Text);
			mTab0Text.setTextColor(getResources().getColor(
					R.color.tangerine_pressed));

			mViewPager = (ViewPager) root.findViewById(R.id.mViewPager);
			mImageAdapter = new BannerAdapter();
			mViewPager.setAdapter(mImageAdapter);
			mViewPager.setOnPageChangeListener(this);
			ImageSwitcherUtil.fit(getActivity(),
					(View) mViewPager.getParent(), 750, 180);
			mIndicatorContainer = (RadioGroup) root
					.findViewById(R.id.mIndicatorContainer);
			mIVPrompt = root.findViewById(R.id.mIVPrompt);
			// Posted to the root view, so initBanner runs on the UI thread one second after
			// creation.
			root.postDelayed(new Runnable() {

				@Override
				public void run() {
					List<String> bannerList = new ArrayList<String>();
					bannerList.add("aaa");
					bannerList.add("aaa");
					initBanner(bannerList);
				}
			}, 1000L);
		}else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * Remind values 1, 2 and 3 show the prompt view and any other value hides it; the null check
	 * covers calls made before the view is inflated.
	 */
	public void notifyRedPointChage() {
		if (mIVPrompt != null) {
			if (User.load().getRemind() == 1
					|| User.load().getRemind() == 2
					|| User.load().getRemind() == 3) {
				mIVPrompt.setVisibility(View.VISIBLE);
			} else {
				mIVPrompt.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Old pages and indicators are cleared first so a repeated call replaces the banner rather
	 * than adding to it.
	 */
	private void initBanner(List<String> bannerList) {
		if (mImageAdapter != null) {
			mImageAdapter.clear();
		}
		mIndicatorContainer.removeAllViews();
		ImageView iv;
		if (bannerList != null && !bannerList.isEmpty()) {
			// With a single entry no indicator buttons and no switcher are created, so the page
			// stays still.
			if (bannerList.size() == 1) {
				// 当前轮播图只有一图时
				iv = new ImageView(root.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(R.color.white);
				iv.setTag(bannerList.get(0));
				mImageAdapter.add(iv);
				iv.setOnClickListener(null);

				ImageLoader.getInstance().displayImage(bannerList.get(0), iv);

				mImageAdapter.notifyDataSetChanged();
			} else {

				// Each indicator is a 15dp square with a 5dp left margin.
				int px15dp = Util.dip2px(root.getContext(), 15f);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(px15dp, px15dp);
				params .setMargins(Util.dip2px(root.getContext(), 5F), 0, 0, 0);
				for (int i = 0, j = bannerList.size(); i < j; i++) {
					String path = bannerList.get(i);
					iv = new ImageView(root.getContext());
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setImageResource(R.color.white);
					iv.setTag(path);
					mImageAdapter.add(iv);
					iv.setOnClickListener(null);


					// The placeholder drawable is shown until the image loader sets the loaded
					// image.
					iv.setImageResource(R.drawable.ic_banner_temp);
					ImageLoader.getInstance().displayImage(path, iv);

					RadioButton rbtn = new RadioButton(root.getContext());
					rbtn.setEnabled(false);
					rbtn.setButtonDrawable(R.drawable.selector_images_switcher);
					// Ids run 100, 101, ...; e.g. the third page's button has id 102, the id
					// onPageSelected checks for index 2.
					rbtn.setId(100 + i);
					mIndicatorContainer.addView(rbtn, params);
				}
				mImageAdapter.notifyDataSetChanged();

				// The switcher calls back into onSwitch; it gets a 5000 ms interval and the page
				// count, and starts on page 0.
				switcher = new ImageSwitchover(this);
				switcher.setCurrent(0);
				switcher.setInterval(5 * 1000);
				switcher.setMax(bannerList.size());
				// Marks the first indicator to match the starting page.
				mIndicatorContainer.check(100);
				switcher.start();
			}
		} else {
			// An empty or null list still gives the pager one plain white page.
			iv = new ImageView(root.getContext());
			iv.setBackgroundResource(R.color.white);
			mImageAdapter.add(iv);
			mImageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A switcher only exists if the banner had more than one entry.
		if (switcher != null) {
			switcher.stop();
		}
	}

	@Override
	public void onSwitch(int index) {
		// Moving the pager here also fires onPageSelected when the page changes, which updates the
		// indicator.
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		if (switcher != null) {
			// Keeps the switcher's position in step with manual swipes so the next automatic step
			// continues from the page shown.
			switcher.setCurrent(index);
		}
		mIndicatorContainer.check(index + 100);
	}

	@Click(R.id.mTab3LL)
	void onCollectionClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CollectionActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.mTab2LL)
	void onBillClick() {
		BillHistoryActivity_.intent(getActivity()).start();
	}

	@Click(R.id.mTab4LL)
	void onWithdrawDepositClick() {
		ToastUtils.show(HDPayApplication.instance, "该功能尚未开放");
	}

	@Click(R.id.mTab5LL)
	void onTodayClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TodayTransactionActivity_.class);
		startActivity(intent);
	}
}
