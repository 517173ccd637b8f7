package kr.co.callalin.mdev.android.activity;

import android.app.Activity;

/**
 * Base Activity of the account screens.
 */
public class NPActivity extends Activity {
}
