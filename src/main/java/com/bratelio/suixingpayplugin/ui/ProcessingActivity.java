/*
 * Drives one card sale or sale reversal on a card reader and then opens the next screen. onCreate
 * waits for a card and follows one of two nested callback chains. For a magnetic card it reads the
 * PAN, the encrypted tracks and a PIN block; for any other card type it reads the reader clock and
 * runs the PBOC flow, which returns the PIN and IC data. Each chain stores its results in the
 * shared mPOSData and then starts Gathering, or GatheringCancel when the display amount starts
 * with a minus sign. The chip chain also sends the host answer back to the card and stops PBOC
 * before moving on; success opens SignatureActivity, failure opens ResultActivity with the error
 * code under "KEY", and any reader error shows a dialog that closes this screen.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Gathering;
import com.bratelio.suixingpayplugin.ctrl.GatheringCancel;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消费处理中界面
 * 
 */
public class ProcessingActivity extends BaseActivity {

	@ViewInject(id = R.id.processing_hint)
	TextView processing_hint;
	@ViewInject(id = R.id.processing_layout_card_num)
	View processing_layout_card_num;
	@ViewInject(id = R.id.processing_layout_sum)
	View processing_layout_sum;
	@ViewInject(id = R.id.processing_line2)
	View processing_line2;
	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;
	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;
	@ViewInject(id = R.id.processing_layout_order)
	View processing_layout_order;
	@ViewInject(id = R.id.processing_line1)
	View processing_line1;
	@ViewInject(id = R.id.processing_order)
	TextView processing_order;

