/*
 * Collects the callback interfaces that reader commands report back through, plus the enums those
 * callbacks carry. Each interface declares one success method whose parameters hold that command's
 * result (raw bytes, strings, model objects, an enum or nothing). Every interface except
 * CloseDeviceListener also extends OnErrorListener. The class has no state or methods of its own;
 * a caller implements the interface that matches the command it issues.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

import java.util.Map;

/**
 * 通讯指令操作
 *
 */
public class BasicReaderListeners {
	
	/**
	 * The check value comes back as raw bytes exactly as passed to the callback; compare it
	 * byte-for-byte rather than as text.
	 */
	public interface LoadMasterKeyListener extends OnErrorListener {
		void onLoadMasterKeySucc(byte[] checkValue);
	}
	
	/**
	 * keyIndex is a boxed Byte, so the type permits null; check it before unboxing it to a byte.
	 */
	public interface QuerryKeyInfoListener extends OnErrorListener {
		void onQuerryKeyInfoSucc(QuerryMasterKeyResult result, Byte keyIndex);
	}
	
	/**
     * 查询主密钥结果
     *
     */
    public enum QuerryMasterKeyResult {
  
    	/**
  		 * 有主密钥
  		 */
  		HAS_MATERKEY,
  		
  		/**
  		 * 无主密钥
  		 */
  		NO_MASTERKEY
    	
    }
	
	public interface LoadPinKeyListener extends OnErrorListener {
		void onLoadPinKeySucc();
		
	}
	
	public interface LoadTrackKeyListener extends OnErrorListener {
		void onLoadTrackKeySucc();
	}
	
	public interface LoadMacKeyListener extends OnErrorListener {
		void onLoadMacKeySucc();
	}
	
	
	public interface LoadX509CrtListener extends OnErrorListener {
		void onLoadX509CrtSucc();
	}
	
	
	
	/**
	 * Both PIN callbacks here deliver a raw byte array; the result is not converted to a String.
	 */
	public interface InputPinListener extends OnErrorListener {
		void onInputPinSucc(byte[] bytes);
	}
	
	public interface RequestRSAPinListener extends OnErrorListener {
		void onRequestRSAPinSucc(byte[] bytes);
	}
	
	
	/**
	 * Shares the method name onWaitingCardSucc with WaitingCardExListener but takes a CardType, so
	 * a class implementing both gets two overloads told apart only by parameter types.
	 */
	public interface WaitingCardListener extends OnErrorListener {
		void onWaitingCardSucc(CardType cardType);
		
	}
	
	/**
	 * Delivers two track strings instead of a card type; the overload with (String, String) is the
	 * one invoked for this interface.
	 */
	public interface WaitingCardExListener extends OnErrorListener {
		void onWaitingCardSucc(String track1, String track2);
	}
	

	public interface SetUserDataListener extends OnErrorListener {
		void onSetUserDataSucc();
	}
	
	
	public interface GetUserDataListener extends OnErrorListener {
		void onGetUserDataSucc(String string);
	}
	
	public interface LoadSessionKeyListener extends OnErrorListener {
		void onLoadSessionKeySucc();
	}
	
	public interface CalcMacListener extends OnErrorListener {
		void onCalcMacSucc(byte[] bytes);
	}
	
	public interface GetPANListener extends OnErrorListener {
		void onGetPANSucc(String string);
	}
	
	public interface GetPANCipherListener extends OnErrorListener {
		void onGetPANCipherSucc(String string);
	}
	
	
	
	/**
	 * The plain variant carries three track strings, while the cipher variant below carries four,
	 * so a shared handler cannot treat them positionally alike.
	 */
	public interface GetTrackDataPlainListener extends OnErrorListener {
		void onGetTrackDataPlainSucc(String track1, String track2, String track3);
	}
	
