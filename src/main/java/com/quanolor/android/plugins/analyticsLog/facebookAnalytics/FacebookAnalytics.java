/*
 * Forwards app events and purchases to Facebook's AppEventsLogger through static methods. onCreate
 * keeps the activity weakly, then either starts the SDK, whose callback later calls createLogger,
 * or creates the logger at once. Tracking calls do nothing until the logger exists, and they
 * attach the stored user id as "userId" when it is not blank. Session calls go through the stored
 * activity's application context.
 */
package com.quanolor.android.plugins.analyticsLog.facebookAnalytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalytics
{	
	private static WeakReference<Activity> sActivity;
	private static long sData;
	
	private static String userId;
	private static AppEventsLogger logger;
	
	/**
	 * True for null, empty or whitespace-only text, such as "  ", which trims to length zero.
	 */
	static boolean isNullOrBlank(String param)
	{
		return (param == null || param.trim().length() == 0);
	}
	
	public static void createLogger()
	{
		// Requires onCreate to have run and the activity to still be reachable, because the weak
		// reference yields null after collection.
		logger = AppEventsLogger.newLogger(sActivity.get().getApplicationContext());
	}
	
	public static void onCreate(Activity activity)
	{
		sActivity = new WeakReference<Activity>(activity);
		
		// The logger is created once the SDK reports it is initialized
		if (!FacebookSdk.isInitialized())
			FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookInitializedCallback());
		else
			createLogger();
	}

	public static void onDestroy() 
	{
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	}
	
	public static void init(long data)
	{
		sData = data;
	}

	public static void cleanup()
	{
		sData = 0;
	}
	
	public static void connect()
	{
	}

	public static String getLibraryName()
	{
		return "FacebookSDK";
	}

	public static String getVersion()
	{
		return FacebookSdk.getSdkVersion();
	}
	
	public static void setDebugEnabled(boolean enable)
	{
	}
	
	public static void trackPurchase(String productIdentifier, String currencyIdentifier, double amount, String transactionIdentifier) 
	{
		if (logger != null)
		{
			// Currency.getInstance rejects anything that is not an ISO 4217 code, such as "usd" in
			// lower case.
			Currency currency = Currency.getInstance(currencyIdentifier);
			
			if (!isNullOrBlank(userId))
			{
				Bundle parameters = new Bundle();
				parameters.putString("userId", userId);
				// BigDecimal.valueOf uses the double's shortest string form, so 1.1 is logged as
				// 1.1 and not as its exact binary value.
				logger.logPurchase(BigDecimal.valueOf(amount), currency, parameters);
			}
			else
				logger.logPurchase(BigDecimal.valueOf(amount), currency);
		}
	}

	public static void trackEvent(String eventName)
	{
		if (logger != null)
		{
			if (!isNullOrBlank(userId))
			{
				Bundle parameters = new Bundle();
				parameters.putString("userId", userId);
				logger.logEvent(eventName, parameters);
			}
			else
				logger.logEvent(eventName);
		}
	}
	
	/**
	 * Never adds userId. Amount is the event's value to sum, and the product details use the SDK's
	 * fb_ parameter keys.
	 */
	public static void trackPurchaseEvent(String eventName, String productIdentifier, String productType, String currencyIdentifier, short numItems, double amount)
	{
		if (logger != null)
		{
            Bundle purchaseParams = new Bundle();
            purchaseParams.putString("fb_content_id", productIdentifier);
            purchaseParams.putString("fb_content_type", productType);
            purchaseParams.putString("fb_currency", currencyIdentifier);
            purchaseParams.putShort("fb_num_items", numItems);
            logger.logEvent(eventName, amount, purchaseParams);
		}
	}

	public static void startSession()
	{
		AppEventsLogger.activateApp(sActivity.get().getApplicationContext());
	}
	
	public static void endSession()
	{
		AppEventsLogger.deactivateApp(sActivity.get().getApplicationContext());
	}
	
	public static void setUserID(String userID)
	{
		// Read by later track calls. A null or blank id makes them log without parameters.
		userId = userID;
	}
}
