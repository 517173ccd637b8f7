package kr.co.callalin.mdev.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a login runs.
 */
public class NXProgressDialog extends ProgressDialog {

	public NXProgressDialog(Context context) {
		super(context);
	}
}
