/*
 * Wraps one shared card reader behind a process-wide facade. Each method either forwards straight
 * to the BasicReader or first fills a parameter object with fixed values and then forwards it.
 * Results come back only through listener callbacks. So the multi-step flows (startPBOC,
 * startICCard, onlineDataProcess and the protected waitingCard) start each reader call inside the
 * previous step's success callback, and they send every step's error to the caller's listener. For
 * a card payment, waitingCard or startPBOC runs first, then onlineDataProcess with the host reply,
 * and PBOCStop can end the EMV session. All callers share the single instance that getInstance
 * builds, and through it the single BasicReader.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.builder.MPosParamBuilder;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.AbstractReader;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners.AddAidListener;
import com.landicorp.mpos.reader.BasicReaderListeners.AddPubKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.BackLightOffListener;
import com.landicorp.mpos.reader.BasicReaderListeners.BackLightOnListener;
import com.landicorp.mpos.reader.BasicReaderListeners.BeepListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CalcMacListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CancleTradeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CardType;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearAidsListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearPubKeysListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearScreenAndBackLightOffListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearScreenListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CloseDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ConfigDolListener;
import com.landicorp.mpos.reader.BasicReaderListeners.DisplayLinesListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVCompleteListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVContinueTradeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EMVStopListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EnterFirmwareUpdateModeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDateTimeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceCapabilityListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceElectricityListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceInfoListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceKeyBoardListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetEncryptDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANCipherListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataCipherListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataPlainListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetUserDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMacKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMasterKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadTrackKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadX509CrtListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PFCreateListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PFReadRecCountListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PFReadRecListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PFUpdateListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PFWriteListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PowerDownICCardListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PowerUpICCardListener;
import com.landicorp.mpos.reader.BasicReaderListeners.QuerryKeyInfoListener;
import com.landicorp.mpos.reader.BasicReaderListeners.RequestRSAPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SendAPDUListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetBackLightLevelListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetDateTimeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetUserDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.StartEmvTradeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardExListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult.CardHolderAuthentication;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class LandiMPOS {
	/**
	 * The reader that every method forwards to. It comes from BasicReader.getInstance, so this
	 * facade and any other user of that singleton drive the same device object.
	 */
	protected BasicReader basicReader;
	/**
	 * Holds the application context taken from the caller's context rather than the caller's own
	 * context. That context lives as long as the process, so storing it in a static singleton does
	 * not pin a shorter-lived component.
	 */
	private Context mContext;
	/**
	 * Assigned only by getInstance, after the private constructor returns. No other code can
	 * construct the class, so in any live object this field refers to that same object;
	 * waitingCard's callbacks reach back into the facade through it.
	 */
	private static LandiMPOS instance = null;
	protected long mCommandId;

	/**
	 * The reader is initialized with the application context of the first caller that builds the
	 * instance.
	 */
	private LandiMPOS(Context context) {
		// A null context throws here. getInstance catches that and returns null instead of
		// propagating it.
		mContext = context.getApplicationContext();
		// The object from BasicReader.getInstance must be an AbstractReader for the cast on the
		// next line; if it is not, the cast throws and getInstance again returns null.
		basicReader = BasicReader.getInstance();
		((AbstractReader) basicReader).initialize(mContext);
	}

	/**
	 * Synchronized on the class, so two threads cannot both see a null field and build two
	 * readers. Once built, later calls ignore the context they pass. If construction throws, the
	 * field stays null and null is returned, so the next call tries again with the context it
	 * supplies.
	 */
	public synchronized static LandiMPOS getInstance(Context context) {
		if (LandiMPOS.instance != null) {
			return LandiMPOS.instance;
		} else {
			try {
				LandiMPOS.instance = new LandiMPOS(context);

			} catch (Exception e) {
				LandiMPOS.instance = null;
			}
			return LandiMPOS.instance;
		}
	}

	/**
	 * Discovery goes through the AbstractReader type because searchDevices is reached through that
	 * cast. The Bluetooth flag, USB flag and timeout are passed on unchanged, and results arrive
	 * on the listener.
	 */
	public void startSearchDev(DeviceSearchListener listener, boolean isBlue,
			boolean isusb, long timeout) {
		((AbstractReader) this.basicReader).searchDevices(listener, isBlue,
				isusb, timeout);
	}

	public void stopSearchDev() {
		this.basicReader.stopSearch();
	}

	/**
	 * Opening, closing, trade cancelling, firmware download and initialization all use the
	 * AbstractReader cast. The remaining calls use the BasicReader type directly.
	 */
	public void openDevice(DeviceInfo deviceInfo,
			OpenDeviceListener openDeviceListener) {
		((AbstractReader) this.basicReader).openDevice(deviceInfo,
				openDeviceListener);
	}

	public void closeDevice(CloseDeviceListener closeDeviceListener) {
		((AbstractReader) this.basicReader).closeDevice(closeDeviceListener);
	}

	public void getDateTime(GetDateTimeListener getDateTimeListener) {
		this.basicReader.getDateTime(getDateTimeListener);
	}

	protected void getDeviceCapability(
			GetDeviceCapabilityListener getDeviceCapabilityListener) {
		this.basicReader.getDeviceCapability(getDeviceCapabilityListener);
	}

	protected void getDeviceElectricity(
			GetDeviceElectricityListener getDeviceElectricityListener) {
		this.basicReader.getDeviceElectricity(getDeviceElectricityListener);

	}

	public void getDeviceInfo(final GetDeviceInfoListener getDeviceInfoListener) {
		this.basicReader.getDeviceInfo(getDeviceInfoListener);
	}

	public boolean isConnected() {
		return this.basicReader.isConnected();
	}

	/**
	 * Needs no connection, because it only returns the static BasicReader.pollTag value.
	 */
	protected String getLibVersion() {
		return BasicReader.pollTag();
	}

	/**
	 * All arguments, including the line index, center flag and display time, go to the reader
	 * without checks.
	 */
	public void displayLines(int showSeconds, int lineInxdex, String eachLine,
			boolean isCenter, int abitTimes,
			DisplayLinesListener displayLinesListener) {
		this.basicReader.displayLines(showSeconds, lineInxdex, eachLine,
				isCenter, abitTimes, displayLinesListener);

	}

	protected void querryKeyInfo(QuerryKeyInfoListener querryKeyInfoListener) {
		this.basicReader.querryKeyInfo(querryKeyInfoListener);
	}

	/**
	 * loadMacKey, loadPinKey and loadTrackKey build the same parameter. The given index goes into
	 * the master key index field and the key ID is always 0x00, so the three differ only in the
	 * BasicReader method they call (MAC, PIN or track key).
	 */
	public void loadMacKey(Byte masterKeyIndex, byte[] macKey,
			final LoadMacKeyListener loadMacKeyListener) {
		LoadKeyParameter lkp = new LoadKeyParameter();
		// The Byte argument is passed to the setter as given; no default index is substituted.
		lkp.setMasterKeyIndex(masterKeyIndex);
		lkp.setKey(macKey);
		lkp.setKeyID((byte) 0x00);
		this.basicReader.loadMacKey(lkp, loadMacKeyListener);
	}

	public void loadPinKey(Byte masterKeyIndex, byte[] pinKey,
			final LoadPinKeyListener loadPinKeyListener) {
		LoadKeyParameter lkp = new LoadKeyParameter();
		lkp.setMasterKeyIndex(masterKeyIndex);
		lkp.setKey(pinKey);
		lkp.setKeyID((byte) 0x00);
		this.basicReader.loadPinKey(lkp, loadPinKeyListener);
	}

	public void loadTrackKey(Byte masterKeyIndex, byte[] trackKey,
			final LoadTrackKeyListener loadTrackKeyListener) {

		LoadKeyParameter lkp = new LoadKeyParameter();
		lkp.setMasterKeyIndex(masterKeyIndex);
		lkp.setKey(trackKey);
		lkp.setKeyID((byte) 0x00);
		this.basicReader.loadTrackKey(lkp, loadTrackKeyListener);

	}

	/**
	 * The caller chooses which card kinds to accept here. The protected overload further down
	 * fixes this to MAGNETIC_IC_CARD and also reads the card.
	 */
	public void waitingCard(WaitCardType waitCardType, String amount, int time,
			WaitingCardListener waitingCardListener) {

		this.basicReader.waitingCard(waitCardType, amount, time,
				waitingCardListener);
	}

	public void inputPin(final InputPinParameter inputPinParameter,
			InputPinListener inputPinListener) {
		MPosInputPinDataIn mpc = new MPosInputPinDataIn();
		// The first two builder arguments are fixed at 0x00. The timeout is cast to a byte, so
		// values above 127 wrap: 200 is sent as -56 and 300 as 44 (300 - 256). The amount string
		// is converted by StringUtil.hexStringToBytes, and the card number is passed as given.
		mpc = MPosParamBuilder.buildInputPinDataIn((byte) 0x00, (byte) 0x00, (byte) (int) inputPinParameter.getTimeout(), StringUtil.hexStringToBytes(inputPinParameter.getAmount()), inputPinParameter.getCardNO());
		this.basicReader.inputPin(mpc, inputPinListener);

	}

	public void AddAid(byte[] aid, final AddAidListener addAidListener) {

		// The first builder argument is a fresh four-byte array, which Java fills with zeros; only
		// the AID bytes come from the caller.
		MPosAID mpa = MPosParamBuilder.buildAid(new byte[4], aid);
		this.basicReader.addAid(mpa, addAidListener);
	}

	public void addPubKey(byte[] pubKey, final AddPubKeyListener addPubKeyListener) {

		MPosAddPublicKeyParameter mpapkp = new MPosAddPublicKeyParameter();
		// Same pattern as AddAid: a new four-byte array goes ahead of the caller's key bytes, and
		// the builder's result replaces the object created on the previous line.
		mpapkp = MPosParamBuilder.buildPublicKeyParameter(new byte[4], pubKey);
		this.basicReader.addPubKey(mpapkp,  addPubKeyListener);

	}

	public void clearAids(final ClearAidsListener clearAidsListener) {
		this.basicReader.clearAids(clearAidsListener);
	}

	public void clearPubKey(final ClearPubKeysListener clearPubKeysListener) {
		// The first argument to clearPubKeys is fixed at 0x02, so callers cannot choose another
		// value through this method.
		this.basicReader.clearPubKeys((byte) 0x02, clearPubKeysListener);
	}

	
    /**
     * Runs a full contact or contactless EMV start in this order: configure the online DOL, start
     * the EMV trade, run emvProcess, ask for a PIN, then continue the trade. Each step starts only
     * from the previous step's success callback, so a failure at any step stops the chain and
     * reaches startListener.onError. processListener only ever receives the success result from
     * emvProcess.
     */
    public void startPBOC(final StartPBOCParam param,
    		final EMVProcessListener processListener,final PBOCStartListener startListener){
    	
    	// The caller's parameters are copied field by field. forceOnline is copied only when it is
    	// non-null; otherwise startParam keeps the value its own constructor set.
    	final MPosEMVStartParameter startParam = new MPosEMVStartParameter();
    	startParam.setAuthorizedAmount(param.getAuthorizedAmount());
    	startParam.setDate(param.getDate());
    	startParam.setForbidContactCard(param.isForbidContactCard());
    	startParam.setForbidContactlessCard(param.isForbidContactlessCard());
    	startParam.setForbidMagicCard(param.isForbidMagicCard());
    	if(param.getForceOnline()!=null){
    		startParam.setForceOnline(param.getForceOnline());
    	}    	
    	startParam.setOtherAmount(param.getOtherAmount());
    	startParam.setTime(param.getTime());
    	startParam.setTransactionType(param.getTransactionType());
    	
    	// These twenty tag names are configured as the ONLINE_DOL before the trade starts. The DOL
    	// that emvContinueTrade later returns is passed to the caller as the IC card data.
    	List<String> onlineTags= new ArrayList<String>();
    	onlineTags.add("9F26");	
    	onlineTags.add("9F27");	
    	onlineTags.add("9F10");	
    	onlineTags.add("9F37");	
    	onlineTags.add("9F36");	
    	onlineTags.add("95");
    	onlineTags.add("9C");
    	onlineTags.add("9A");
    	onlineTags.add("9F02");	
    	onlineTags.add("5F2A");	
    	onlineTags.add("82");	
    	onlineTags.add("9F1A");	
    	onlineTags.add("9F03");	
    	onlineTags.add("9F33");	
    	onlineTags.add("9F34");	
    	onlineTags.add("9F35");
    	onlineTags.add("9F1E");	
    	onlineTags.add("84");	
    	onlineTags.add("9F09");	
    	onlineTags.add("9F41");    
    	
    	
    	// startEmvTrade is called only after this configuration succeeds. A configDol error goes
    	// to startListener, and no trade is started.
    	this.basicReader.configDol( DOLType.ONLINE_DOL, onlineTags, new ConfigDolListener() {
			@Override
			public void onError(int errorCode, String errorDesc) {
				startListener.onError(errorCode, errorDesc) ;				
			}
			
			@Override
			public void onConfigDolSucc() {
				basicReader.startEmvTrade(startParam, new StartEmvTradeListener() {
					@Override
					public void onError(int errorCode, String errorDesc) {
						startListener.onError(errorCode, errorDesc) ;
					}

					@Override
					public void onStartEmvTradeSucc(MPosSelectApplicationResult mpSelAppRes) {
						// emvProcess gets null as its first argument; only the listener carries
						// information here.
						basicReader.emvProcess(null, new EMVProcessListener() {
							@Override
							public void onError(int errorCode, String errorDesc) {
								startListener.onError(errorCode, errorDesc);
							}

							@Override
							public void onEMVProcessSucc(
									MPosEMVProcessResult mpEMVRst) {
								// processListener gets the EMV result before PIN entry begins. A
								// caller can therefore act on the PAN and track data while the PIN
								// and continue-trade steps are still pending.
								processListener.onEMVProcessSucc(mpEMVRst);

								MPosInputPinDataIn mpc = new MPosInputPinDataIn();
								// This PIN request uses a fixed timeout byte of 60, the authorized
								// amount converted by hexStringToBytes, and the PAN taken from the
								// EMV result.
								mpc = MPosParamBuilder.buildInputPinDataIn((byte) 0x00, (byte) 0x00, (byte) 60, StringUtil.hexStringToBytes(startParam
										.getAuthorizedAmount()), mpEMVRst
										.getPan());

								basicReader.inputPin(mpc, new InputPinListener() {
									@Override
									public void onError(int errorCode, String errorDesc) {
										startListener.onError(errorCode, errorDesc);
									}

									@Override
									public void onInputPinSucc(final byte[] pinBlock) {
										// Cardholder verification is always reported as COMPLETE
										// by ONLINE_PIN_AUTH, whatever mpEMVRst contains.
										MPosCardHolderValidResult mpCardHolderRes = new MPosCardHolderValidResult();
										mpCardHolderRes.setStep(CardHolderValidationStep.COMPLETE);
										mpCardHolderRes .setWay(CardHolderAuthentication.ONLINE_PIN_AUTH);

										basicReader.emvContinueTrade(mpCardHolderRes,
												new EMVContinueTradeListener() {
													@Override
													public void onError(
															int errorCode,
															String errorDesc) {
														startListener.onError(errorCode, errorDesc);
													}

													@Override
													public void onEMVContinueTradeSucc(
															MPosEMVContinueTradeResult mpContinueTradeRes) {
														 // This is the only success callback startListener
														 // receives. It combines the PIN block captured from
														 // onInputPinSucc with the DOL returned by continue
														 // trade.
														 StartPBOCResult pboc = new StartPBOCResult();
													     pboc.setPwdData(pinBlock);
													     pboc.setICCardData(mpContinueTradeRes.getDol());
													     startListener.onPBOCStartSuccess(pboc);
														
													}
												});

									}
								});

							}

						});

					}

				});

			}
		});
    } 
    
    
    /**
     * Runs the same configuration, start and process steps as startPBOC, then stops after
     * emvProcess. startListener is told only about errors; success reaches processListener alone,
     * and no PIN entry or trade continuation follows.
     */
    protected void startICCard(final StartPBOCParam param,
    		final EMVProcessListener processListener,final PBOCStartListener startListener){
    	
    	final MPosEMVStartParameter startParam = new MPosEMVStartParameter();
    	startParam.setAuthorizedAmount(param.getAuthorizedAmount());
    	startParam.setDate(param.getDate());
    	startParam.setForbidContactCard(param.isForbidContactCard());
    	startParam.setForbidContactlessCard(param.isForbidContactlessCard());
    	startParam.setForbidMagicCard(param.isForbidMagicCard());
    	if(param.getForceOnline()!=null){
    		startParam.setForceOnline(param.getForceOnline());
    	}    	
    	startParam.setOtherAmount(param.getOtherAmount());
    	startParam.setTime(param.getTime());
    	startParam.setTransactionType(param.getTransactionType());
    	
    	List<String> onlineTags= new ArrayList<String>();
    	onlineTags.add("9F26");	
    	onlineTags.add("9F27");	
    	onlineTags.add("9F10");	
    	onlineTags.add("9F37");	
    	onlineTags.add("9F36");	
    	onlineTags.add("95");
    	onlineTags.add("9C");
    	onlineTags.add("9A");
    	onlineTags.add("9F02");	
    	onlineTags.add("5F2A");	
    	onlineTags.add("82");	
    	onlineTags.add("9F1A");	
    	onlineTags.add("9F03");	
    	onlineTags.add("9F33");	
    	onlineTags.add("9F34");	
    	onlineTags.add("9F35");
    	onlineTags.add("9F1E");	
    	onlineTags.add("84");	
    	onlineTags.add("9F09");	
    	onlineTags.add("9F41");
    	
    	
    	this.basicReader.configDol( DOLType.ONLINE_DOL, onlineTags, new ConfigDolListener() {
			@Override
			public void onError(int errorCode, String errorDesc) {
				startListener.onError(errorCode, errorDesc) ;				
			}
			
			@Override
			public void onConfigDolSucc() {
				basicReader.startEmvTrade(startParam, new StartEmvTradeListener() {
					@Override
					public void onError(int errorCode, String errorDesc) {
						startListener.onError(errorCode, errorDesc) ;
					}

					@Override
					public void onStartEmvTradeSucc(MPosSelectApplicationResult mpSelAppRes) {
						basicReader.emvProcess(null, new EMVProcessListener() {
							@Override
							public void onError(int errorCode, String errorDesc) {
								startListener.onError(errorCode, errorDesc);
							}

							@Override
							public void onEMVProcessSucc(
									MPosEMVProcessResult mpEMVRst) {
								processListener.onEMVProcessSucc(mpEMVRst);
							}

						});

					}

				});

			}
		});
    }
    
    /**
     * Completes an EMV trade with the host's reply. It configures a response DOL, pulls the issuer
     * authentication data and scripts out of the reply's TLV data, then calls emvComplete.
     * listener may be null; in that case errors and the result are dropped.
     */
    public void onlineDataProcess(final PBOCOnlineData data,final PBOCOnlineDataProcessListener listener){
    	final MPosPBOCOnlineData mposData = new MPosPBOCOnlineData();
    	// Only the response code and the online data are copied from the caller's object, and only
    	// the copy is read afterwards.
    	final PBOCOnlineData pbocData = new PBOCOnlineData();
    	pbocData.setAuthRespCode(data.getAuthRespCode());
    	pbocData.setOnlineData(data.getOnlineData());
    	// The list holds twenty-four tags: the twenty from startPBOC, with 9A and 9C in the other
    	// order, followed by four more. It is configured as the RESPONSE_DOL rather than the
    	// ONLINE_DOL.
    	List<String> onlineTags= new ArrayList<String>();
    	onlineTags.add("9F26");	
    	onlineTags.add("9F27");	
    	onlineTags.add("9F10");	
    	onlineTags.add("9F37");	
    	onlineTags.add("9F36");	
    	onlineTags.add("95");
    	onlineTags.add("9A");
    	onlineTags.add("9C");
    	onlineTags.add("9F02");	
    	onlineTags.add("5F2A");	
    	onlineTags.add("82");	
    	onlineTags.add("9F1A");	
    	onlineTags.add("9F03");	
    	onlineTags.add("9F33");	
    	onlineTags.add("9F34");	
    	onlineTags.add("9F35");
    	onlineTags.add("9F1E");	
    	onlineTags.add("84");	
    	onlineTags.add("9F09");	
    	onlineTags.add("9F41");
    	
    	onlineTags.add("4F");
    	onlineTags.add("9B");
    	onlineTags.add("50");
    	onlineTags.add("5F34");
    	
    	this.basicReader.configDol(DOLType.RESPONSE_DOL, onlineTags, new ConfigDolListener() {
			
			@Override
			public void onError(int errorCode, String errorDesc) {
				if(listener!=null){
					listener.onError(errorCode, errorDesc);
				}
			}
			
			@Override
			public void onConfigDolSucc() {
				// Keys in the table are tag strings. A tag missing from the reply gives null,
				// which each lookup below checks before use.
				Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pbocData.getOnlineData());
				BERTLV issuerAuthTLV = hashtable.get("91");
				byte[] issuerAuth = issuerAuthTLV != null ? issuerAuthTLV.getValueBytes() : null;
				if (issuerAuth != null && issuerAuth.length >= 2) {
					mposData.setIssuerAuthentication(issuerAuth);
					// the last two bytes of the issuer authentication data carry the response code
					byte[] respCode= new byte[2];
					// The copy starts two bytes before the end. For a ten-byte value the response
					// code is bytes 8 and 9, and all ten bytes are still sent as the issuer
					// authentication data.
					System.arraycopy(issuerAuth, issuerAuth.length-2, respCode, 0, 2);
					mposData.setAuthorizationRespCode(respCode);
				} else {
					// This branch covers both a missing tag 91 and a tag 91 value shorter than two
					// bytes. A one-byte value is still forwarded as issuer authentication data,
					// while the response code comes from the caller's authRespCode.
					if (issuerAuth != null) {
						mposData.setIssuerAuthentication(issuerAuth);
					}
					mposData.setAuthorizationRespCode(pbocData.getAuthRespCode());
				}
				// Each script is set only when its tag is present; an absent tag leaves that field
				// of mposData untouched.
				BERTLV script71TLV = hashtable.get("71");
				if (script71TLV != null) {
					byte[] script_71 = script71TLV.getValueBytes();
					mposData.setScript71(script_71);
				}

				BERTLV script72TLV = hashtable.get("72");
				if (script72TLV != null) {
					byte[] script_72 = script72TLV.getValueBytes();
					mposData.setScript72(script_72);
				}
				// emvComplete runs only after the response DOL is configured, because it is called
				// from configDol's success callback.
				basicReader.emvComplete(mposData, new EMVCompleteListener() {
					
					@Override
					public void onError(int errorCode, String errorDesc) {
						if(listener!=null){
							listener.onError(errorCode, errorDesc);
						}
					}
					
					@Override
					public void onEMVCompleteSucc(MPosEMVCompleteResult mReadRes) {
						OnlineDataProcessResult result = new OnlineDataProcessResult();
						// The result carries only the response DOL returned by emvComplete.
						result.setICCardData(mReadRes.getResponDOL());
						if(listener!=null){
							listener.onPBOCOnlineDataProcess(result);
						}
					}
				});
				
			}
		});
    }
    
    /**
     * Unlike onlineDataProcess, this does no null check, so a null listener throws once the reader
     * reports back.
     */
    public void PBOCStop(final PBOCStopListener listener){
    	this.basicReader.emvStop(new EMVStopListener() {
			
			@Override
			public void onError(int errorCode, String errorDesc) {
				listener.onError(errorCode, errorDesc);
				
			}
			
			@Override
			public void onEMVStopSucc() {
				listener.onPBOCStopSuccess();
				
			}
		});
    }
	public void getTrackDataCipher(
			final GetTrackDataCipherListener getTrackDataCipherListener) {

		// Every field is fixed: PAN cache 0x01, timeout 0x60, track key index 0x00 and
		// manufacturer code 0x01. Callers choose only the listener.
		MPosTrackParameter mpos = new MPosTrackParameter();
		mpos.setPanCache((byte) 0x01);
		mpos.setTimeout((byte) 0x60);  
		mpos.setTrackKeyIndex((byte) 0x00);
		mpos.setManufacturerCode((byte) 0x01);
		this.basicReader.getTrackDataCipher(mpos,
				getTrackDataCipherListener);
	}

	protected void getTrackDataPlain(
			GetTrackDataPlainListener getTrackDataPlainListener) {
		// Differs from the cipher request in two ways: it uses track key index 0x01 and sets no
		// manufacturer code.
		MPosTrackParameter mpos = new MPosTrackParameter();
		mpos.setPanCache((byte) 0x01);
		mpos.setTimeout((byte) 0x60);  
		mpos.setTrackKeyIndex((byte) 0x01);
		this.basicReader.getTrackDataPlain(mpos, getTrackDataPlainListener);
	}

	public void calculateMac(byte[] indata,
			final CalcMacListener calcMacListener) {
		// The MAC uses key index 0x00 and manufacturer code 0x01; only the input bytes come from
		// the caller.
		MPocCalculateMacDataIn mpocin = new MPocCalculateMacDataIn();
		mpocin.setMacKeyIndex((byte) 0x00);
		mpocin.setMacDataIn(indata);
		mpocin.setManufacturerCode((byte) 0x01);
		this.basicReader.calcMac(mpocin, calcMacListener);
	}

	public void getPANPlain(final GetPANListener getPANPlainListener) {
		// Forced swipe is off (0x00) and data key index 0x01 is used for the plain PAN read.
		PANParameter mpo = new PANParameter();
		mpo.setManufacturerCode((byte) 0x01);
		mpo.setForceSwipe((byte) 0x00);
		mpo.setDataKeyIndex((byte) 0x01);
		
		this.basicReader.getPAN(mpo, getPANPlainListener);
	}

	protected void getPANCipher(GetPANCipherListener getPANCipherListener) {

		PANParameter mpo = new PANParameter();
		mpo.setManufacturerCode((byte) 0x01);
		mpo.setForceSwipe((byte) 0x00);
		mpo.setDataKeyIndex((byte) 0x01);
		// This later call overwrites the 0x01 set above, so the request goes out with manufacturer
		// code 0x00.
		mpo.setManufacturerCode((byte) 0x00);
		this.basicReader.getPANCipher(mpo, getPANCipherListener);
	}

	public void enterFirmwareUpdateMode(
			EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener) {
		this.basicReader
				.enterFirmwareUpdateMode(enterFirmwareUpdateModeListener);
	}

	/**
	 * The file path and progress callback go straight to AbstractReader.downLoad; this method does
	 * not enter firmware update mode itself.
	 */
	public void updateFirmware(String ftkPath, DownloadCallback dc) {
		((AbstractReader) basicReader).downLoad(ftkPath, dc);
	}

	protected void setUserData(int dataType, String data,
			SetUserDataListener setUserDataListener, int timeout) {
		try {
			// The string is encoded as US-ASCII. String.getBytes replaces any character outside
			// ASCII with '?', so only ASCII text is stored unchanged.
			this.basicReader.setUserData(dataType, data.getBytes("US-ASCII"),
					setUserDataListener, timeout);
		} catch (Exception localException) {
		}
	}

	protected void getUserData(final int dataType,
			final GetUserDataListener getUserDataListener, int timeout) {

		// Data types 1 and 2 are answered from the device info (client serial number and control
		// software version), and the timeout is not used for them. Every other type goes to the
		// reader's getUserData with the timeout.
		if (dataType == 1) {

			this.basicReader.getDeviceInfo(new GetDeviceInfoListener() {
				public void onError(int errorCode, String errorDesc) {
					getUserDataListener.onError(errorCode, errorDesc);
				}

				public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
					getUserDataListener.onGetUserDataSucc(deviceInfo.clientSN);
				}
			});

		} else if (dataType == 2) {

			this.basicReader.getDeviceInfo(new GetDeviceInfoListener() {
				public void onError(int errorCode, String errorDesc) {
					getUserDataListener.onError(errorCode, errorDesc);
				}

				public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
					getUserDataListener.onGetUserDataSucc(deviceInfo.ctrlSoftVer);
				}
			});
		} else {
			this.basicReader.getUserData(dataType, getUserDataListener, timeout);
		}
	}


	/**
	 * Key index, key bytes and listener are forwarded unchanged; no LoadKeyParameter is built,
	 * unlike the session key loaders.
	 */
	public void loadMasterKey(Byte keyIndex,byte[] key,LoadMasterKeyListener loadMasterKeyListener){
		this.basicReader.loadMasterKey(keyIndex, key, loadMasterKeyListener);
	}
	public void cancleTrade(final CancleTradeListener cancleTradeListener) {
		((AbstractReader) this.basicReader).cancelTrade(cancleTradeListener);
	}

	/**
	 * Like the other synchronized methods, this holds the facade's monitor only while the call is
	 * handed to the reader, so two threads cannot enter these methods at the same moment.
	 */
	protected synchronized void sendAPDU(byte[] cmd,
			final SendAPDUListener sendAPDUListener) {
		this.basicReader.sendAPDU(cmd, sendAPDUListener);
	}

	protected synchronized void powerUpICCard(
			final PowerUpICCardListener powerUpICCardListener) {
		this.basicReader.powerUpICCard(powerUpICCardListener);
	}

	protected synchronized void powerDownICCard(
			final PowerDownICCardListener powerDownICCardListener) {
		this.basicReader.powerDownICCard(powerDownICCardListener);
	}

	public synchronized void setDateTime(String dateTime,
			final SetDateTimeListener setDateTimeListener) {
		this.basicReader.setDateTime(dateTime, setDateTimeListener);
	}

	protected synchronized void waitingDeviceKeyBoard(String tips,
			List<String> giveKeys,
			GetDeviceKeyBoardListener getDeviceKeyBoardListener, int timeout) {
		this.basicReader.getDeviceKeyBoard(tips, giveKeys,
				getDeviceKeyBoardListener, timeout);
	}

	protected synchronized void beep(int milliSecond,
			BeepListener beepListener) {
		this.basicReader.beep(milliSecond, beepListener);

	}

	protected synchronized void clearScreenAndBackLightOff(
			ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener) {
		this.basicReader
				.clearScreenAndBackLightOff(clearScreenAndBackLightOffListener);
	}

	protected synchronized void setBackLightLevel(byte backLightLevel,
			SetBackLightLevelListener setBackLightLevelListener) {
		this.basicReader
				.setBackLightLevel(backLightLevel, setBackLightLevelListener);

	}

	protected synchronized void BackLightOff(
			BackLightOffListener backLightOffListener) {
		this.basicReader.backLightOff(backLightOffListener);
	}

	protected synchronized void BackLightOn(
			BackLightOnListener backLightOnListener) {
		this.basicReader.backLightOn(backLightOnListener);

	}

	public synchronized void clearScreen(
			ClearScreenListener clearScreenListener) {
		this.basicReader.clearScreen(clearScreenListener);
	}

	/**
	 * The formatted lines, center flag and display time are forwarded to displayScreenLines
	 * unchanged.
	 */
	public synchronized void displayFormattedLines(
			ArrayList<MPosScreenLine> lines, boolean toCenter,
			int showSeconds, DisplayLinesListener displayLinesListener) {
		this.basicReader.displayScreenLines(lines, toCenter, showSeconds,
				displayLinesListener);
	}

	protected synchronized void getEncryptData(byte[] data,
			GetEncryptDataListener getEncryptDataListener) {
		this.basicReader.getEncryptData(data, getEncryptDataListener);
	}

	protected synchronized void PFCreate(PFCreateListener pfCreateListener) {
		this.basicReader.pfCreate(pfCreateListener);
	}

	protected synchronized void PFWriteRec(byte[] rec,
			PFWriteListener pfWriteListener) {
		this.basicReader.pfWrite(rec, pfWriteListener);
	}

	protected synchronized void PFUpdateRec(int recNum, byte[] rec,
			PFUpdateListener pfUpdateRecListener) {
		this.basicReader.pfUpdate(recNum, rec, pfUpdateRecListener);
	}

	protected synchronized void PFReadRec(int recNo,
			PFReadRecListener pfReadRecListener) {
		this.basicReader.pfReadRec(recNo, pfReadRecListener);
	}

	protected synchronized void PFReadRecCount(
			PFReadRecCountListener pfReadRecCountListener) {
		this.basicReader.pfReadRecCount(pfReadRecCountListener);
	}

	protected synchronized void loadX509Crt(byte index, byte[] cert,
			LoadX509CrtListener loadX509CrtListener) {
		this.basicReader.loadX509Crt(index, cert, loadX509CrtListener);
	}

	protected synchronized void requestRSAPin(byte keyIndex, String caption,
			final RequestRSAPinListener requestRSAPinListener) {
		this.basicReader.requestRSAPin(keyIndex, caption, requestRSAPinListener);
	}

	/**
	 * Waits for a magnetic or IC card and reports PAN and track 2 through one listener. For a
	 * magnetic card it reads the plain PAN, then plain track data. For an IC card it runs
	 * startPBOC with fixed parameters and answers from the EMV process result. It calls through
	 * the static field instance, the object getInstance returns.
	 */
	protected synchronized void waitingCard(final String amont, int timeout,
			final WaitingCardExListener listener) {

		// Magnetic and IC cards are both accepted here, whatever the caller wants.
		this.basicReader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, amont,
				timeout, new WaitingCardListener() {
					@Override
					public void onError(int errCode, String errDesc) {
						listener.onError(errCode, errDesc);

					}

					@Override
					public void onWaitingCardSucc(CardType cardType) {
						// A card type that is neither MAGNETIC_CARD nor IC_CARD falls through both
						// branches, and listener is never called for it.
						if (cardType == CardType.MAGNETIC_CARD) {
							instance
									.getPANPlain(new GetPANListener() {
										@Override
										public void onError(int errCode,
												String errDesc) {
											listener.onError(errCode, errDesc);
										}

										@Override
										public void onGetPANSucc(
												final String pan) {
											// Built inline rather than through getTrackDataPlain.
											// It uses the same PAN cache, timeout and key index
											// values, but it also sets manufacturer code 0x01.
											MPosTrackParameter mpos = new MPosTrackParameter();
											mpos.setPanCache((byte) 0x01);
											mpos.setTimeout((byte) 0x60);
											mpos.setTrackKeyIndex((byte) 0x01);
											mpos.setManufacturerCode((byte) 0x01);
											basicReader.getTrackDataPlain(mpos,
													new GetTrackDataPlainListener() {
														// Keeps the PAN from the outer success callback so
														// it can be reported together with the track data.
														String cachedPan;

														{
															cachedPan = pan;
														}

														@Override
														public void onError(
																int errCode,
																String errDesc) {

															listener.onError(
																	errCode,
																	errDesc);
														}

														@Override
														public void onGetTrackDataPlainSucc(
																String arg0,
																String track2,
																String arg2) {

															// Of the three strings the reader returns, only the
															// second (track 2) is passed on, with the PAN read
															// earlier.
															listener.onWaitingCardSucc(
																	cachedPan, track2);
														}
													});
										}
									});
						} else if (cardType == CardType.IC_CARD) {
							
							// Fixed values for an IC card: transaction type 0x00, forced online,
							// no card kind forbidden, and the caller's amount as the authorized
							// amount.
							StartPBOCParam param = new StartPBOCParam();
					    	param.setTransactionType((byte)0x00);
							param.setAuthorizedAmount(amont);
							// The other amount is twelve zero digits.
							param.setOtherAmount("000000000000");
							// The date and time strings both come from this one Date, so they
							// describe the same moment even if the clock ticks over between the
							// two format calls.
							Date now = new Date();
							param.setDate(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
							param.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));
							param.setForbidContactCard(false);
							param.setForceOnline(true);
							param.setForbidMagicCard(false);
							param.setForbidContactlessCard(false);
							
						// listener gets onWaitingCardSucc as soon as emvProcess succeeds.
						// startPBOC then carries on with PIN entry and trade continuation, and an
						// error in those later steps reaches the same listener through onError, so
						// a caller may receive success followed by an error.
						instance.startPBOC(param, new EMVProcessListener() {
								
								@Override
								public void onError(int errorCode, String errorDesc) {
									listener.onError(errorCode, errorDesc);
									Log.e("LandiMPOS", errorCode+"errDesc");
								}
								
								@Override
								public void onEMVProcessSucc(
										MPosEMVProcessResult result) {
									listener.onWaitingCardSucc(result.getPan(), result.getTrack2());
								}
							}, new PBOCStartListener() {
								
								@Override
								public void onError(int errorCode, String errorDesc) {
									listener.onError(errorCode, errorDesc);
									
								}
								
								@Override
								public void onPBOCStartSuccess(
										StartPBOCResult result) {
								   result.getICCardData();
								}
							});

						}

					}
				});
	}

}
