/*
 * Adds nothing to ViewPager; its two constructors let it be built in code or inflated from a
 * layout with attributes.
 */
package com.cyvidor.hongdapay.widgets.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the full-screen image viewer.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
