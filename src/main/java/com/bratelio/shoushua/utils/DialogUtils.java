package com.bratelio.shoushua.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait spinner of the payment screens; the caller shows it.
 */
public class DialogUtils {

	public static ProgressDialog showProDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候…");
		dialog.setCancelable(false);
		return dialog;
	}
}
