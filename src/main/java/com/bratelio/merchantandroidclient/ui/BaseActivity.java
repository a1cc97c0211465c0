package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;

/**
 * Base of the merchant screens. Each one is kept in the application's list until it is destroyed,
 * so that stackClear can close them; initActionBar binds the back button of the layout's action bar.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationEx.get().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ApplicationEx.get().removeActivity(this);
		super.onDestroy();
	}

	public void initActionBar() {
		findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
	}
}
