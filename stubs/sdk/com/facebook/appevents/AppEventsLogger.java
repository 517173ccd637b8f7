/*
 * Stand-in for the event logger of Facebook's SDK, an ad and analytics service that is not rebuilt
 * here: each call is logged with android.util.Log with every value it got, and nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		Log.i(TAG, "newLogger(" + context.getPackageName() + ")");
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		Log.i(TAG, "activateApp(" + context.getPackageName() + ")");
	}

	public static void deactivateApp(Context context) {
		Log.i(TAG, "deactivateApp(" + context.getPackageName() + ")");
	}

	public void logEvent(String eventName) {
		Log.i(TAG, "logEvent(" + eventName + ")");
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, "logEvent(" + eventName + ", " + parameters + ")");
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i(TAG, "logEvent(" + eventName + ", " + valueToSum + ", " + parameters + ")");
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i(TAG, "logPurchase(" + purchaseAmount + ", " + currency + ")");
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.i(TAG, "logPurchase(" + purchaseAmount + ", " + currency + ", " + parameters + ")");
	}
}
