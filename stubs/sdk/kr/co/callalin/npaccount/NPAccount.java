/*
 * Stand-in for the account service's client, a sign-in service that is not rebuilt here: it signs
 * in locally, without a server, keeping the signed-in login type in the app's SharedPreferences.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccount {

	private static final String TAG = "NPAccount";
	private static final String LOGIN_TYPE = "loginType";
	private static NPAccount instance;

	/** The type asked for while someone was signed in with another one; resolveAlreadyLoginedUser signs it in. */
	private int askedLoginType;

	public static synchronized NPAccount getInstance(Context context) {
		if (instance == null) {
			instance = new NPAccount();
		}
		NXToyLocaleManager.getInstance().applicationContext = context.getApplicationContext();
		return instance;
	}

	public void login(Activity activity, int loginType, NPListener listener) {
		int signedInType = preferences(activity).getInt(LOGIN_TYPE, 0);
		if (signedInType != 0 && signedInType != loginType) {
			askedLoginType = loginType;
			listener.onResult(result(1202, "Already signed in with login type " + signedInType));
		} else {
			signIn(activity, loginType, listener);
		}
	}

	public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
		signIn(activity, askedLoginType, listener);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		listener.onResult(resultCode == Activity.RESULT_OK ? result(0, null) : result(1301, "Login cancelled"));
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	private void signIn(Activity activity, int loginType, NPListener listener) {
		preferences(activity).edit().putInt(LOGIN_TYPE, loginType).commit();
		Log.i(TAG, "signed in with login type " + loginType);
		listener.onResult(result(0, null));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	private static NXToyResult result(int errorCode, String errorText) {
		NXToyResult result = new NXToyResult();
		result.errorCode = errorCode;
		result.errorText = errorText;
		return result;
	}
}
