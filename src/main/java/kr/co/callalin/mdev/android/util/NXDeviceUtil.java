/*
 * Fills a fresh DisplayMetrics from the WindowManager's default display and returns its width in
 * pixels.
 */
package kr.co.callalin.mdev.android.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class NXDeviceUtil {

	/**
	 * The display's width in pixels.
	 */
	public static int getScreenWidth(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
