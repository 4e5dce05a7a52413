/*
 * A title bar that inflates a fixed layout into itself and sets up a center title plus left and
 * right text buttons from XML attributes. Each constructor chains into init, which finds the child
 * views, applies the text, visibility, background and color attributes, and then recycles the
 * TypedArray. The public setters change the same child views afterwards, so they can override
 * whatever the XML set.
 */
package com.cyvidor.hongdapay.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvidor.hongdapay.ddpay.R;

public class NavigationView extends FrameLayout {
    private TextView mTvTitle;
    private TextView mTvTitleRight;
    private TextView mTvTitleLeft;
    private View mLeftBtn;
    private View mRightBtn;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attributeSet) {
        inflate(getContext(), R.layout.widget_navigation, this);
        mLeftBtn = findViewById(R.id.mLeftBtn);
        mRightBtn = findViewById(R.id.mRightBtn);
        mTvTitle = (TextView) findViewById(R.id.mTVTitle);
        mTvTitleLeft = (TextView) findViewById(R.id.mTvTitleLeft);
        mTvTitleRight = (TextView) findViewById(R.id.mTvTitleRight);

        // The one-argument constructor passes a null attribute set here, and each read below then
        // returns its default value.
        TypedArray mTypedArray = ctx.obtainStyledAttributes(attributeSet,
                R.styleable.NavigationView);

        String titleText = mTypedArray.getString(R.styleable.NavigationView_titleText);
        // The title is always set, so a missing titleText attribute leaves it empty.
        mTvTitle.setText(titleText);

        String leftText = mTypedArray.getString(R.styleable.NavigationView_leftText);
        // The left and right labels are replaced only when their attribute is non-empty; otherwise
        // they keep the layout's own text.
        if (TextUtils.isEmpty(leftText) == false) {
            mTvTitleLeft.setText(leftText);
        }

        String rightText = mTypedArray.getString(R.styleable.NavigationView_rightText);
        if (TextUtils.isEmpty(rightText) == false) {
            mTvTitleRight.setText(rightText);
        }

        // When the attributes are absent, the left button defaults to visible and the right one to
        // hidden.
        boolean leftVisible = mTypedArray.getBoolean(R.styleable.NavigationView_leftVisible, true);
        setLeftVisible(leftVisible);

        boolean rightVisible = mTypedArray.getBoolean(R.styleable.NavigationView_rightVisible, false);
        setRightVisible(rightVisible);

        Drawable background = mTypedArray.getDrawable(R.styleable.NavigationView_titleBackground);
        if (background != null) {
            // The background is applied both to the inflated root view and to this frame itself.
            findViewById(R.id.root).setBackgroundDrawable(background);
            setBackgroundDrawable(background);
        }

        ColorStateList titleColor = mTypedArray.getColorStateList(R.styleable.NavigationView_titleColor);
        if (titleColor != null) {
            mTvTitle.setTextColor(titleColor);
        }

        ColorStateList btnColor = mTypedArray.getColorStateList(R.styleable.NavigationView_btnColor);
        if (btnColor != null) {
            // A single btnColor colors both side labels.
            mTvTitleLeft.setTextColor(btnColor);
            mTvTitleRight.setTextColor(btnColor);
        }

        // Recycling releases the typed array, so it has to come after the last attribute read.
        mTypedArray.recycle();
    }

    public void setLeftVisible(boolean visible) {
        // Each side shows or hides its button view and its label together, and GONE removes them
        // from the layout instead of leaving an empty gap.
        if (visible) {
            mLeftBtn.setVisibility(VISIBLE);
            mTvTitleLeft.setVisibility(VISIBLE);
        } else {
            mLeftBtn.setVisibility(GONE);
            mTvTitleLeft.setVisibility(GONE);
        }
    }

    public void setRightVisible(boolean visible) {
        if (visible) {
            mRightBtn.setVisibility(VISIBLE);
            mTvTitleRight.setVisibility(VISIBLE);
        } else {
            mRightBtn.setVisibility(GONE);
            mTvTitleRight.setVisibility(GONE);
        }
    }

    public void setTitleText(String value) {
        mTvTitle.setText(value);
    }

    public void setTitleText(int resId) {
        mTvTitle.setText(resId);
    }

    public void setRightText(String value) {
        mTvTitleRight.setText(value);
    }

    public void setRightText(int resId) {
        mTvTitleRight.setText(resId);
    }

    public void setLeftText(String value) {
        mTvTitleLeft.setText(value);
    }

    public void setLeftText(int resId) {
        mTvTitleLeft.setText(resId);
    }
}