	public interface GetTrackDataCipherListener extends OnErrorListener {
		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String track4);
	}
	
	public interface OpenDeviceListener extends OnErrorListener {
		void openSucc();
	}

	/**
	 * The only interface here that does not extend OnErrorListener, so an implementation of it has
	 * just closeSucc to provide.
	 */
	public interface CloseDeviceListener {
		void closeSucc();
	}

	public interface PowerUpICCardListener extends OnErrorListener {
		void onPowerUpICCardSucc();
	}
	
	public interface PowerDownICCardListener extends OnErrorListener {
		void onPowerDownICCardSucc();
	}
	
	public interface SendAPDUListener extends OnErrorListener {
		void onSendAPDUSucc(byte[] bytes);
	}
	
	
	/**
	 * StartEmvTradeListener and FinalSelectListener both deliver an MPosSelectApplicationResult,
	 * so one handler method for that type can serve both callbacks.
	 */
	public interface StartEmvTradeListener extends OnErrorListener {
		void onStartEmvTradeSucc(MPosSelectApplicationResult mPosSelectApplicationResult);
	}

	
	public interface EMVContinueTradeListener extends OnErrorListener {
		void onEMVContinueTradeSucc(MPosEMVContinueTradeResult mPosEMVContinueTradeResult);
	}
	
	public interface BeepListener extends OnErrorListener {
		void onBeepSucc();
	}
	
	public interface LightOnListener extends OnErrorListener {
		void onLightOnSucc();
	}
	
	public interface LightOffListener extends OnErrorListener {
		void onLightOffSucc();
	}

	public interface PrintListener extends OnErrorListener {
		void onPrintSucc();
	}
	
	public interface GetDeviceInfoListener extends OnErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
	}
	
	public interface SetTerminalInfoListener extends OnErrorListener {
		void onSetTerminalInfoSucc();
	}
	
	
	public interface TestCommunicationLinkListener extends OnErrorListener {
		void onTestCommunicationLinkSucc();
	}
	
	
	public interface DispatchServerAuthenDataListener extends OnErrorListener {
		void onDispatchServerAuthenDataSucc();
	}
	
	
	public interface FinalSelectListener extends OnErrorListener {
		void onFinalSelectSucc(MPosSelectApplicationResult mPosSelectApplicationResult);
	}
	
	
	public interface SetTLVListener extends OnErrorListener {
		void onSetTLVSucc();
	}
	
	public interface AcquireTerminalAuthenDataListener extends OnErrorListener {
		void onAcquireTerminalAuthenDataSucc(byte[] bytes);
		
	}
	
	
	/**
	 * The complete, continue and process steps each have their own result model type
	 * (MPosEMVCompleteResult, MPosEMVContinueTradeResult and MPosEMVProcessResult).
	 */
	public interface EMVCompleteListener extends OnErrorListener {
		void onEMVCompleteSucc(MPosEMVCompleteResult result);
	}
	
	
	public interface AcquireKeyLoadRequestDataListener extends OnErrorListener {
		void onAcquireKeyLoadRequestDataSucc(byte[] bytes);
	}
	
	
	
	public interface EMVProcessListener extends OnErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult);
	}
	
	

	public interface EMVStopListener extends OnErrorListener {
		void onEMVStopSucc();
	}

	

	public interface CancleTradeListener extends OnErrorListener {
		void onCancleTradeSucc();
	}

	

	public interface ClearScreenListener extends OnErrorListener {
		void onClearScreenSucc();
	}

	public interface DisplayLinesListener extends OnErrorListener {
		void onDisplayLinesSucc();
	}

	public interface ClearScreenAndBackLightOffListener extends OnErrorListener {
		void onClearScreenAndBackLightOffSucc();
	}

	
	
	public interface BackLightOnListener extends OnErrorListener {
		void onBackLightOnSucc();
	}

	

	public interface BackLightOffListener extends OnErrorListener {
		void onBackLightOffSucc();
	}

	
	public interface SetDateTimeListener extends OnErrorListener {
		void onSetDateTimeSucc();
	}

	

	public interface GetDateTimeListener extends OnErrorListener {
		void onGetDateTimeSucc(String dateTime);
	}

	

	public interface LoadKey13Listener extends OnErrorListener {
		void onLoadKey13Succ();
	}
	
	public interface LoadSessionDataListener extends OnErrorListener {
		void onLoadSessionDataSucc();
	}

	

	/**
	 * Unlike the other success methods, this one ends in Listener rather than Succ;
	 * implementations must override it under this exact name.
	 */
	public interface GetTrackCipherByPlainListener extends OnErrorListener {
		void onGetTrackCipherByPlainListener(String string);
	}

	public interface GetDeviceCapabilityListener extends OnErrorListener {
		void onGetDeviceCapabilitySucc(MPosCapability capability);
	}
	

	public interface GetDeviceKeyBoardListener extends OnErrorListener {
		void onGetDeviceKeyBoardSucc(MPosKeyBoardData value);
	}

	
	
	public interface GetDolDataListener extends OnErrorListener {
		void onGetDolDataSucc(byte[] value);
	}

	public interface GetEncryptDataListener extends OnErrorListener {
		void onGetEncryptDataSucc(byte[] value);
	}

	
	/**
	 * Reports the battery state as one of the six DeviceElectricity values.
	 */
	public interface GetDeviceElectricityListener extends OnErrorListener {
		void onGetDeviceElectricitySucc(DeviceElectricity deviceElectricity);
	}

	
	
	/**
	 * 
	 * 设备电量
	 *
	 */
	public enum DeviceElectricity {
		// 电池坏
		BAD_BATTERY, 
		// 需充电
		NEED_CHARGE, 
		// 低电量
		LOW_BATTERY, 
		// 中等电量
		NORMAL_BATTERY, 
		// 高电量
		HIGH_BATTERY,
		// 满电量
		FULL_BATTERY
	}
	
	/**
	 * 刷卡类型
	 *
	 */
	public enum CardType {
		/**
		 * The two card kinds a WaitingCardListener callback can report.
		 */
		MAGNETIC_CARD,
		IC_CARD
	}
	
	/**
	 * Has a third, combined value that CardType lacks, so any switch that maps WaitCardType onto
	 * CardType needs its own case for MAGNETIC_IC_CARD.
	 */
	public enum WaitCardType {
		MAGNETIC_CARD,
		IC_CARD,
		MAGNETIC_IC_CARD
	}
	
	public interface WaitingCardUnplugListener extends OnErrorListener {
		void onWaitingCardUnplugSucc();
	}

	public interface ResetDeviceListener extends OnErrorListener {
		void onResetDeviceSucc();
	}
	/**
	 * The presence check delivers its answer as a boolean; false is a success result, distinct
	 * from the error path inherited from OnErrorListener.
	 */
	public interface CheckICCardOnListener extends OnErrorListener {
		void onCheckICCardOnSucc(boolean isOn);
	}
	
	public interface SetBackLightLevelListener extends OnErrorListener {
		void onSetBackLightLevelSucc();
	}

	/**
	 * The AID interfaces (clear, add, delete) and the public key interfaces (clear, add, delete)
	 * are parallel, and none of their success methods carries a payload.
	 */
	public interface ClearAidsListener extends OnErrorListener {
		void onClearAidsSucc();
	}

	public interface ClearPubKeysListener extends OnErrorListener {
		void onClearPubKeysSucc();

	}

	public interface AddAidListener extends OnErrorListener {
		void onAddAidSucc();
	}

	public interface AddPubKeyListener extends OnErrorListener {
		void onAddPubKeySucc();
	}

	public interface DeleteAidListener extends OnErrorListener {
		void onDeleteAidSucc();
	}

	public interface DeletePubKeyListener extends OnErrorListener {
		void onDeletePubKeySucc();
	}

	public interface EnterFirmwareUpdateModeListener extends OnErrorListener {
		void onEnterFirmwareUpdateModeSucc();
	}

	public interface ClearReversalListener extends OnErrorListener {
		void onClearReversalSucc();
	}

	/**
	 * Reading a reversal returns its stored content as bytes, while the clear and write callbacks
	 * report success only.
	 */
	public interface ReadReversalListener extends OnErrorListener {
		void onReadReversalSucc(byte[] bytes);
	}

	public interface WriteReversalListener extends OnErrorListener {
		void onWriteReversalSucc();
	}

	public interface UpdateMasterKeyListener extends OnErrorListener {
		void onUpdateMasterKeySucc();
	}
	
	/**
	 * The map is keyed by boxed Byte, so lookups must pass a Byte; a plain int literal autoboxes
	 * to Integer and will not match any key.
	 */
	public interface getKey13EncListener extends OnErrorListener {
		void onGetKey13EncSucc(Map<Byte, String> map);
	}

	/**
	 * ConfigDolListener's success method carries no payload; the DOL data itself comes back
	 * through GetDolDataListener as bytes.
	 */
	public interface ConfigDolListener extends OnErrorListener{
		void onConfigDolSucc();
	}

	public interface PFCreateListener extends OnErrorListener {
		void onPFCreateSucc();
	}

	/**
	 * The record count and the record content both arrive as raw byte arrays, so the caller parses
	 * the count from bytes itself.
	 */
	public interface PFReadRecCountListener extends OnErrorListener {
		void onPFReadRecCountSucc(byte[] bytes);
	}

	public interface PFReadRecListener extends OnErrorListener {
		void onPFReadRecSucc(byte[] bytes);
	}

	/**
	 * The create, update and write callbacks for the PF group report success only, without any
	 * payload.
	 */
	public interface PFUpdateListener extends OnErrorListener {
		void onPFUpdateSucc();
	}

	public interface PFWriteListener extends OnErrorListener {
		void onPFWriteSucc();
	}
}