	/**
	 * Outcome of Gathering or GatheringCancel in the chip chain, kept on the activity so the later
	 * PBOCStop callback can still choose between SignatureActivity and ResultActivity after two
	 * more reader round trips.
	 */
	boolean ret;
	/**
	 * Error code from that same callback, unboxed from its Integer object and passed to
	 * ResultActivity under "KEY" when ret is false.
	 */
	int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_processing);
		// Fills the @ViewInject fields from the layout set just above; it must run after
		// setContentView and before any reader callback reaches showAcceptCaseStatus.
		FinalActivity.initInjectedView(this);

		// A display amount that starts with "-" marks a reversal; the same test later chooses
		// GatheringCancel over Gathering, and ResultActivity repeats it for its title.
		if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
			setTitleText("消费撤销");
		} else {
			setTitleText("消费");
		}

		// 刷卡，
		LogUtil.i("mPOSData.TTXN_AMT_4", mPOSData.TTXN_AMT_4);
		// Asks the reader to wait for a magnetic or chip card for this amount, passing 100 as
		// given; the rest of the transaction runs inside the nested listeners below.
		reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD, mPOSData.TTXN_AMT_4,
				100, new BasicReaderListeners.WaitingCardListener() {
					@Override
					public void onError(int errCode, String errDesc) {
						showError(errDesc);
					}

					@Override
					public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
						// The card type is kept in mPOSData; any type other than MAGNETIC_CARD
						// takes the chip branch further down.
						mPOSData.cardType = cardType;
						if (BasicReaderListeners.CardType.MAGNETIC_CARD.equals(mPOSData.cardType)) {

							// Entry mode value for the swiped path; the chip path stores "050"
							// instead.
							mPOSData.IN_MOD_22 = "020";
							// 卡磁条类
							reader.getPANPlain(new BasicReaderListeners.GetPANListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									showError(errDesc);
								}

								@Override
								public void onGetPANSucc(String PAN) {
									// The screen switches to the in-progress view as soon as the
									// card number is known, before the tracks and PIN are read.
									showAcceptCaseStatus(PAN);

									reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {

										@Override
										public void onError(int errCode,
												String errDesc) {
											showError(errDesc);
										}

										@Override
										public void onGetTrackDataCipherSucc(
												String track1, String track2,
												String track3, String validData) {
											// 11.输入磁道参数
											if (track2 != null) {
												// Tracks arrive as hex text, and each is decoded to
												// bytes and back into a String, so "3132" becomes
												// "12"; a null track leaves the earlier mPOSData
												// value in place.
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
											// 12.密码输入
											InputPinParameter inputPinParameter = new InputPinParameter();
											// The PIN prompt gets a timeout of 100 and the same
											// amount that was passed to waitingCard.
											inputPinParameter.setTimeout(100L);
											inputPinParameter
													.setAmount(mPOSData.TTXN_AMT_4);
											reader.inputPin(
													inputPinParameter,
													new BasicReaderListeners.InputPinListener() {

														@Override
														public void onError(
																int errCode,
																String errDesc) {
															showError(errDesc);
														}

														@Override
														public void onInputPinSucc(
																byte[] pinblock) {
															// pinData
															mPOSData.PIN_DATA_52 = ByteArrayUtils
																	.byteArray2HexString(pinblock);
															// The host request starts only after the PIN block
															// is stored; the swiped path routes straight from
															// the Gathering callback because it has no PBOC
															// session to close.
															if (mPOSData.TTXN_AMT_4_SHOW
																	.indexOf("-") == 0) {
																new GatheringCancel(
																		ProcessingActivity.this,
																		reader,
																		new BaseCtrl.CallBack() {
																			@Override
																			public void back(
																					boolean ret,
																					Object obj) {
																				if (ret) {
																					startActivityCloseMine(new Intent(
																							ProcessingActivity.this,
																							SignatureActivity.class));
																				} else {
																					// On failure obj is cast to Integer and handed to
																					// ResultActivity, which reads it back with
																					// getIntExtra("KEY", 0).
																					startActivityCloseMine(new Intent(
																							ProcessingActivity.this,
																							ResultActivity.class)
																							.putExtra(
																									"KEY",
																									(Integer) obj));
																				}
																			}
																		})
																		.start();
															} else {
																new Gathering(
																		ProcessingActivity.this,
																		reader,
																		new BaseCtrl.CallBack() {
																			@Override
																			public void back(
																					boolean ret,
																					Object obj) {
																				if (ret) {
																					startActivityCloseMine(new Intent(
																							ProcessingActivity.this,
																							SignatureActivity.class));
																				} else {
																					startActivityCloseMine(new Intent(
																							ProcessingActivity.this,
																							ResultActivity.class)
																							.putExtra(
																									"KEY",
																									(Integer) obj));
																				}
																			}
																		})
																		.start();
															}
														}
													});
										}
									});
								}
							});
						} else {
							// Chip path: the reader's own clock supplies the transaction date and
							// time for the PBOC parameters.
							mPOSData.IN_MOD_22 = "050";
							// 5.取时间
							reader.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
								@Override
								public void onError(int errCode, String errDesc) {
									showError(errDesc);
								}

								@Override
								public void onGetDateTimeSucc(String dateTime) {
									LogUtil.i("dateTime", dateTime);
									// 6.输入交易参数
									StartPBOCParam startPBOCParam = new StartPBOCParam();
									byte emvTradeType = 0;
									startPBOCParam
											.setTransactionType(emvTradeType);
									startPBOCParam
											.setAuthorizedAmount(mPOSData.TTXN_AMT_4);
									// The secondary amount is sent as twelve zero digits.
									startPBOCParam.setOtherAmount("000000000000");
									// The date takes characters 2 to 7 of the reader string and
									// the time takes everything from character 8, so a
									// 14-character value gives six characters to each; a string
									// shorter than 8 characters throws here.
									startPBOCParam.setDate(dateTime.substring(
											2, 8));
									startPBOCParam.setTime(dateTime.substring(8));
									startPBOCParam.setForbidContactCard(false);
									// The flow is forced online, which is why onPBOCStartSuccess
									// below sends the IC data to the host and then passes the
									// answer back to the card.
									startPBOCParam.setForceOnline(true);
									startPBOCParam.setForbidMagicCard(false);
									startPBOCParam
											.setForbidContactlessCard(false);
									// 7.执行PBOC流程
									reader.startPBOC(startPBOCParam,
											new BasicReaderListeners.EMVProcessListener() {
												@Override
												public void onError(
														int errCode,
														String errDesc) {
													showError(errDesc);
												}

												@Override
												public void onEMVProcessSucc(
														MPosEMVProcessResult result) {

													// Track 2, expiry and PAN from the EMV result are
													// stored only when present; a missing one leaves the
													// current mPOSData value.
													if (result.getTrack2() != null) {
														mPOSData.TRACK_2_35 = new String(
																ByteArrayUtils
																		.hexString2ByteArray(result
																				.getTrack2()));
													}
													if (result.getValidData() != null) {
														// Unlike the swiped path, the decoded expiry has its
														// first two characters dropped before it is stored.
														mPOSData.EXP_DT_14 = (new String(
																ByteArrayUtils
																		.hexString2ByteArray(result
																				.getValidData())))
																.substring(2);
													}
													if (result.getPan() != null) {
														mPOSData.setPAN_2_SHOW(result
																.getPan());
													}
													// Reads back through getPAN_2_SHOW(), so when the
													// result carried no PAN the number already held in
													// mPOSData is shown.
													showAcceptCaseStatus(mPOSData
															.getPAN_2_SHOW());
												}
											}, new PBOCStartListener() {
										@Override
										public void onError(int errCode,
												String errDesc) {
											showError(errDesc);
										}

										@Override
										public void onPBOCStartSuccess(StartPBOCResult result) {
											// The PIN block and IC field data are stored as hex
											// text before Gathering or GatheringCancel reads
											// mPOSData.
											mPOSData.PIN_DATA_52 = ByteArrayUtils
													.byteArray2HexString(result
															.getPwdData());

											mPOSData.IC_DAT_55 = ByteArrayUtils
													.byteArray2HexString(result
															.getICCardData());
											if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
												new GatheringCancel(
														ProcessingActivity.this,
														reader,
														new BaseCtrl.CallBack() {
															@Override
															public void back(
																	boolean ret,
																	Object obj) {
																// The host outcome is saved in fields because it is
																// acted on two callbacks later, in
																// onPBOCStopSuccess.
																ProcessingActivity.this.ret = ret;
																resultCode = (Integer) obj;
																PBOCOnlineData onlineData = new PBOCOnlineData();
																String emvData = mPOSData.IC_DAT_55;
																// CPSCOD_39 is read from mPOSData after the host
																// call returns; when it is null or empty, "98" is
																// sent to the card instead.
																String authRespCode = mPOSData.CPSCOD_39;
																if (null == authRespCode
																		|| authRespCode
																				.length() <= 0) {
																	authRespCode = "98";
																}
																// The hex IC data from IC_DAT_55 and the response
																// code bytes go back to the card through
																// onlineDataProcess.
																byte[] tag55Data = ByteArrayUtils
																		.toByteArray(emvData);
																byte[] authCode = ByteArrayUtils
																		.getBytes(authRespCode);
																onlineData
																		.setAuthRespCode(authCode);
																onlineData
																		.setOnlineData(tag55Data);
																reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {

																			@Override
																			public void onError(
																					int errCode,
																					String errDesc) {
																				showError(errDesc);

																			}

																			@Override
																			public void onPBOCOnlineDataProcess(
																					OnlineDataProcessResult result) {
																				// 21.终止PBOC
																				reader.PBOCStop(new PBOCStopListener() {
																									@Override
																									public void onError(
																											int errCode,
																											String errDesc) {
																										showError(errDesc);
																									}

																									@Override
																									public void onPBOCStopSuccess() {
																										// Routing uses only the host outcome saved in ret
																										// and resultCode.
																										if (!ProcessingActivity.this.ret) {
																											startActivityCloseMine(new Intent(
																													ProcessingActivity.this,
																													ResultActivity.class)
																													.putExtra(
																															"KEY",
																															resultCode));
																										} else {
																											startActivityCloseMine(new Intent(
																													ProcessingActivity.this,
																													SignatureActivity.class));
																										}
																									}
																								});
																			}
																		});

															}
														}).start();
											} else {
												// Same sequence as the reversal branch above, using
												// Gathering for a sale.
												new Gathering(
														ProcessingActivity.this,
														reader,
														new BaseCtrl.CallBack() {
															@Override
															public void back(
																	boolean ret,
																	Object obj) {
																ProcessingActivity.this.ret = ret;
																resultCode = (Integer) obj;

																PBOCOnlineData onlineData = new PBOCOnlineData();
																String emvData = mPOSData.IC_DAT_55;
																String authRespCode = mPOSData.CPSCOD_39;
																if (null == authRespCode
																		|| authRespCode
																				.length() <= 0) {
																	authRespCode = "98";
																}
																byte[] tag55Data = ByteArrayUtils
																		.toByteArray(emvData);
																byte[] authCode = ByteArrayUtils
																		.getBytes(authRespCode);
																onlineData
																		.setAuthRespCode(authCode);
																onlineData
																		.setOnlineData(tag55Data);
																reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {

																			@Override
																			public void onError(
																					int errCode,
																					String errDesc) {
																				showError(errDesc);

																			}

																			@Override
																			public void onPBOCOnlineDataProcess(
																					OnlineDataProcessResult result) {
																				// 21.终止PBOC
																				reader.PBOCStop(new PBOCStopListener() {
																									@Override
																									public void onError(
																											int errCode,
																											String errDesc) {
																										showError(errDesc);
																									}

																									@Override
																									public void onPBOCStopSuccess() {
																										if (!ProcessingActivity.this.ret) {
																											startActivityCloseMine(new Intent(
																													ProcessingActivity.this,
																													ResultActivity.class)
																													.putExtra(
																															"KEY",
																															resultCode));
																										} else {
																											startActivityCloseMine(new Intent(
																													ProcessingActivity.this,
																													SignatureActivity.class));
																										}
																									}
																								});
																			}
																		});
															}
														}).start();
											}

										}
									});
								}
							});

						}
					}
				});
	}

	/**
	 * 显示受理状态
	 * 
	 * @param PAN
	 *            <b>(卡号)</b>
	 */
	private void showAcceptCaseStatus(String PAN) {
		// The PAN is stored first and then read back through getPAN_2_SHOW(), so the label shows
		// whatever form that getter returns.
		mPOSData.setPAN_2_SHOW(PAN);
		processing_hint.setText("受理中，请等待...");
		processing_layout_card_num.setVisibility(View.VISIBLE);
		processing_layout_sum.setVisibility(View.VISIBLE);
		processing_line2.setVisibility(View.VISIBLE);
		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		// The order row and its divider appear only when an order is set; a non-null empty string
		// still shows the row.
		if (mPOSData.order != null) {
			processing_layout_order.setVisibility(View.VISIBLE);
			processing_line1.setVisibility(View.VISIBLE);
			processing_order.setText(mPOSData.order);
		}
	}

	@Override
	public void back(View btn) {

		// Asks the reader to cancel the trade, but both listener methods are empty, so a failed
		// cancel is ignored and super.back runs without waiting for the reply.
		reader.cancleTrade(new BasicReaderListeners.CancleTradeListener() {

			@Override
			public void onError(int errCode, String errDesc) {
			}

			@Override
			public void onCancleTradeSucc() {
			}
		});
		super.back(btn);
	}

	// 打开异常提示框
	private void showError(String errDesc) {
		// Each reader error opens its own dialog, and pressing its button finishes this activity,
		// abandoning the transaction.
		UiUtil.showDialog(ProcessingActivity.this, "警告", errDesc + "，请重新交易",
				android.R.drawable.ic_dialog_alert,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and does nothing, so leaving by hand goes through
		// back(View), which asks the reader to cancel first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
