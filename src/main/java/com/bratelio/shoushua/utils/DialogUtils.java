package com.bratelio.shoushua.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * The wait spinner and toasts of the payment and light-to-account screens. The one-argument spinner is shown by
 * the caller.
 */
public class DialogUtils {

	public static ProgressDialog showProDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候…");
		dialog.setCancelable(false);
		return dialog;
	}

	/** The wait spinner with a message, already shown. */
	public static ProgressDialog showProDialog(Context context, String message) {
		ProgressDialog dialog = showProDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
