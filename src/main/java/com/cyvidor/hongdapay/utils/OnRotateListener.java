/*
 * Package-private callback receiving three float rotation values: x, y, z.
 */
package com.cyvidor.hongdapay.utils;

interface OnRotateListener {
	void onRotate(float x, float y, float z);
}
