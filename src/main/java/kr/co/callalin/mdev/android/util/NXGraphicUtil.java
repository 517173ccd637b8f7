package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil {

	/**
	 * dp to pixels at the display's density.
	 */
	public static int dipToPix(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
