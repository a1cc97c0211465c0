/*
 * Collects a card-to-card transfer order (card number, bank, holder name, amount and an optional
 * phone) into the shared mPOSData for the confirmation screen. The bank name comes back from
 * BankListActivity through the KEY extra of the returned data.
 */
package com.bratelio.suixingpayplugin.ui.banktransfer;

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

/**
 * 卡卡转账 - 付款
 * 
 * 
 */
public class BankTransferPaymentActivity extends BaseActivity {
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
	@ViewInject(click = "next", id = R.id.next)
	TextView next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bank_transfer_payment);
		FinalActivity.initInjectedView(this);
		setTitleText("卡卡转账");
	}

	public void next(View btn) {

		// Fields are checked in order, and the first empty one shows a toast and returns. Values
		// checked before it are already written to mPOSData and stay there.
		String pan = card_num.getText().toString();

		if (pan != null && pan.length() > 0)
			mPOSData.repaymentPAN = pan;
		else {
			UiUtil.showToast(BankTransferPaymentActivity.this, "请输入信用卡卡号");
			return;
		}
		String bankStr = bank.getText().toString();
		if (bankStr != null && bankStr.length() > 0)
			mPOSData.repaymentBank = bankStr;
		else {
			UiUtil.showToast(BankTransferPaymentActivity.this, "请选择发卡银行");
			return;
		}

		String nameStr = name.getText().toString();
		if (nameStr != null && nameStr.length() > 0)
			mPOSData.repaymentName = nameStr;
		else {
			UiUtil.showToast(BankTransferPaymentActivity.this, "请输入持卡人姓名");
			return;
		}

		String sumStr = sum.getText().toString();
		// The amount is typed as whole units: input "150" gives the display amount "150.00" and
		// TTXN_AMT_4 "15000", which is the same digits with two zeros appended.
		if (sumStr != null && sumStr.length() > 0) {
			mPOSData.TTXN_AMT_4_SHOW = sumStr + ".00";
			mPOSData.TTXN_AMT_4 = sumStr + "00";
		} else {
			UiUtil.showToast(BankTransferPaymentActivity.this, "请输入还款金额");
			return;
		}
		// The phone is not validated. An empty field stores an empty string, which passes the
		// later null checks and is shown as blank.
		mPOSData.repaymentPhone = phone.getText().toString();

		startActivityCloseMine(new Intent(this,
				BankTransferInfoAffirmActivity.class));
	}

	public void bank(View btn) {
		startActivityForResult(new Intent(BankTransferPaymentActivity.this,
				BankListActivity.class), 55);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			String bankName = data.getStringExtra("KEY");
			bank.setText(bankName);
		}

	}
}
