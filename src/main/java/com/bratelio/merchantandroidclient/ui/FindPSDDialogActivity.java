/*
 * Shows the findpswok layout and, when confirm is tapped, finishes with RESULT_OK; the afinal
 * injection binds the confirm view's click to the confirm method by its name.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bratelio.merchantandroidclient.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Dialog-style notice that the password was reset. Confirm returns RESULT_OK, which closes
 * ForgetPswActivity too.
 */
public class FindPSDDialogActivity extends Activity {

	@ViewInject(click = "confirm", id = R.id.confirm)
	View confirm;

	public void confirm(View view) {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpswok);
		// Injection has to come after setContentView, because the confirm view is looked up in the
		// layout set there.
		FinalActivity.initInjectedView(this);
	}
}
