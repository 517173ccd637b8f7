/*
 * Sends debug messages to Android's log under the fixed tag NXLog.
 */
package kr.co.callalin.mdev.log;

import android.util.Log;

public class NXLog {

	public static void debug(String message) {
		Log.d("NXLog", message);
	}
}
