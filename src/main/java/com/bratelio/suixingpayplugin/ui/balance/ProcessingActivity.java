/*
 * Runs a balance inquiry from a card. It waits for a card, reads the plain PAN and shows it, then
 * branches on the card type stored in the shared mPOSData. For a magnetic card, the track and
 * validity data are decoded from hex into mPOSData before BalanceCheck runs. Any other card goes
 * through a PBOC session whose IC data feeds BalanceCheck, followed by online data processing and
 * a PBOC stop. Each step starts only from the previous step's success callback, and the error
 * callbacks of the wait, PAN, track, PBOC start, online processing and stop steps open
 * ResultActivity with false, which closes this screen.
 */
package com.bratelio.suixingpayplugin.ui.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BalanceCheck;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 查询余额 - 交易处理
 * 
 * 
 */
public class ProcessingActivity extends BaseActivity {
	@ViewInject(id = R.id.pan_layout)
	View pan_layout;
	@ViewInject(id = R.id.pan)
	TextView pan;
	@ViewInject(id = R.id.processing_hint)
	TextView processing_hint;
	@ViewInject(id = R.id.line)
	View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_balance_processing);
		// Binds the @ViewInject fields. They stay null before this call, so showAcceptCaseStatus
		// can only run after it.
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");

		// Waits for either a magnetic or an IC card, passing the amount string and the number to
		// the reader as given. On success the card type is stored in mPOSData, and the PAN
		// callback reads it there to choose the path.
		reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD, "0000006", 100,
				new BasicReaderListeners.WaitingCardListener() {

					@Override
					public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
						mPOSData.cardType = cardType;
						reader.getPANPlain(new BasicReaderListeners.GetPANListener() {

							@Override
							public void onGetPANSucc(String PAN) {
								// The PAN is shown and stored in mPOSData before either path
								// starts, so ResultActivity can show it later.
								showAcceptCaseStatus(PAN);
								if (BasicReaderListeners.CardType.MAGNETIC_CARD
										.equals(mPOSData.cardType)) {
									reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {

										@Override
										public void onGetTrackDataCipherSucc(
												String track1, String track2,
												String track3, String validData) {

											// Each reader value is optional: a null track or
											// validity value leaves the earlier mPOSData field
											// unchanged. A present value is hex-decoded into
											// bytes, and those bytes become the stored string.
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

											// The callback's ret goes straight to ResultActivity
											// as KEY and obj is not used. This path passes false
											// as BalanceCheck's last argument, while the IC path
											// passes true.
											new BalanceCheck(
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
																			ResultActivity.KEY,
																			ret));
														}
													}, false).start();
										}

										@Override
										public void onError(int errCode,
												String errDesc) {
											showFailure();
										}

									});
								}
								// 如果是IC卡
								else {
									// A balance inquiry authorises no amount; the other amount is
									// twelve zero digits too.
									StartPBOCParam startPBOCParam = new StartPBOCParam();
									startPBOCParam
											.setTransactionType((byte) 0x00);
									startPBOCParam
											.setAuthorizedAmount("000000000000");
									startPBOCParam.setOtherAmount("000000000000");
									// A single timestamp feeds both fields so that date and time
									// agree: substring(0, 6) is the yyMMdd part and substring(6)
									// is the six HHmmss characters.
									String now = new SimpleDateFormat("yyMMddHHmmss", Locale.US)
											.format(new Date());
									startPBOCParam.setDate(now.substring(0, 6));
									startPBOCParam.setTime(now.substring(6));
									startPBOCParam.setForbidContactCard(false);
									// Online processing is forced, and every forbid flag is false,
									// so contact, contactless and the card type named by
									// setForbidMagicCard are all allowed.
									startPBOCParam.setForceOnline(true);
									startPBOCParam.setForbidMagicCard(false);
									startPBOCParam.setForbidContactlessCard(false);

									// startPBOC takes two listeners. The EMV listener copies track
									// and validity data into mPOSData, and the start listener
									// drives BalanceCheck. The EMV listener's onError body is
									// empty, so an error reported there opens no result screen.
									reader.startPBOC(startPBOCParam,
											new BasicReaderListeners.EMVProcessListener() {

												@Override
												public void onEMVProcessSucc(
														MPosEMVProcessResult result) {
													if (result.getTrack2() != null) {
														mPOSData.TRACK_2_35 = new String(
																ByteArrayUtils
																		.hexString2ByteArray(result
																				.getTrack2()));
													}

													// Unlike the magnetic path, the decoded validity
													// string here loses its first two characters, and a
													// decoded string shorter than two characters makes
													// substring throw.
													if (result.getValidData() != null) {
														mPOSData.EXP_DT_14 = new String(
																ByteArrayUtils
																		.hexString2ByteArray(result
																				.getValidData()))
																.substring(2);
													}

												}

												@Override
												public void onError(
														int errCode,
														String errDesc) {

												}

											},
											new PBOCStartListener() {

												@Override
												public void onError(
														int errCode,
														String errDesc) {
													showFailure();
												}

												@Override
												public void onPBOCStartSuccess(
														StartPBOCResult result) {
													// The IC card data is stored as hex in mPOSData
													// before BalanceCheck starts, and the callback
													// converts it back to bytes for onlineDataProcess.
													mPOSData.IC_DAT_55 = ByteArrayUtils
															.byteArray2HexString(result
																	.getICCardData());

													new BalanceCheck(
															ProcessingActivity.this,
															reader,
															new BaseCtrl.CallBack() {

																@Override
																public void back(
																		boolean ret,
																		Object obj) {
																	// Online processing runs whatever ret BalanceCheck
																	// reported, and the auth response code is built from
																	// "00" in every case. ret only reaches
																	// ResultActivity once the PBOC stop succeeds.
																	PBOCOnlineData onlineData = new PBOCOnlineData();
																	byte[] out = ByteArrayUtils
																			.toByteArray(mPOSData.IC_DAT_55);
																	onlineData
																			.setAuthRespCode(ByteArrayUtils
																					.getBytes("00"));
																	onlineData
																			.setOnlineData(out);

																	reader.onlineDataProcess(
																			onlineData,
																			new PBOCOnlineDataProcessListener() {

																				@Override
																				public void onPBOCOnlineDataProcess(
																						OnlineDataProcessResult result) {
																					// The PBOC session is stopped after online
																					// processing. A successful stop shows the
																					// balance as the magnetic path does, and a
																					// failed stop leads to ResultActivity with false.
																					reader.PBOCStop(new PBOCStopListener() {

																						@Override
																						public void onPBOCStopSuccess() {
																							startActivityCloseMine(new Intent(
																									ProcessingActivity.this,
																									ResultActivity.class)
																									.putExtra(
																											ResultActivity.KEY,
																											ret));
																						}

																						@Override
																						public void onError(
																								int errCode,
																								String errDesc) {
																							showFailure();
																						}
																					});
																				}

																				@Override
																				public void onError(
																						int errCode,
																						String errDesc) {
																					showFailure();
																				}

																			});

																}
															}, true).start();
												}
											});
								}
							}

							@Override
							public void onError(int errCode, String errDesc) {
								showFailure();
							}
						});
					}

					@Override
					public void onError(int errCode, String errDesc) {
						showFailure();
					}
				});

	}

	/** A reader error ends the inquiry on the result screen, as a failure. */
	private void showFailure() {
		startActivityCloseMine(new Intent(ProcessingActivity.this, ResultActivity.class)
				.putExtra(ResultActivity.KEY, false));
	}

	/**
	 * Stores the PAN with setPAN_2_SHOW and displays what getPAN_2_SHOW returns, so this screen
	 * and ResultActivity show the same text.
	 */
	private void showAcceptCaseStatus(String PAN) {
		mPOSData.setPAN_2_SHOW(PAN);
		processing_hint.setText("受理中，请等待...");
		pan_layout.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		pan.setText(mPOSData.getPAN_2_SHOW());
	}

}
