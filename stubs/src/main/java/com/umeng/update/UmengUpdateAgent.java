// Stand-in for Umeng's update agent: with no update service, every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** No update is ever offered, so no dialog's button is pressed. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** Every network may check here. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** No update is found, so no dialog pops up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	/** No update is ever offered, so none is ignored. */
	public static boolean isIgnore(Context context, UpdateResponse response) {
		return false;
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
	}

	/** No update is ever offered, so there is no dialog to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	/** Answers on the main thread after the call returns, to the listener set by then. */
	private static void answerNoUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
