package kr.co.callalin.npaccount;

import android.content.Context;

/**
 * Gives string resources in the current locale, read through the application context that
 * NPAccount.getInstance(Context) hands it.
 */
public class NXToyLocaleManager {

	private static final NXToyLocaleManager instance = new NXToyLocaleManager();

	Context applicationContext;

	public static NXToyLocaleManager getInstance() {
		return instance;
	}

	public String getString(int resId) {
		return applicationContext.getString(resId);
	}
}
