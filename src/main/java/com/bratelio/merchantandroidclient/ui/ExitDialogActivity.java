package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Dialog-style activity asking whether to log out. Confirm returns result code 1, the only code
 * HomeMoreFragment logs out on; cancel returns nothing.
 */
public class ExitDialogActivity extends Activity {
	public static final int RESULT_EXIT = 1;

	@ViewInject(click = "cancel", id = R.id.cancel)
	TextView cancel;
	@ViewInject(click = "confirm", id = R.id.confirm)
	TextView confirm;

	public void confirm(View view) {
		setResult(RESULT_EXIT);
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		FinalActivity.initInjectedView(this);
	}
}
