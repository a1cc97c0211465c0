/*
 * Runs a card-to-card transfer after the order is confirmed. It waits for a card with TTXN_AMT_4
 * as the amount, reads the PAN and shows it beside the order details. For a magnetic card it
 * decodes the track and validity data into mPOSData and starts BankTransfer, whose result goes to
 * ResultActivity as the boolean KEY extra. Every reader error callback, and any card that is not
 * magnetic, ends on ResultActivity with false, which closes this screen.
 */
package com.bratelio.suixingpayplugin.ui.banktransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BankTransfer;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 卡卡转账 - 交易处理
 * 
 * 
 */
public class ProcessingActivity extends BaseActivity {
	@ViewInject(id = R.id.info)
	View info;
	@ViewInject(id = R.id.processing_hint)
	TextView processing_hint;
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
	@ViewInject(id = R.id.example)
	View example;
	@ViewInject(id = R.id.pay_apn)
	TextView pay_apn;
	@ViewInject(id = R.id.pay_bank)
	TextView pay_bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bank_transfer_processing);
		// Binds the @ViewInject fields, which must happen before showAcceptCaseStatus touches
		// them.
		FinalActivity.initInjectedView(this);
		setTitleText("卡卡转账");

		// The reader gets the order amount stored by the payment screen. On success the card type
		// is saved in mPOSData, where onGetPANSucc reads it to pick the path.
		reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD, mPOSData.TTXN_AMT_4,
				100, new BasicReaderListeners.WaitingCardListener() {

					@Override
					public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
						mPOSData.cardType = cardType;
						reader.getPANPlain(new BasicReaderListeners.GetPANListener() {

							@Override
							public void onGetPANSucc(String PAN) {
								showAcceptCaseStatus(PAN);
								// Only a magnetic card proceeds to BankTransfer; any other ends on the
								// failure result.
								if (BasicReaderListeners.CardType.MAGNETIC_CARD
										.equals(mPOSData.cardType)) {
									reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {

										@Override
										public void onGetTrackDataCipherSucc(
												String track1, String track2,
												String track3, String validData) {

											// A null reader value leaves the earlier mPOSData
											// field unchanged. A present value is hex-decoded into
											// bytes, and those bytes form the stored string.
											if (track2 != null) {
												mPOSData.TRACK_2_35 = new String(
														ByteArrayUtils
																.hexString2ByteArray(track2));
											}

											if (track3 != null) {
												mPOSData.TRACK_3_36 = new String(
														ByteArrayUtils
																.hexString2ByteArray(track3));
											}

											if (validData != null) {
												mPOSData.EXP_DT_14 = new String(
														ByteArrayUtils
																.hexString2ByteArray(validData));
											}

											// Only ret reaches the result screen, and obj is
											// ignored.
											new BankTransfer(
													ProcessingActivity.this,
													reader, new BaseCtrl.CallBack() {

														@Override
														public void back(
																boolean ret,
																Object obj) {
															startActivityCloseMine(new Intent(
																	ProcessingActivity.this,
																	ResultActivity.class)
																	.putExtra(
																			"KEY",
																			ret));
														}
													}).start();
										}

										@Override
										public void onError(int errCode,
												String errDesc) {
											startActivityCloseMine(new Intent(ProcessingActivity.this,
													ResultActivity.class).putExtra("KEY", false));
										}

									});
								} else {
									startActivityCloseMine(new Intent(ProcessingActivity.this,
											ResultActivity.class).putExtra("KEY", false));
								}
							}

							@Override
							public void onError(int errCode, String errDesc) {
								startActivityCloseMine(new Intent(ProcessingActivity.this,
										ResultActivity.class).putExtra("KEY", false));
							}
						});
					}

					@Override
					public void onError(int errCode, String errDesc) {
						startActivityCloseMine(new Intent(ProcessingActivity.this,
								ResultActivity.class).putExtra("KEY", false));
					}
				});

	}

	/**
	 * Swaps the example view for the order view and fills it in. pan shows the repaymentPAN typed
	 * earlier, while pay_apn shows the PAN just read from the card as returned by getPAN_2_SHOW.
	 */
	private void showAcceptCaseStatus(String PAN) {
		example.setVisibility(View.GONE);
		info.setVisibility(View.VISIBLE);

		mPOSData.setPAN_2_SHOW(PAN);

		processing_hint.setText("受理中，请等待...");
		pan.setText(mPOSData.repaymentPAN);
		bank.setText(mPOSData.repaymentBank);
		name.setText(mPOSData.repaymentName);
		sum.setText(mPOSData.TTXN_AMT_4_SHOW);

		if (mPOSData.repaymentPhone != null) {
			phone.setText(mPOSData.repaymentPhone);
		}

		// The total is the amount parsed as a float plus the fee, so "150.00" with a fee of 2
		// shows 152.0. parseFloat throws if the shown amount is null or not numeric.
		poundage.setText(String.valueOf(mPOSData.repaymentPoundage));
		total_sum.setText(String.valueOf(Float
				.parseFloat(mPOSData.TTXN_AMT_4_SHOW)
				+ mPOSData.repaymentPoundage));

		pay_apn.setText(mPOSData.getPAN_2_SHOW());
		pay_bank.setText(mPOSData.repaymentBank);
	}

}
