/*
 * Confirms a card-to-card transfer order using the fields the payment screen left in the shared
 * mPOSData. It fills the views at once, then runs IntoCardQuery and fills them again when the
 * query calls back, whatever its result, so any mPOSData values changed in the meantime appear.
 * The next button moves on to the transfer ProcessingActivity.
 */
package com.bratelio.suixingpayplugin.ui.banktransfer;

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

/**
 * 卡卡转账 - 订单确认
 * 
 * 
 */
public class BankTransferInfoAffirmActivity extends BaseActivity {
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
	@ViewInject(id = R.id.account_time)
	TextView time;
	@ViewInject(id = R.id.total_sum)
	TextView total_sum;
	@ViewInject(id = R.id.poundage)
	TextView poundage;
	@ViewInject(click = "next", id = R.id.next)
	TextView next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bank_transfer_info_affirm);
		FinalActivity.initInjectedView(this);
		setTitleText("信息确认");

		init();

		new IntoCardQuery(BankTransferInfoAffirmActivity.this, reader,
				new BaseCtrl.CallBack() {

					@Override
					public void back(boolean ret, Object obj) {
						init();
					}
				}).start();
	}

	private void init() {
		pan.setText(mPOSData.repaymentPAN);
		bank.setText(mPOSData.repaymentBank);
		name.setText(mPOSData.repaymentName);
		sum.setText(mPOSData.TTXN_AMT_4_SHOW);

		// The phone is optional, and a null value keeps the layout's text.
		if (mPOSData.repaymentPhone != null) {
			phone.setText(mPOSData.repaymentPhone);
		}

		// The total is the shown amount parsed as a float plus the fee, so "100.00" with a fee of
		// 2 shows 102.0. parseFloat throws if TTXN_AMT_4_SHOW is null or not numeric.
		poundage.setText(String.valueOf(mPOSData.repaymentPoundage));
		total_sum.setText(String.valueOf(Float
				.parseFloat(mPOSData.TTXN_AMT_4_SHOW)
				+ mPOSData.repaymentPoundage));
	}

	public void next(View btn) {
		startActivityCloseMine(new Intent(this, ProcessingActivity.class));
	}

	public void bank(View btn) {
		startActivityForResult(
				new Intent(BankTransferInfoAffirmActivity.this,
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
