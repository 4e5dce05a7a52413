/*
 * Shows msg as a long-duration toast on the given context.
 */
package com.cyvidor.hongdapay.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg){

		 Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
