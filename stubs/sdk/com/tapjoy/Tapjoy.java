/*
 * Stand-in for Tapjoy's SDK, an ad service that is not served or rebuilt here: each call is logged
 * with android.util.Log with every value it got, and nothing is sent.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class Tapjoy {

	private static final String TAG = "Tapjoy";

	public static void connect(Context context, String sdkKey) {
		Log.i(TAG, "connect(" + context + ", " + sdkKey + ")");
	}

	public static void setGcmSender(String senderId) {
		Log.i(TAG, "setGcmSender(" + senderId + ")");
	}
}
