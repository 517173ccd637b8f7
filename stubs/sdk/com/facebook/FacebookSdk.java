/*
 * Stand-in for Facebook's SDK, an ad and analytics service that is not rebuilt here: it keeps
 * whether it was initialized and logs each call with android.util.Log, sending nothing.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private static final String TAG = "FacebookSdk";
	private static volatile boolean initialized;

	public interface InitializeCallback {
		void onInitialized();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
		Log.i(TAG, "sdkInitialize(" + applicationContext.getPackageName() + ")");
		initialized = true;
		callback.onInitialized();
	}

	public static String getSdkVersion() {
		return "stand-in";
	}
}
