/*
 * Wraps the Android dialog, toast and progress builders so each screen of the plugin can raise a
 * prompt in one call.
 */
package com.bratelio.suixingpayplugin.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class UiUtil {

	/**
	 * A dialog with one "确定" button; ok may be null, which only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String msg, int icon,
			DialogInterface.OnClickListener ok) {
		// With setCancelable(false), back and a touch outside cannot close the dialog, so pressing
		// the button is the only way out of it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(icon)
				.setCancelable(false).setPositiveButton("确定", ok).show();
	}

	/**
	 * The two-button form keeps the same rule: the dialog ends only through its positive or its
	 * negative button, with that button's listener if one is given.
	 */
	public static void showDialog(Context context, String title, String msg, int icon,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(icon)
				.setCancelable(false).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence msg,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, msg, indeterminate, cancelable);
	}
}
