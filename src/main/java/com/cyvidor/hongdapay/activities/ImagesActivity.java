/*
 * Full-screen image pager. The caller passes a title and a list of image URLs, and an
 * ImagesAdapter feeds the URLs to a PhotoViewPager. A label tracks the current page as "n/total".
 * With no URLs, the screen shows a toast and closes at once. The activity is handed to the adapter
 * as its View.OnClickListener, and its onClick closes the screen.
 */
package com.cyvidor.hongdapay.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.hongdapay.adapters.ImagesAdapter;
import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.utils.ToastUtils;
import com.cyvidor.hongdapay.widgets.photoview.PhotoViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_images)
public class ImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @ViewById
    PhotoViewPager mPhotoViewPager;
    @ViewById
    TextView mTVPageNumber;

    @Extra
    String title;
    @Extra
    ArrayList urls;

    @AfterViews
    public void init() {
        // A null list and an empty list are handled the same way, so the adapter is never built
        // without images.
        if (urls == null || urls.isEmpty()) {
            ToastUtils.show(this, "没有需要显示的图片");
            finish();
        } else {
            ImagesAdapter adapter = new ImagesAdapter(getApplicationContext(), urls, this);
            mPhotoViewPager.setAdapter(adapter);
            mPhotoViewPager.setOnPageChangeListener(this);
            // The pager opens on position 0, so the label starts at 1; for example, three URLs
            // show "1/3".
            mTVPageNumber.setText(String.format("%d/%s", 1, urls.size()));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so one is added; selecting the third of five images shows "3/5".
        mTVPageNumber.setText(String.format("%d/%s", position + 1, urls.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
