/*
 * Shows a full-screen WebView as the whole content of the activity, created in onCreate after the
 * base setup.
 */
package com.bratelio.merchantandroidclient.ui;

import android.os.Bundle;
import android.webkit.WebView;

public class DianziPindanActivity extends BaseActivity {

	
	final public static String FLAG_LOGNO = "flag_logno";
	WebView webV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webV = new WebView(this);
		setContentView(webV);
	}
	public void getUrl(){
		
	}

}
