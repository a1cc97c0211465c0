/*
 * Asks for an optional customer phone number for the current transaction, stores a valid one in
 * the shared mPOSData, then moves on to SignatureAffirmActivity.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.util.UiUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InputPhoneActivity extends BaseActivity	{
	@ViewInject(id = R.id.input_phone_et)
	EditText input_phone_et;
	@ViewInject(click = "clear", id = R.id.input_phone_clear)
	ImageView input_phone_clear;
	@ViewInject(id = R.id.title_right)
	TextView title_right;
	@ViewInject(id = R.id.title_btn_lift)
	ImageView title_btn_lift;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_input_phone);
		FinalActivity.initInjectedView(this);
		// A leading minus on the display amount, added by HomeActivity's phone cell, marks a
		// reversal and picks that title.
		if(mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0)	{
			setTitleText("消费撤销");
		}else	{
			setTitleText("消费");
		}
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("跳过");
		title_btn_lift.setVisibility(View.GONE);
	}
	
	/**
	 * The title's right action is shown as skip and continues without storing a phone number.
	 */
	@Override
	public void right(View btn) {
		startActivity(new Intent(this,SignatureAffirmActivity.class));
	}
	
	public void clear(View btn)	{
		input_phone_et.setText("");
	}
	
	
	public void next(View btn)	{
		String phone = input_phone_et.getText().toString();
		// Only numbers accepted by Utils.checkPhone are stored; otherwise a toast asks again and
		// nothing changes.
		if(!Utils.checkPhone(phone))	{
			UiUtil.showToast(this, "请输入正确手机号");
			return;
		}
		mPOSData.phone = phone;
		startActivity(new Intent(this,SignatureAffirmActivity.class));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen is left only through skip or next.
		if(keyCode == KeyEvent.KEYCODE_BACK)	{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
