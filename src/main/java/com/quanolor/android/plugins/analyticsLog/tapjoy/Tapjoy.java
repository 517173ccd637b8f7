/*
 * Bridges to the Tapjoy SDK. onCreate keeps the activity in a weak reference, connect passes it
 * with an id to Tapjoy, and pushInit hands Tapjoy a GCM sender id.
 */
package com.quanolor.android.plugins.analyticsLog.tapjoy;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class Tapjoy 
{	
	private static WeakReference<Activity> sActivity;
	private static long sData;
	
	public static void onCreate(Activity activity)
	{
		sActivity = new WeakReference<Activity>(activity);
	}

	public static void onDestroy() 
	{
	}

	public static void onStart()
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

	public static void connect(String id)
	{
		// Must follow onCreate, because the activity is read from the weak reference only at call
		// time.
		com.tapjoy.Tapjoy.connect(sActivity.get(), id);
	}
	
	public static void pushInit(String gcmSenderId)
	{
		com.tapjoy.Tapjoy.setGcmSender(gcmSenderId);
	}
}
