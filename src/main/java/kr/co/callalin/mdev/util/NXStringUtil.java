package kr.co.callalin.mdev.util;

public class NXStringUtil {

	/**
	 * true for a string that is neither null nor empty.
	 */
	public static boolean isNotNull(String value) {
		return value != null && value.length() > 0;
	}
}
