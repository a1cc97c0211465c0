/*
 * Confirmation screen for a credit card repayment. init() copies the payee card, bank, name,
 * amount, phone, fee and total from mPOSData into the labels. It runs once when the screen opens
 * and again when the IntoCardQuery control calls back. The next button moves on to
 * ProcessingActivity, and a bank picked from BankListActivity changes only the shown label.
 */
package com.bratelio.suixingpayplugin.ui.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.IntoCardQuery;
import com.bratelio.suixingpayplugin.ui.BankListActivity;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CreditcardInfoAffirmActivity extends BaseActivity {

	@ViewInject(id = R.id.next, click = "next")
	TextView next;
	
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
	
	
	@ViewInject(id = R.id.account_time)
	TextView time;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_card_info_affirm);
		FinalActivity.initInjectedView(this);
		
		setTitleText("信息确认");
		
		// The first pass shows what the entry screen stored, so the labels are filled before the
		// query returns.
		init();
		
		// 查询完成后刷新显示
		new IntoCardQuery(this, reader, new BaseCtrl.CallBack() {
			@Override
			public void back(boolean ret, Object obj) {
				// The result flag and object are ignored, and the labels are redrawn either way
				// from whatever mPOSData holds at this point.
				init();
			}
		}).start();
	}
	
	private void init() {
		pan.setText(mPOSData.repaymentPAN);
		bank.setText(mPOSData.repaymentBank);
		name.setText(mPOSData.repaymentName);

		sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		if(mPOSData.repaymentPhone!=null)
		phone.setText(mPOSData.repaymentPhone);
		poundage.setText(String.valueOf(mPOSData.repaymentPoundage));
		// Same sum as on the other screens: the parsed display amount plus the fee, so "50.00"
		// with a fee of 1 shows "51.0".
		total_sum.setText(String.valueOf(Float.parseFloat(mPOSData.TTXN_AMT_4_SHOW)+mPOSData.repaymentPoundage));
		
	}

	public void next(View btn){
		startActivityCloseMine(new Intent(this, ProcessingActivity.class));
	}
	
	public void bank(View btn){
		// Uses request code 55, and the chosen bank name comes back in onActivityResult under
		// "KEY".
		startActivityForResult(new Intent(this,BankListActivity.class), 55);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data, whatever its request or result code, replaces the bank label. Only
		// the label changes here, not mPOSData.
		if(data!=null){
			String str = data.getStringExtra("KEY");
			bank.setText(str);
		}
	}
	
}
