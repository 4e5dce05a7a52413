/*
 * Feeds a ViewPager from a list of image locations. instantiateItem builds an ImageView for one
 * position, hands its location to the shared ImageLoader and adds the view to the container.
 * destroyItem removes that same view when the pager drops the page. The view itself is the page
 * key, which isViewFromObject checks by identity.
 */
package com.cyvidor.hongdapay.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One ImageView page per image, loaded by Universal Image Loader from a URL or a local path.
 * Tapping an image calls the given listener.
 */
public class ImagesAdapter extends PagerAdapter {
    private Context context;
    /**
     * A raw list: each element is turned into text with String.valueOf, so any object whose string
     * form is a path or a URL works.
     */
    private ArrayList urls;
    private View.OnClickListener onClickListener;

    public ImagesAdapter(Context context, ArrayList urls, View.OnClickListener onClickListener) {
        this.context = context;
        this.urls = urls;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(onClickListener);
        String url = String.valueOf(urls.get(position));
        // A plain file path has no scheme; the image loader needs file:// for it.
        if (!url.contains("://")) {
            url = "file://" + url;
        }
        // ImageLoader must have its configuration set before displayImage is used.
        ImageLoader.getInstance().displayImage(url, imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
