package com.cyvidor.hongdapay.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片等比例拉伸适配
 */

public class ImageSwitcherUtil {

	/**
	 * 按屏幕宽度等比例缩放view
	 *
	 * @param ctx
	 *            context
	 * @param v
	 *            view
	 * @param w
	 *            宽缩放比
	 * @param h
	 *            高缩放比
	 */
	public static void fit(Activity ctx, View v, int w, int h) {
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// Height keeps the w:h ratio at screen width; e.g. 1080 px wide, w=16, h=9 gives 1080*9/16
		// = 607 after integer truncation. A w of 0 throws.
		int height = width * h / w;
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// The width follows the parent rather than the measured screen width.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		params.height = height;
		v.setLayoutParams(params);

	}
}
