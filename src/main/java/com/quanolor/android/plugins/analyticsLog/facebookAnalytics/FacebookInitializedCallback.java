/*
 * Creates the Facebook logger once the SDK reports that its initialization has finished.
 */
package com.quanolor.android.plugins.analyticsLog.facebookAnalytics;

import com.facebook.FacebookSdk;

class FacebookInitializedCallback implements FacebookSdk.InitializeCallback
{	
	@Override
	public void onInitialized()
	{
		FacebookAnalytics.createLogger();
	}
}
