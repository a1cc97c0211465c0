/*
 * Shows the outcome of a credit card repayment that ProcessingActivity reports through the boolean
 * extra "KEY". A false or missing flag switches the header to the failure image, text and colour.
 * In both cases all detail labels are refilled from mPOSData. The confirm button closes the screen
 * only on success, while cancel closes it either way.
 */
package com.bratelio.suixingpayplugin.ui.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ResultActivity extends BaseActivity {

	@ViewInject(id = R.id.sure, click = "sure")
	TextView sure;
	@ViewInject(id = R.id.cancel, click = "canel")
	TextView cancel;
	
	/**
	 * Read once in onCreate, and both show() and sure() depend on it.
	 */
	boolean ret;
	
	@ViewInject(id = R.id.pan)
	TextView pan;
	@ViewInject(id = R.id.bank)
	TextView bank;
	@ViewInject(id = R.id.name)
	TextView name;
	@ViewInject(id = R.id.sum)
	TextView sum;
	@ViewInject(id = R.id.phone)
	TextView phone;
	@ViewInject(id = R.id.poundage)
	TextView poundage;
	@ViewInject(id = R.id.total_sum)
	TextView total_sum;
	
	@ViewInject(id = R.id.pay_apn)
	TextView pay_apn;
	@ViewInject(id = R.id.pay_bank)
	TextView pay_bank;
	@ViewInject(id = R.id.account_time)
	TextView time;
	
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;
	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_card_result);
		FinalActivity.initInjectedView(this);
		
		setTitleText("信用卡还款");
		
		Intent it = getIntent();
		// Defaults to false, so a launch without the extra shows a failure.
		ret = it.getBooleanExtra("KEY", false);
		show();
	}
	private void show() {
		if(!ret){
			result_img.setImageResource(R.drawable.fail);
			result_text.setText("交易受理失败!");
			result_text.setTextColor(this.getResources().getColor(R.color.text_fail));
		}
		
		pan.setText(mPOSData.repaymentPAN);
		bank.setText(mPOSData.repaymentBank);
		name.setText(mPOSData.repaymentName);
		sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		if(mPOSData.repaymentPhone!=null)
			phone.setText(mPOSData.repaymentPhone);
		
		poundage.setText(String.valueOf(mPOSData.repaymentPoundage));
		// The total is the parsed display amount plus the fee, so "250.00" with a fee of 3 shows
		// "253.0". A non-numeric amount makes parseFloat throw.
		total_sum.setText(String.valueOf(Float.parseFloat(mPOSData.TTXN_AMT_4_SHOW)+mPOSData.repaymentPoundage));
		
		// Shows PAN_2, not the PAN_2_SHOW form the processing screen displayed.
		pay_apn.setText(mPOSData.PAN_2);
		pay_bank.setText(mPOSData.repaymentBank);
		
	}
	public void sure(View btn){
		// After a failure this does nothing, so cancel is the only way to close the screen.
		if(ret){
			this.finish();
		}
	}
	
	public void canel(View btn){
		this.finish();
	}
}
