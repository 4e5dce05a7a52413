/*
 * Holds one shared DcBleAPI: each createDcTokenAPI call replaces it, and getInstance returns the
 * latest, or null before any.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.content.Context;

public class DcBleSDK {
	private static DcBleAPI dcBleAPI = null;

	public synchronized static DcBleAPI createDcTokenAPI(Context ctx) {
			dcBleAPI = new DcBleAPIImpl(ctx);

		return dcBleAPI;
	}

	public synchronized static DcBleAPI getInstance() {
		return dcBleAPI;
	}
}
