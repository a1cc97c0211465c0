/*
 * Drives the card reader for a credit card repayment and then hands off to the result screen.
 * onCreate asks the reader to wait for a magnetic or IC card for the amount TTXN_AMT_4. When a
 * card arrives, it records the card type, reads the plain card number and shows it with the
 * repayment details. For a magnetic card it then reads the track data into mPOSData and starts the
 * Creaditcard control, whose result flag is passed on to ResultActivity. Each step starts only
 * inside the previous step's success callback, and every error callback, as well as any other card
 * type, opens ResultActivity with false.
 */
package com.bratelio.suixingpayplugin.ui.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Creaditcard;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ProcessingActivity extends BaseActivity {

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
	
	@ViewInject(id = R.id.processing_hint)
	TextView processing_hint;
	@ViewInject(id = R.id.example)
	View example;
	@ViewInject(id = R.id.info)
	View info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_card_processing);
		FinalActivity.initInjectedView(this);
		
		setTitleText("信用卡还款");

		// 等待打卡
		reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD, mPOSData.TTXN_AMT_4, 100, new BasicReaderListeners.WaitingCardListener() {
			@Override
			public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
				// Stored before the number is read, because the onGetPANSucc branch tests
				// mPOSData.cardType rather than a local value.
				mPOSData.cardType = cardType;
				reader.getPANPlain(new BasicReaderListeners.GetPANListener() {

					@Override
					public void onGetPANSucc(String PAN) {
						// Switches the screen from the card prompt to the details before the
						// outcome is known.
						showAcceptCaseStatus(PAN);
						// Only a magnetic card goes on to track data and submission; any other
						// type ends on the failure result.
						if (BasicReaderListeners.CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {
							// 获取磁道加密数据
							reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {
								@Override
								public void onGetTrackDataCipherSucc(String Track1, String Track2,
									String Track3, String ValidData) {
									// Each value arrives as a hex string, is turned into bytes,
									// then into text with the platform charset, so "3132" gives
									// "12". A null value leaves the earlier mPOSData field
									// unchanged.
									if (Track2 != null) {
										mPOSData.TRACK_2_35 = new String(ByteArrayUtils.hexString2ByteArray(Track2));
									}
									if (Track3 != null) {
										mPOSData.TRACK_3_36 = new String(ByteArrayUtils.hexString2ByteArray(Track3));
									}
									if (ValidData != null) {
										mPOSData.EXP_DT_14 = new String(ByteArrayUtils.hexString2ByteArray(ValidData));
									}
									// Starts only after the track fields are set, so the control
									// finds them in mPOSData.
									new Creaditcard(ProcessingActivity.this, reader, new BaseCtrl.CallBack() {
										@Override
										public void back(boolean ret, Object obj) {
											// ResultActivity reads this flag under "KEY". The
											// control's result object is not passed on.
											startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", ret));
										}
									}).start();
								}

								@Override
								public void onError(int errCode, String errDesc) {
									startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", false));
								}
							});
						} else {
							startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", false));
						}
					}

					@Override
					public void onError(int errCode, String errDesc) {
						startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", false));
					}
				});
			}

			@Override
			public void onError(int errCode, String errDesc) {
				startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class).putExtra("KEY", false));
			}
		});
	}
	
	private void showAcceptCaseStatus(String PAN) {
		// Hides the example view and shows the info panel before filling it. The paying-card label
		// uses the form produced by setPAN_2_SHOW from the number just read, while the payee
		// fields come from the entry screen.
		example.setVisibility(View.GONE);
		info.setVisibility(View.VISIBLE);
		
		mPOSData.setPAN_2_SHOW(PAN);
		processing_hint.setText("受理中，请等待...");

		pan.setText(mPOSData.repaymentPAN);
		bank.setText(mPOSData.repaymentBank);
		name.setText(mPOSData.repaymentName);

		sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		if(mPOSData.repaymentPhone!=null)
			phone.setText(mPOSData.repaymentPhone);
		poundage.setText(String.valueOf(mPOSData.repaymentPoundage));
		total_sum.setText(String.valueOf(Float.parseFloat(mPOSData.TTXN_AMT_4_SHOW)+mPOSData.repaymentPoundage));
		
		
		pay_apn.setText(mPOSData.getPAN_2_SHOW());
		pay_bank.setText(mPOSData.repaymentBank);

	}
}
