/*
 * Entry screen for a credit card repayment. next() checks each field in turn, writes it into the
 * shared mPOSData record, then opens CreditcardInfoAffirmActivity, which reads those same fields.
 * The issuing bank is chosen through BankListActivity and comes back by onActivityResult.
 */
package com.bratelio.suixingpayplugin.ui.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ui.BankListActivity;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CreditcardPaymentActivity extends BaseActivity {

	@ViewInject(id = R.id.next, click = "next")
	TextView next;
	
	@ViewInject(id = R.id.card_num)
	EditText card_num;
	@ViewInject(id = R.id.bank)
	TextView bank;
	@ViewInject(id = R.id.name)
	EditText name;
	@ViewInject(id = R.id.sum)
	EditText sum;
	@ViewInject(id = R.id.phone)
	EditText phone;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_card_payment);
		FinalActivity.initInjectedView(this);
		
		setTitleText("信用卡还款");
		
	}
	
	/**
	 * Fields are checked in the order card number, bank, name, amount. The first empty one shows a
	 * toast and returns, and values already written to mPOSData stay in place. The phone number is
	 * optional.
	 */
	public void next(View btn){
		String str = card_num.getText().toString();
		if(str!=null&&str.length()>0){
			mPOSData.repaymentPAN = str;
		}else{
			UiUtil.showToast(this, "请输入信用卡卡号");
			return;
		}
		str = bank.getText().toString();
		if(str!=null&&str.length()>0){
			mPOSData.repaymentBank = str;
		}else{
			UiUtil.showToast(this, "请选择发卡银行");
			return;
		}
		
		str = name.getText().toString();
		if(str!=null&&str.length()>0){
			mPOSData.repaymentName = str;
		}else{
			UiUtil.showToast(this, "请输入持卡人姓名");
			return;
		}
		str = sum.getText().toString();
		if(str!=null&&str.length()>0){
			// An entered amount of "100" becomes "100.00" for display and "10000" for TTXN_AMT_4,
			// which is the amount times 100.
			mPOSData.TTXN_AMT_4_SHOW = str+".00";
			mPOSData.TTXN_AMT_4 = str+"00";
		}else{
			UiUtil.showToast(this, "请输入还款金额");
			return;
		}
		str = phone.getText().toString();
		// Stored even when empty, and later screens test only for null, so they set an empty phone
		// label.
		mPOSData.repaymentPhone = str;

		startActivityCloseMine(new Intent(this, CreditcardInfoAffirmActivity.class));
	}
	
	public void bank(View btn){
		startActivityForResult(new Intent(this,BankListActivity.class), 55);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			String str = data.getStringExtra("KEY");
			// Any returned data, regardless of request or result code, sets the label that next()
			// later copies into repaymentBank.
			bank.setText(str);
		}
	}
	
}
