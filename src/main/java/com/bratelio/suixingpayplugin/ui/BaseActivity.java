/*
 * Common base for the plugin's activities: it shares the POSData and card reader held in static
 * fields, closes activities together by broadcast, and manages one progress dialog. onCreate and
 * onResume copy ApplicationEx.mPOSData and PluginMainActivity.reader into fields; onCreate
 * restores the POSData from saved state when the static field is empty. onResume registers a
 * receiver on the package-name action that closeActivity broadcasts. onDestroy dismisses dialogs,
 * unregisters the receiver and cancels any task this activity holds.
 */
package com.bratelio.suixingpayplugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.POSData;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

	/**
	 * Extra key used both in result intents and in the close broadcast.
	 */
	public final static String KEY = "KEY";
	public final static String KEY1 = "KEY1";
	public final static String NET_TIME_OUT = "通信超时(001)";

	/**
	 * Set true in onCreate and onResume and false only in onDestroy, so it stays true while the
	 * activity is paused.
	 */
	public boolean isRunning = false;

	private boolean broadcastRegistered = false;

	public BaseCtrl.MyAsyncTask mMyAsyncTask;

	public AlertDialog tDialog;

	public POSData mPOSData;

	protected LandiMPOS reader;

	/**
	 * When true, the activity ignores an "other" close broadcast and closes only on "all"; it is
	 * never set here, so it stays false unless a subclass sets it.
	 */
	protected boolean finishConfig;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String key = intent.getStringExtra(KEY);
			// An "all" broadcast closes every registered activity; any other key closes only those
			// whose finishConfig is false.
			if ("all".equals(key)) {
				BaseActivity.this.finish();
			} else {
				if (!finishConfig) {
					BaseActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the static field is null; a non-null static value takes precedence
		// over the saved copy.
		if (null != savedInstanceState && null == ApplicationEx.mPOSData) {
			ApplicationEx.mPOSData = (POSData) savedInstanceState.getParcelable("state");
		}
		LogUtil.i("BaseActivity", "onCreate");
		isRunning = true;
		mPOSData = ApplicationEx.mPOSData;
		reader = PluginMainActivity.reader;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("state", mPOSData);
		LogUtil.i("BaseActivity", "onSaveInstanceState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPOSData = ApplicationEx.mPOSData;
		reader = PluginMainActivity.reader;
		isRunning = true;
		IntentFilter intentFilter = new IntentFilter();
		// The flag stops the receiver from being registered twice across repeated onResume calls;
		// it is not cleared on pause, so the receiver stays registered until onDestroy.
		if (!broadcastRegistered && null != broadcastReceiver) {
			// The action is the package name, which matches the Intent that closeActivity sends.
			intentFilter.addAction(getPackageName());
			registerReceiver(broadcastReceiver, intentFilter);
			broadcastRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		if (tDialog != null) {
			tDialog.dismiss();
		}

		closeProgress();
		if (broadcastReceiver != null && broadcastRegistered) {
			unregisterReceiver(broadcastReceiver);
		}
		
		if(mMyAsyncTask != null){
			// cancel(true) may interrupt the task's worker thread, so a task started by this
			// screen stops when the screen is destroyed.
			mMyAsyncTask.cancel(true);
		}

	}

	protected ProgressDialog mProgress;

	/**
	 * Exceptions from dismiss are caught and printed, and mProgress is set to null only after a
	 * successful dismiss.
	 */
	public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids of 0 or less count as absent; for example, title 0 with a valid msg gives a dialog with
	 * a null title.
	 */
	public void showProgress(int title, int msg) {

		closeProgress();
		String strtitle = null;
		String strmsg = null;
		if (title > 0) {
			strtitle = getString(title);
		}
		if (msg > 0) {
			strmsg = getString(msg);
		}
		showProgress(strtitle, strmsg);
	}

	public void showProgress(CharSequence title, CharSequence msg) {
		// Only one progress dialog is kept: any earlier one is dismissed before the new one is
		// shown.
		closeProgress();
		mProgress = UiUtil.showProgress(this, title, msg, false, false);
	}

	protected void setTitleText(int id) {
		((TextView) findViewById(R.id.title_content)).setText(id);
	}

	protected void setTitleText(String txt) {
		((TextView) findViewById(R.id.title_content)).setText(txt);
	}

	public void back(View view) {
		finish();
	}

	public void right(View view) {

	}

	public void startActivityCloseMine(Intent it) {
		startActivity(it);
		finish();
	}

	protected void closeActivity(Boolean all) {
		String key = "other";
		// all is unboxed here, so passing a null Boolean throws NullPointerException.
		if (all) {
			key = "all";
		}
		Intent intent = new Intent();
		intent.setAction(getPackageName());
		intent.putExtra(KEY, key);
		// The sending activity also gets this broadcast if its receiver is registered, so it may
		// close itself as well.
		sendBroadcast(intent);
	}

	public static class BaseHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued; once it
		 * is gone, messages are dropped without being handled.
		 */
		private final WeakReference<Activity> mActivity;

		public BaseHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				baseHandleMessage(msg);
			}
		}

		/**
		 * Does nothing here; subclasses override it to handle messages that arrive while the
		 * activity still exists.
		 */
		public void baseHandleMessage(Message msg) {

		}
	}
}
