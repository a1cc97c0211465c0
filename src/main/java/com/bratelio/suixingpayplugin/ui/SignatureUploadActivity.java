/*
 * Starts a Signature upload as soon as the screen is created. When its callback fires, the screen
 * swaps itself for SignatureResultActivity, passing ret as "KEY" and the value cast to int as
 * "KEY1". The back key is consumed, so the upload cannot be left midway.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Signature;

import net.tsz.afinal.FinalActivity;

/**
 * 签名上传
 */
public class SignatureUploadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signature_upload);
		FinalActivity.initInjectedView(this);
		setTitleText("确认签名");
		Signature signature = new Signature(this, reader, new BaseCtrl.CallBack() {

			@Override
			public void back(boolean ret, Object value) {
				// The int cast expects the callback value to be an Integer error code, which the
				// result screen reads back with a default of 0.
				SignatureUploadActivity.this
						.startActivityCloseMine(new Intent(
								SignatureUploadActivity.this,
								SignatureResultActivity.class).putExtra("KEY",
								ret).putExtra("KEY1", (int) value));
			}
		});
		signature.start();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
