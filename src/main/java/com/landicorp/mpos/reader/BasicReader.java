/*
 * Drives a card reader through a request and reply protocol. Each public command method stores its
 * listener in a per-command field, records the command id in tag, builds a frame with the
 * ApduCommandBuilder held in commandBuilder and sends it, sometimes with a time limit. Replies
 * come back through onReceive2, which parses the frame and hands it to dispatchResponse. That
 * method checks the SW1/SW2 status, picks the branch by the command id it was given, decodes the
 * BER-TLV payload and calls the stored listener's success method. Status errors, malformed
 * replies, transport errors and timeouts are reported mainly through notifyError, which picks the
 * listener by tag instead, so tag must still name the outstanding command when such a failure
 * arrives. Private parse helpers pull fixed TLV tags out of the larger replies, such as device
 * info, track data and PAN.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 设备的基础功能操作类</br>
 * 提供对设备的基本功能操作，如设置&读取设备信息,与设备进行通讯测试等；并提供对智能卡、密码键盘、打印等操作。
 */
public class BasicReader extends AbstractReader {
	private static final String TAG2 = "BasicReader";

	/**
	 * 取得当前SDK版本号。
	 * 
	 * @return 当前SDK版本号
	 */
	public static String pollTag() {
		// Returns the VERSION constant declared just below; as a compile-time String constant it
		// is already set whatever the order of declaration.
		return VERSION;
	}

	private static final String VERSION = "1.0.8";

	/**
	 * Holds the object that getInstance hands out; it stays null until a construction through
	 * getInstance succeeds.
	 */
	private static BasicReader instance = null;

	/**
	 * 默认为GBK
	 */
	private static String charset = "GBK";

	/**
	 * charset is static, so a new name applies to every BasicReader in the process; the name is
	 * stored as given, with no check that it is a supported charset.
	 */
	public static void setCharset(String chart) {
		charset = chart;
	}

	public static String getCharset() {
		return charset;
	}

	/**
	 * Java runs this initializer during construction, before any subclass constructor body, so the
	 * overridable getReaderState is called at that point. The override shown here gives each
	 * reader its own new ApduCommandBuilder, which every sender and onReceive2 then use.
	 */
	protected ApduCommandBuilder commandBuilder = getReaderState();

	/**
	 * 获取 BasicReader实例
	 */
	public static synchronized BasicReader getInstance() {
		// The method is synchronized on the class, so concurrent first calls cannot both construct
		// here; once set, the same object is returned on every later call.
		if (instance != null) {
			return instance;
		}
		// If construction throws, the exception is swallowed, instance is left null and null is
		// returned; callers must check for null, and the next call simply tries again.
		try {
			instance = new BasicReader();
		} catch (Exception e) {
			instance = null;
		}
		return instance;
	}

	/**
	 * Command ids are opaque keys stored in tag and compared with == in dispatchResponse and
	 * notifyError, so each must stay unique, and none may be 0, which notifyError treats as a
	 * separate case. A new command needs a constant, a sender, a success branch and an error
	 * branch, or its errors reach no listener.
	 */
	protected static final long CMD_RESET_DEVICE = 1095216660480L;
	protected static final long CMD_GET_CAPABILITY = 1095216791552L;
	protected static final long CMD_GET_DATE_TIME = 1095216857088L;
	protected static final long CMD_SET_DATE_TIME = 1095216857344L;
	protected static final long CMD_GET_DEVICE_INFO = 1095216922624L;
	protected static final long CMD_SET_TERMINAL_INFO = 1095216922625L;
	protected static final long CMD_TEST_COMMUNICATION_LINK = 1095217053696L;
	protected static final long CMD_CHECK_IC_CARD_ON = 1095233437696L;
	protected static final long CMD_WAIT_CARD = 1095233503232L;
	protected static final long CMD_WAIT_CARD_UNPLUG = 1095233568768L;
	protected static final long CMD_POWER_UP_IC_CARD = 1095250280448L;
	protected static final long CMD_POWER_DOWN_IC_CARD = 1095250214912L;
	protected static final long CMD_SEND_APDU = 1095267057664L;
	protected static final long CMD_CLEAR_SCREEN_AND_BACKLIGHT_OFF = 1095283769344L;
	protected static final long CMD_SET_BACKLIGHT_LEVEL = 1095283769600L;
	protected static final long CMD_BACKLIGHT_OFF = 1095283769856L;
	protected static final long CMD_BACKLIGHT_ON = 1095283770112L;
	protected static final long CMD_CLEAR_SCREEN = 1095283770368L;
	protected static final long CMD_DISPLAY_LINES = 1095300546560L;
	protected static final long CMD_DISPLAY_LINES_ALT = 1095300547072L;
	protected static final long CMD_GET_KEYBOARD_DATA = 1095367655424L;
	protected static final long CMD_SET_USER_DATA = 1095216988160L;
	protected static final long CMD_GET_USER_DATA = 1095216988416L;
	// 声音
	protected static final long CMD_BEEP = 1095384432640L;
	protected static final long CMD_LIGHT_ON = 1095384498176L;
	protected static final long CMD_LIGHT_OFF = 1095384498177L;
	protected static final long CMD_GET_DEVICE_ELECTRICITY = 1095384563712L;
	// 打印机
	protected static final long CMD_PRINT = 1095401209856L;
	protected static final long CMD_PRINT_RESERVED_1 = 1095401275392L;
	protected static final long CMD_PRINT_RESERVED_2 = 1095401340928L;
	protected static final long CMD_PRINT_ALT = 1095401406464L;
	protected static final long CMD_PRINT_RESERVED_3 = 1095401472000L;
	// 冲正
	protected static final long CMD_WRITE_REVERSAL = 1095468384256L;
	protected static final long CMD_READ_REVERSAL = 1095468318720L;
	protected static final long CMD_CLEAR_REVERSAL = 1095468449792L;
	// AID
	protected static final long CMD_ADD_AID = 1097380921344L;
	protected static final long CMD_CLEAR_AIDS = 1097380986880L;
	protected static final long CMD_DELETE_AID = 1097381511168L;
	// 公钥
	protected static final long CMD_ADD_PUB_KEY = 1097381052416L;
	protected static final long CMD_DELETE_PUB_KEY = 1097381117952L;
	protected static final long CMD_CLEAR_PUB_KEYS = 1097381183488L;
	protected static final long CMD_SET_TLV = 1097381249024L;
	protected static final long CMD_TLV_RESERVED = 1097381314560L;
	// DOL
	protected static final long CMD_CONFIG_DOL = 1097381380096L;
	protected static final long CMD_GET_DOL_DATA = 1097381445632L;
	// EMV 交易流程
	protected static final long CMD_START_EMV_TRADE = 1097381969920L;
	protected static final long CMD_FINAL_SELECT = 1097382035456L;
	protected static final long CMD_EMV_PROCESS = 1097382100992L;
	protected static final long CMD_EMV_CONTINUE_TRADE = 1097382166528L;
	protected static final long CMD_EMV_COMPLETE = 1097382232064L;
	protected static final long CMD_EMV_STOP = 1097382297600L;
	// 密钥输入
	protected static final long CMD_LOAD_TRACK_KEY = 1097531982080L;
	protected static final long CMD_LOAD_PIN_KEY = 1097531982336L;
	protected static final long CMD_LOAD_MAC_KEY = 1097531982592L;
	protected static final long CMD_LOAD_KEY13 = 1097532039424L;
	protected static final long CMD_LOAD_SESSION_DATA = 1097532043520L;
	protected static final long CMD_LOAD_SESSION_KEY = 1097531982593L;
	protected static final long CMD_CALC_MAC = 1097532047360L;
	protected static final long CMD_INPUT_PIN = 1097532112896L;
	protected static final long CMD_GET_TRACK_DATA_CIPHER = 1097532178688L;
	protected static final long CMD_GET_TRACK_DATA_PLAIN = 1097532178432L;
	protected static final long CMD_GET_TRACK_CIPHER_BY_PLAIN = 1097532178944L;
	protected static final long CMD_GET_PAN_CIPHER = 1097532244224L;
	protected static final long CMD_GET_PAN = 1097532243968L;
	protected static final long CMD_GET_ENCRYPT_DATA = 1097532309504L;
	// 证书管理
	protected static final long CMD_LOAD_X509_CRT = 1097565470720L;
	protected static final long CMD_X509_RESERVED = 1097565470976L;
	protected static final long CMD_REQUEST_RSA_PIN = 1097565536256L;
	// 主密钥相关
	protected static final long CMD_QUERY_KEY_INFO = 1097548693504L;
	protected static final long CMD_ACQUIRE_TERMINAL_AUTHEN_DATA = 1097548759040L;
	protected static final long CMD_DISPATCH_SERVER_AUTHEN_DATA = 1097548824576L;
	protected static final long CMD_ACQUIRE_KEY_LOAD_REQUEST_DATA = 1097548890112L;
	protected static final long CMD_UPDATE_MASTER_KEY = 1097548955648L;
	protected static final long CMD_LOAD_MASTER_KEY = 1097532043008L;
	protected static final long CMD_NONE = -1L;
	/**
	 * A negative id set by enterFirmwareUpdateMode; being negative, it cannot equal any of the
	 * positive ids above or the 0 that notifyError checks.
	 */
	protected static final long CMD_FIRMWARE_UPDATE_MODE = -255L;

	protected static final long CMD_RESERVED_1 = 1090938470400L;
	protected static final long CMD_RESERVED_2 = 1090921693184L;

	// PF 相关
	protected static final long CMD_PF_CREATE = 1095485095936L;
	protected static final long CMD_PF_WRITE = 1095485161472L;
	protected static final long CMD_PF_UPDATE = 1095485227008L;
	protected static final long CMD_PF_READ_REC = 1095485292544L;
	protected static final long CMD_PF_READ_REC_COUNT = 1095485358080L;

	/**
	 * Sets the listener and tag before sending because both are read later: dispatchResponse calls
	 * onResetDeviceSucc on a 9000 reply, and notifyError uses tag to route any failure to this
	 * listener. The frame comes from buildGetStatus.
	 */
	public synchronized void resetDevice(BasicReaderListeners.ResetDeviceListener listener) {
		resetDeviceListener = listener;
		tag = CMD_RESET_DEVICE;
		// Exceptions from building or sending are only printed, not passed to the listener, so the
		// caller learns nothing of them. Every synchronized sender below uses this same pattern.
		try {
			sendCommand(commandBuilder.buildGetStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a 9000 reply the payload goes to parseCapability, which needs tag FF2F and otherwise
	 * reports error 19 through notifyError.
	 */
	public synchronized void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener listener) {
		deviceCapabilityListener = listener;
		tag = CMD_GET_CAPABILITY;
		try {
			sendCommand(commandBuilder.buildGetVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply's first data byte decides confirm, cancel or time-out in dispatchResponse. timeout
	 * is passed unchanged both into the frame and to sendCommandWithTimeout, unlike waitingCard,
	 * which multiplies it by 1000.
	 */
	public synchronized void getDeviceKeyBoard(String message, List<String> items,
			BasicReaderListeners.GetDeviceKeyBoardListener listener, int timeout) {
		keyBoardListener = listener;
		tag = CMD_GET_KEYBOARD_DATA;
		try {
			sendCommandWithTimeout(commandBuilder.buildShowScreen(message, items, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes data under index. A 9000 reply calls onSetUserDataSucc with nothing else, and any
	 * failure reaches setUserDataListener through notifyError.
	 */
	public synchronized void setUserData(int index, byte[] data, BasicReaderListeners.SetUserDataListener listener,
			int timeout) {
		setUserDataListener = listener;
		tag = CMD_SET_USER_DATA;
		try {
			sendCommandWithTimeout(commandBuilder.buildSetConfig(index, data, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is decoded in the CMD_GET_USER_DATA branch, which joins several TLV values into
	 * one string; timeout is handled as in setUserData.
	 */
	public synchronized void getUserData(int index, BasicReaderListeners.GetUserDataListener listener, int timeout) {
		getUserDataListener = listener;
		tag = CMD_GET_USER_DATA;
		try {
			sendCommandWithTimeout(commandBuilder.buildSetConfigFlag(index, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The whole reply payload becomes the date-time string through US-ASCII; the string is not
	 * parsed or checked here.
	 */
	public synchronized void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
		dateTimeListener = listener;
		tag = CMD_GET_DATE_TIME;
		try {
			sendCommand(commandBuilder.buildGetSerial());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dateTime goes to buildSetSerial without any format check in this class; a 9000 reply is the
	 * only success signal.
	 */
	public synchronized void setDateTime(String dateTime, BasicReaderListeners.SetDateTimeListener listener) {
		setDateTimeListener = listener;
		tag = CMD_SET_DATE_TIME;
		try {
			sendCommand(commandBuilder.buildSetSerial(dateTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * parseDeviceInfo fills an MPosDeviceInfo from whichever of its tags are present, so a reply
	 * that lacks a tag still succeeds with that field left unset.
	 */
	public synchronized void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener) {
		deviceInfoListener = listener;
		tag = CMD_GET_DEVICE_INFO;
		try {
			sendCommand(commandBuilder.buildGetKeyInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setTerminalInfo(MPosTerminalInfo info, BasicReaderListeners.SetTerminalInfoListener listener) {
		setTerminalInfoListener = listener;
		tag = CMD_SET_TERMINAL_INFO;
		try {
			sendCommand(commandBuilder.buildSetTerminalInfo(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Succeeds on any 9000 reply and ignores the payload, so it confirms only that a well-formed
	 * answer came back.
	 */
	public synchronized void testCommunicationLink(BasicReaderListeners.TestCommunicationLinkListener listener) {
		communicationLinkListener = listener;
		tag = CMD_TEST_COMMUNICATION_LINK;
		try {
			sendCommand(commandBuilder.buildGetDataMode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 9000 reply reports true. Failures routed to this command by notifyError report false
	 * through the same onCheckICCardOnSucc callback rather than through onError.
	 */
	public synchronized void checkICCardOn(BasicReaderListeners.CheckICCardOnListener listener) {
		icCardOnListener = listener;
		tag = CMD_CHECK_IC_CARD_ON;
		try {
			sendCommand(commandBuilder.buildCancel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * timeout is in seconds here: the builder gets it raw, while sendCommandWithTimeout gets it
	 * times 1000, so 30 becomes 30000. The reply must carry a one-byte FF4E tag naming the card
	 * type.
	 */
	public synchronized void waitingCard(BasicReaderListeners.WaitCardType type, String message, int timeout,
			BasicReaderListeners.WaitingCardListener listener) {
		waitingCardListener = listener;
		tag = CMD_WAIT_CARD;
		try {
			sendCommandWithTimeout(commandBuilder.buildWaitCard(type, message, timeout), timeout * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Here timeout goes only into the frame through buildSetTimeout, and the plain sendCommand
	 * call is used, with no separate time limit argument.
	 */
	public synchronized void waitingCardUnplug(int timeout, BasicReaderListeners.WaitingCardUnplugListener listener) {
		waitingCardUnplugListener = listener;
		tag = CMD_WAIT_CARD_UNPLUG;
		try {
			sendCommand(commandBuilder.buildSetTimeout(timeout));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Power up and power down each keep their own listener and id, and each reports success with
	 * no payload.
	 */
	public synchronized void powerUpICCard(BasicReaderListeners.PowerUpICCardListener listener) {
		powerUpIcCardListener = listener;
		tag = CMD_POWER_UP_IC_CARD;
		try {
			sendCommand(commandBuilder.buildStartPoll());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void powerDownICCard(BasicReaderListeners.PowerDownICCardListener listener) {
		powerDownIcCardListener = listener;
		tag = CMD_POWER_DOWN_IC_CARD;
		try {
			sendCommand(commandBuilder.buildStopPoll());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success passes the reply data through onSendAPDUSucc untouched; only the 9000 status of the
	 * reader's frame is checked here.
	 */
	public synchronized void sendAPDU(byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
		sendApduListener = listener;
		tag = CMD_SEND_APDU;
		try {
			sendCommand(commandBuilder.buildSetDisplayData(apdu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearScreenAndBackLightOff(
			BasicReaderListeners.ClearScreenAndBackLightOffListener listener) {
		clearScreenAndBacklightOffListener = listener;
		tag = CMD_CLEAR_SCREEN_AND_BACKLIGHT_OFF;
		try {
			sendCommand(commandBuilder.buildGetInput());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * level is a raw byte passed to buildSetInputFlag; no range is checked in this class.
	 */
	public synchronized void setBackLightLevel(byte level, BasicReaderListeners.SetBackLightLevelListener listener) {
		backLightLevelListener = listener;
		tag = CMD_SET_BACKLIGHT_LEVEL;
		try {
			sendCommand(commandBuilder.buildSetInputFlag(level));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backlight off, backlight on and clear screen each send a frame with no argument and report
	 * only success or failure to their own listener.
	 */
	public synchronized void backLightOff(BasicReaderListeners.BackLightOffListener listener) {
		backLightOffListener = listener;
		tag = CMD_BACKLIGHT_OFF;
		try {
			sendCommand(commandBuilder.buildBackLightOff());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void backLightOn(BasicReaderListeners.BackLightOnListener listener) {
		backLightOnListener = listener;
		tag = CMD_BACKLIGHT_ON;
		try {
			sendCommand(commandBuilder.buildBackLightOn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearScreen(BasicReaderListeners.ClearScreenListener listener) {
		clearScreenListener = listener;
		tag = CMD_CLEAR_SCREEN;
		try {
			sendCommand(commandBuilder.buildClearScreen());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares displayLinesListener with displayScreenLines, so starting one replaces the listener
	 * of the other. The two use different command ids but the same success callback.
	 */
	public synchronized void displayLines(int row, int column, String text, boolean clear, int duration,
			BasicReaderListeners.DisplayLinesListener listener) {
		displayLinesListener = listener;
		tag = CMD_DISPLAY_LINES;
		try {
			sendCommand(commandBuilder.buildPrintText(row, column, text, clear, duration));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * timeout is passed unchanged to both buildShowLines and sendCommandWithTimeout; success and
	 * failure land on the same displayLinesListener as displayLines.
	 */
	public synchronized void displayScreenLines(ArrayList<MPosScreenLine> lines, boolean clear, int timeout,
			BasicReaderListeners.DisplayLinesListener listener) {
		displayLinesListener = listener;
		tag = CMD_DISPLAY_LINES_ALT;
		try {
			sendCommandWithTimeout(commandBuilder.buildShowLines(lines, clear, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mode goes to buildSetAmount as given; a 9000 status alone is enough for onBeepSucc.
	 */
	public synchronized void beep(int mode, BasicReaderListeners.BeepListener listener) {
		beepListener = listener;
		tag = CMD_BEEP;
		try {
			sendCommand(commandBuilder.buildSetAmount(mode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * lightOn and lightOff build the same frame through buildSetMode. They differ only in its
	 * argument, 1 for on and 0 for off, and in the command id that picks the listener.
	 */
	public synchronized void lightOn(BasicReaderListeners.LightOnListener listener) {
		lightOnListener = listener;
		tag = CMD_LIGHT_ON;
		try {
			sendCommand(commandBuilder.buildSetMode(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void lightOff(BasicReaderListeners.LightOffListener listener) {
		lightOffListener = listener;
		tag = CMD_LIGHT_OFF;
		try {
			sendCommand(commandBuilder.buildSetMode(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The battery level comes back as a single byte in tag FF54; see the
	 * CMD_GET_DEVICE_ELECTRICITY branch for the mapping.
	 */
	public synchronized void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener listener) {
		deviceElectricityListener = listener;
		tag = CMD_GET_DEVICE_ELECTRICITY;
		try {
			sendCommand(commandBuilder.buildGetPrintStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers under CMD_PRINT_ALT, the print id that dispatchResponse and notifyError answer
	 * with printListener callbacks. mode and lines go to buildPrintLines, and timeout only bounds
	 * the send.
	 */
	public synchronized void print(int mode, ArrayList<MPosPrintLine> lines, int timeout,
			BasicReaderListeners.PrintListener listener) {
		printListener = listener;
		tag = CMD_PRINT_ALT;
		try {
			sendCommandWithTimeout(commandBuilder.buildPrintLines(mode, lines), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The certificate bytes and slot index go to buildSendData; success carries no payload.
	 */
	public synchronized void loadX509Crt(byte index, byte[] certificate,
			BasicReaderListeners.LoadX509CrtListener listener) {
		loadX509CrtListener = listener;
		tag = CMD_LOAD_X509_CRT;
		try {
			sendCommand(commandBuilder.buildSendData(index, certificate));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 9000 reply must contain tag FF48, whose value bytes are handed to onRequestRSAPinSucc;
	 * otherwise error 19 follows.
	 */
	public synchronized void requestRSAPin(byte index, String text, BasicReaderListeners.RequestRSAPinListener listener) {
		rsaPinListener = listener;
		tag = CMD_REQUEST_RSA_PIN;
		try {
			sendCommand(commandBuilder.buildSetFlagSimple(index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 9000 reply goes to parseReadReversal, which returns the value of tag FF5E.
	 */
	public synchronized void readReversal(BasicReaderListeners.ReadReversalListener listener) {
		readReversalListener = listener;
		tag = CMD_READ_REVERSAL;
		try {
			sendCommand(commandBuilder.buildReadReversal());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * data goes into the frame through buildSetKeyData, and a 9000 reply calls
	 * onWriteReversalSucc.
	 */
	public synchronized void writeReversal(byte[] data, BasicReaderListeners.WriteReversalListener listener) {
		writeReversalListener = listener;
		tag = CMD_WRITE_REVERSAL;
		try {
			sendCommand(commandBuilder.buildSetKeyData(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearReversal(BasicReaderListeners.ClearReversalListener listener) {
		clearReversalListener = listener;
		tag = CMD_CLEAR_REVERSAL;
		try {
			sendCommand(commandBuilder.buildClearReversal());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AID add, clear and delete each report only success or failure; no data from their replies is
	 * read.
	 */
	public synchronized void addAid(MPosAID aid, BasicReaderListeners.AddAidListener listener) {
		addAidListener = listener;
		tag = CMD_ADD_AID;
		try {
			sendCommand(commandBuilder.buildAddAid(aid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearAids(BasicReaderListeners.ClearAidsListener listener) {
		clearAidsListener = listener;
		tag = CMD_CLEAR_AIDS;
		try {
			sendCommand(commandBuilder.buildGetAid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAid(MPosAID aid, BasicReaderListeners.DeleteAidListener listener) {
		deleteAidListener = listener;
		tag = CMD_DELETE_AID;
		try {
			sendCommand(commandBuilder.buildQueryAid(aid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public key add, delete and clear follow the same pattern as the AID methods: a 9000 status
	 * alone means success.
	 */
	public synchronized void addPubKey(MPosAddPublicKeyParameter parameter,
			BasicReaderListeners.AddPubKeyListener listener) {
		addPubKeyListener = listener;
		tag = CMD_ADD_PUB_KEY;
		try {
			sendCommand(commandBuilder.buildAddPublicKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deletePubKey(MPosDeletePublicKeyParameter parameter,
			BasicReaderListeners.DeletePubKeyListener listener) {
		deletePubKeyListener = listener;
		tag = CMD_DELETE_PUB_KEY;
		try {
			sendCommand(commandBuilder.buildDeletePublicKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void clearPubKeys(byte keyType, BasicReaderListeners.ClearPubKeysListener listener) {
		clearPubKeysListener = listener;
		tag = CMD_CLEAR_PUB_KEYS;
		try {
			sendCommand(commandBuilder.buildSetByteFlag(keyType));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list of BERTLV items goes to buildSetTlvs; success means only that the device answered
	 * the frame with status 9000.
	 */
	public synchronized void setTLV(List<BERTLV> tlvs, BasicReaderListeners.SetTLVListener listener) {
		setTlvListener = listener;
		tag = CMD_SET_TLV;
		try {
			sendCommand(commandBuilder.buildSetTlvs(tlvs));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tags lists the tag names for the given DOLType; getDolData later returns the raw reply bytes
	 * for a type without parsing them.
	 */
	public synchronized void configDol(DOLType type, List<String> tags, BasicReaderListeners.ConfigDolListener listener) {
		configDolListener = listener;
		tag = CMD_CONFIG_DOL;
		try {
			sendCommand(commandBuilder.buildSetDol(type, tags));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void getDolData(DOLType type, BasicReaderListeners.GetDolDataListener listener) {
		getDolDataListener = listener;
		tag = CMD_GET_DOL_DATA;
		try {
			sendCommand(commandBuilder.buildQueryDol(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a fixed 60000 for sendCommandWithTimeout whatever the parameter holds. The reply is
	 * judged by the one-byte FF71 value, as traced in dispatchResponse.
	 */
	public synchronized void startEmvTrade(MPosEMVStartParameter parameter,
			BasicReaderListeners.StartEmvTradeListener listener) {
		startEmvTradeListener = listener;
		tag = CMD_START_EMV_TRADE;
		try {
			sendCommandWithTimeout(commandBuilder.buildStartEmv(parameter), 60000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the chosen candidate AID. The reply is judged by exactly the same FF71 rules as
	 * startEmvTrade and reaches finalSelectListener.
	 */
	public synchronized void finalSelect(MPosCandidateAID aid, BasicReaderListeners.FinalSelectListener listener) {
		finalSelectListener = listener;
		tag = CMD_FINAL_SELECT;
		try {
			sendCommand(commandBuilder.buildAddCandidateAid(aid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tlvs go to the builder as extra data for this step. On success the result carries the
	 * cardholder method from FF6C and the PAN from FF03, plus track 2, PAN sequence number and
	 * validity data when their tags are present.
	 */
	public synchronized void emvProcess(List<BERTLV> tlvs, BasicReaderListeners.EMVProcessListener listener) {
		emvProcessListener = listener;
		tag = CMD_EMV_PROCESS;
		try {
			sendCommand(commandBuilder.buildGetCandidate(tlvs));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply's FF71 byte chooses approve, denial or online request; approve and online request
	 * also carry DOL bytes taken from FF56.
	 */
	public synchronized void emvContinueTrade(MPosCardHolderValidResult result,
			BasicReaderListeners.EMVContinueTradeListener listener) {
		emvContinueTradeListener = listener;
		tag = CMD_EMV_CONTINUE_TRADE;
		try {
			sendCommand(commandBuilder.buildSetCardholderResult(result));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply's FF71 byte chooses approve or denial, each with FF56 DOL bytes, and any other
	 * byte yields IC_TRADE_FAILED.
	 */
	public synchronized void emvComplete(MPosPBOCOnlineData data, BasicReaderListeners.EMVCompleteListener listener) {
		emvCompleteListener = listener;
		tag = CMD_EMV_COMPLETE;
		try {
			sendCommand(commandBuilder.buildSetOnlineData(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 9000 status alone gives onEMVStopSucc; any payload is not read.
	 */
	public synchronized void emvStop(BasicReaderListeners.EMVStopListener listener) {
		emvStopListener = listener;
		tag = CMD_EMV_STOP;
		try {
			sendCommand(commandBuilder.buildGetOnlineStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four key loaders share LoadKeyParameter but use different builders and ids, so each
	 * reports only to its own listener; success carries no data.
	 */
	public synchronized void loadTrackKey(LoadKeyParameter parameter,
			BasicReaderListeners.LoadTrackKeyListener listener) {
		loadTrackKeyListener = listener;
		tag = CMD_LOAD_TRACK_KEY;
		try {
			sendCommand(commandBuilder.buildLoadKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void loadPinKey(LoadKeyParameter parameter, BasicReaderListeners.LoadPinKeyListener listener) {
		loadPinKeyListener = listener;
		tag = CMD_LOAD_PIN_KEY;
		try {
			sendCommand(commandBuilder.buildLoadPinKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void loadMacKey(LoadKeyParameter parameter, BasicReaderListeners.LoadMacKeyListener listener) {
		loadMacKeyListener = listener;
		tag = CMD_LOAD_MAC_KEY;
		try {
			sendCommand(commandBuilder.buildLoadMacKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void loadSessionKey(LoadKeyParameter parameter,
			BasicReaderListeners.LoadSessionKeyListener listener) {
		loadSessionKeyListener = listener;
		tag = CMD_LOAD_SESSION_KEY;
		try {
			sendCommand(commandBuilder.buildLoadSessionKey(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the value of tag FF0E is returned as the result bytes; a reply with no data or
	 * without that tag gives error 19.
	 */
	public synchronized void calcMac(MPocCalculateMacDataIn in, BasicReaderListeners.CalcMacListener listener) {
		calcMacListener = listener;
		tag = CMD_CALC_MAC;
		try {
			sendCommand(commandBuilder.buildCalculateMac(in));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * byteValue keeps only the low eight bits as a signed number, so timeouts 0 to 127 become 0 to
	 * 127000 here, while 200 becomes -56 and then -56000. The reply must carry tag FF07, whose
	 * value bytes go to onInputPinSucc.
	 */
	public synchronized void inputPin(MPosInputPinDataIn in, BasicReaderListeners.InputPinListener listener) {
		inputPinListener = listener;
		tag = CMD_INPUT_PIN;
		try {
			sendCommandWithTimeout(commandBuilder.buildInputPin(in), in.getTimeout().byteValue() * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cipher reply is decoded by parseTrackDataCipher, which returns hex strings;
	 * getTrackDataPlain uses another builder and parseTrackDataPlain, which returns ASCII strings.
	 */
	public synchronized void getTrackDataCipher(MPosTrackParameter parameter,
			BasicReaderListeners.GetTrackDataCipherListener listener) {
		trackDataCipherListener = listener;
		tag = CMD_GET_TRACK_DATA_CIPHER;
		try {
			sendCommand(commandBuilder.buildReadTrack(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void getTrackDataPlain(MPosTrackParameter parameter,
			BasicReaderListeners.GetTrackDataPlainListener listener) {
		trackDataPlainListener = listener;
		tag = CMD_GET_TRACK_DATA_PLAIN;
		try {
			sendCommand(commandBuilder.buildReadTrackVariant2(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getPAN gets the PAN as ASCII text from tag FF03 through parsePAN; getPANCipher gets tag FF0F
	 * as a hex string through parsePANCipher.
	 */
	public synchronized void getPAN(PANParameter parameter, BasicReaderListeners.GetPANListener listener) {
		panListener = listener;
		tag = CMD_GET_PAN;
		try {
			sendCommand(commandBuilder.buildPanData(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void getPANCipher(PANParameter parameter, BasicReaderListeners.GetPANCipherListener listener) {
		panCipherListener = listener;
		tag = CMD_GET_PAN_CIPHER;
		try {
			sendCommand(commandBuilder.buildPanDataVariant2(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success returns the whole reply payload as given, provided it is not null.
	 */
	public synchronized void getEncryptData(byte[] data, BasicReaderListeners.GetEncryptDataListener listener) {
		encryptDataListener = listener;
		tag = CMD_GET_ENCRYPT_DATA;
		try {
			sendCommand(commandBuilder.buildGetEncryptData(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply's first data byte is read as a key index, with 0xFF reported as NO_MASTERKEY; see
	 * the CMD_QUERY_KEY_INFO branch.
	 */
	public synchronized void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener listener) {
		keyInfoListener = listener;
		tag = CMD_QUERY_KEY_INFO;
		try {
			sendCommand(commandBuilder.buildQueryKeyInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The terminal data comes back unparsed through onAcquireTerminalAuthenDataSucc.
	 */
	public synchronized void acquireTerminalAuthenData(
			BasicReaderListeners.AcquireTerminalAuthenDataListener listener) {
		terminalAuthenDataListener = listener;
		tag = CMD_ACQUIRE_TERMINAL_AUTHEN_DATA;
		try {
			sendCommand(commandBuilder.buildAcquireTerminalAuthenData());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * data goes through buildSendRaw unchanged here; success carries no payload.
	 */
	public synchronized void dispatchServerAuthenData(byte[] data,
			BasicReaderListeners.DispatchServerAuthenDataListener listener) {
		serverAuthenDataListener = listener;
		tag = CMD_DISPATCH_SERVER_AUTHEN_DATA;
		try {
			sendCommand(commandBuilder.buildSendRaw(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request data comes back as the raw reply payload, with no TLV decoding.
	 */
	public synchronized void acquireKeyLoadRequestData(
			BasicReaderListeners.AcquireKeyLoadRequestDataListener listener) {
		keyLoadRequestDataListener = listener;
		tag = CMD_ACQUIRE_KEY_LOAD_REQUEST_DATA;
		try {
			sendCommand(commandBuilder.buildAcquireKeyLoadRequestData());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * data goes through buildSendRawAlt; success carries no payload.
	 */
	public synchronized void updateMasterKey(byte[] data, BasicReaderListeners.UpdateMasterKeyListener listener) {
		masterKeyUpdateListener = listener;
		tag = CMD_UPDATE_MASTER_KEY;
		try {
			sendCommand(commandBuilder.buildSendRawAlt(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is a boxed Byte passed straight to the builder; success returns the value bytes of tag
	 * FF75.
	 */
	public synchronized void loadMasterKey(Byte index, byte[] data, BasicReaderListeners.LoadMasterKeyListener listener) {
		loadMasterKeyListener = listener;
		tag = CMD_LOAD_MASTER_KEY;
		try {
			sendCommand(commandBuilder.buildSetKeyWithHeader(index, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other senders this method is not synchronized and has no catch, so an exception
	 * from sendCommandWithTimeout reaches the caller. It sends a fixed frame literal with a 20000
	 * limit, and a 9000 reply is all that success needs.
	 */
	public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
		enterFirmwareUpdateModeListener = listener;
		tag = CMD_FIRMWARE_UPDATE_MODE;
		sendCommandWithTimeout(new byte[] { -10, 0, 7, 83, 68, -35, 90, -91, 0, -1, -54, 3 }, 20000);
	}

	/**
	 * The PF methods use the CMD_PF ids; create, write and update report success only, while the
	 * two reads each return the value of one tag.
	 */
	public synchronized void pfCreate(BasicReaderListeners.PFCreateListener listener) {
		pfCreateListener = listener;
		tag = CMD_PF_CREATE;
		try {
			sendCommand(commandBuilder.buildPfCreate());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void pfWrite(byte[] data, BasicReaderListeners.PFWriteListener listener) {
		pfWriteListener = listener;
		tag = CMD_PF_WRITE;
		try {
			sendCommand(commandBuilder.buildSetDF22(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * recordNo and data go into the frame through buildSetDF22Index; no range check on recordNo is
	 * made here.
	 */
	public synchronized void pfUpdate(int recordNo, byte[] data, BasicReaderListeners.PFUpdateListener listener) {
		pfUpdateListener = listener;
		tag = CMD_PF_UPDATE;
		try {
			sendCommand(commandBuilder.buildSetDF22Index(recordNo, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A reply with tag DF22 returns its value bytes; see the CMD_PF_READ_REC branch for what
	 * happens with an empty reply.
	 */
	public synchronized void pfReadRec(int recordNo, BasicReaderListeners.PFReadRecListener listener) {
		pfReadRecListener = listener;
		tag = CMD_PF_READ_REC;
		try {
			sendCommand(commandBuilder.buildSetDF23(recordNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The count comes back as the raw value bytes of tag DF24, not converted to a number.
	 */
	public synchronized void pfReadRecCount(BasicReaderListeners.PFReadRecCountListener listener) {
		pfReadRecCountListener = listener;
		tag = CMD_PF_READ_REC_COUNT;
		try {
			sendCommand(commandBuilder.buildPfReadRecCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from the commandBuilder field initializer, so the builder exists before any sender or
	 * onReceive2 can use it; each call makes a fresh ApduCommandBuilder.
	 */
	@Override
	protected ApduCommandBuilder getReaderState() {
		return new ApduCommandBuilder();
	}

	/**
	 * mCommandId, not tag, picks the success branch. Error paths either call the listener's
	 * onError directly or go through notifyError, which routes by tag. Success callbacks fire only
	 * when the matching listener field is set, so a reply to a command started without a listener
	 * is dropped.
	 */
	protected void dispatchResponse(BasicResponsePacket response, long mCommandId) {
		Log.e(TAG2, "SW1:" + Integer.toHexString(response.getSw1() & 0xFF) + " SW2:"
				+ Integer.toHexString(response.getSw2() & 0xFF));
		// SW1 and SW2 are signed bytes, so each is masked with 0xFF before they are joined: SW1
		// 0x90 and SW2 0x00 give 144 * 256 + 0 = 36864, which is 0x9000. Without the mask 0x90
		// would count as -112.
		int resultCode = (response.getSw1() & 0xFF) * 256 + (response.getSw2() & 0xFF);
		// Any other status, such as SW1 0x6A with SW2 0x82 giving 0x6A82, is passed on as the
		// error code itself, and no branch below runs.
		if (resultCode != 0x9000) {
			notifyError(resultCode);
			return;
		}
		Log.e(TAG2, "mCommandId=" + mCommandId);
		if (mCommandId == CMD_RESET_DEVICE) {
			if (resetDeviceListener != null) {
				resetDeviceListener.onResetDeviceSucc();
			}
		}
		// 获取设备功能
		else if (mCommandId == CMD_GET_CAPABILITY) {
			parseCapability(response.getData());
		}
		// 获取时间
		else if (mCommandId == CMD_GET_DATE_TIME) {
			if (dateTimeListener != null) {
				try {
					// US-ASCII is a charset every Java platform must support, so this catch, like
					// the others for US-ASCII in this class, exists only to satisfy the checked
					// exception.
					String dateTime = new String(response.getData(), "US-ASCII");
					dateTimeListener.onGetDateTimeSucc(dateTime);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					dateTimeListener.onError(19, MPosResultCode.getDescription(19));
				}
			}
		}
		// 设置时间
		else if (mCommandId == CMD_SET_DATE_TIME) {
			if (setDateTimeListener != null) {
				setDateTimeListener.onSetDateTimeSucc();
			}
		}
		// 获取设备信息
		else if (mCommandId == CMD_GET_DEVICE_INFO) {
			if (deviceInfoListener != null) {
				MPosDeviceInfo info = parseDeviceInfo(response.getData());
				deviceInfoListener.onGetDeviceInfoSucc(info);
			}
		}
		// 设置终端信息
		else if (mCommandId == CMD_SET_TERMINAL_INFO) {
			if (setTerminalInfoListener != null) {
				setTerminalInfoListener.onSetTerminalInfoSucc();
			}
		}
		// 测试通讯链路
		else if (mCommandId == CMD_TEST_COMMUNICATION_LINK) {
			if (communicationLinkListener != null) {
				communicationLinkListener.onTestCommunicationLinkSucc();
			}
		}
		// 检查IC卡是否在位
		else if (mCommandId == CMD_CHECK_IC_CARD_ON) {
			if (icCardOnListener != null) {
				icCardOnListener.onCheckICCardOnSucc(true);
			}
		}
		// 等待插卡
		else if (mCommandId == CMD_WAIT_CARD) {
			// 结果解析需要处理FF4E
			if (waitingCardListener != null) {
				byte[] data = response.getData();
				if (data != null) {
					Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(response.getData());
					// The card type must sit in tag FF4E as exactly one byte: 0x02 reports
					// IC_CARD, 0x01 MAGNETIC_CARD, and any other value, any other length or a
					// missing tag gives error 19 on the listener.
					BERTLV bertlv = tlvs.get("FF4E");
					if (bertlv == null) {
						waitingCardListener.onError(19, MPosResultCode.getDescription(19));
						return;
					} else {
						if (bertlv.getLength() != 1) {
							waitingCardListener.onError(19, MPosResultCode.getDescription(19));
						} else {
							byte bData = bertlv.getValueBytes()[0];
							if (bData == 0x02) {
								waitingCardListener.onWaitingCardSucc(BasicReaderListeners.CardType.IC_CARD);
							} else if (bData == 0x01) {
								waitingCardListener.onWaitingCardSucc(BasicReaderListeners.CardType.MAGNETIC_CARD);
							} else {
								waitingCardListener.onError(19, MPosResultCode.getDescription(19));
							}
						}
					}
				} else {
					// With no payload the error goes through notifyError, which reaches
					// waitingCardListener only while tag still holds CMD_WAIT_CARD.
					notifyError(19);
				}
			}
		}
		// 等待取卡
		else if (mCommandId == CMD_WAIT_CARD_UNPLUG) {
			if (waitingCardUnplugListener != null) {
				waitingCardUnplugListener.onWaitingCardUnplugSucc();
			}
		}
		// IC卡上电
		else if (mCommandId == CMD_POWER_UP_IC_CARD) {
			if (powerUpIcCardListener != null) {
				powerUpIcCardListener.onPowerUpICCardSucc();
			}
		}
		// IC卡下电
		else if (mCommandId == CMD_POWER_DOWN_IC_CARD) {
			if (powerDownIcCardListener != null) {
				powerDownIcCardListener.onPowerDownICCardSucc();
			}
		}
		// 发送APDU
		else if (mCommandId == CMD_SEND_APDU) {
			if (sendApduListener != null) {
				sendApduListener.onSendAPDUSucc(response.getData());
			}
		}
		// 关闭LCD和背光
		else if (mCommandId == CMD_CLEAR_SCREEN_AND_BACKLIGHT_OFF) {
			if (clearScreenAndBacklightOffListener != null) {
				clearScreenAndBacklightOffListener.onClearScreenAndBackLightOffSucc();
			}
		}
		// 设置背光等级
		else if (mCommandId == CMD_SET_BACKLIGHT_LEVEL) {
			if (backLightLevelListener != null) {
				backLightLevelListener.onSetBackLightLevelSucc();
			}
		}
		// 背光关闭
		else if (mCommandId == CMD_BACKLIGHT_OFF) {
			if (backLightOffListener != null) {
				backLightOffListener.onBackLightOffSucc();
			}
		}
		// 背光打开
		else if (mCommandId == CMD_BACKLIGHT_ON) {
			if (backLightOnListener != null) {
				backLightOnListener.onBackLightOnSucc();
			}
		}
		// 清除屏幕
		else if (mCommandId == CMD_CLEAR_SCREEN) {
			if (clearScreenListener != null) {
				clearScreenListener.onClearScreenSucc();
			}
		}
		// 显示行
		else if (mCommandId == CMD_DISPLAY_LINES) {
			if (displayLinesListener != null) {
				displayLinesListener.onDisplayLinesSucc();
			}
		}
		// 显示行
		else if (mCommandId == CMD_DISPLAY_LINES_ALT) {
			if (displayLinesListener != null) {
				displayLinesListener.onDisplayLinesSucc();
			}
		}
		// 蜂鸣
		else if (mCommandId == CMD_BEEP) {
			if (beepListener != null) {
				beepListener.onBeepSucc();
			}
		}
		// 获取按键数据
		else if (mCommandId == CMD_GET_KEYBOARD_DATA) {
			if (keyBoardListener != null) {
				byte[] keyData = response.getData();
				MPosKeyBoardData data = new MPosKeyBoardData();
				// An empty or null payload is error 19. Otherwise only the first byte is read:
				// 0x0D sets confirm, 0x1B sets cancel, and any other value is reported as a
				// time-out, all through the success callback.
				if (keyData == null || keyData.length == 0) {
					notifyError(19);
				} else {
					if (keyData[0] == 0x0D) {
						data.setInputConfirm(true);
					} else if (keyData[0] == 0x1B) {
						data.setInputCancle(true);
					} else {
						data.setTimeOut(true);
					}
					keyBoardListener.onGetDeviceKeyBoardSucc(data);
				}
			}
		}
		// 设置设备数据
		else if (mCommandId == CMD_SET_USER_DATA) {
			if (setUserDataListener != null) {
				setUserDataListener.onSetUserDataSucc();
			}
		}
		// 获取设备数据
		else if (mCommandId == CMD_GET_USER_DATA) {
			if (getUserDataListener != null) {
				byte[] data = response.getData();
				// Starts empty so that a parsed table with none of the four tags still succeeds
				// with an empty string.
				String uData = "";
				try {
					if (data != null) {
						// Values are joined in a fixed order: FF02, FF2D and FF78 as ASCII text,
						// then FF40 as hex digits. Any tag that is absent is skipped without
						// error.
						Hashtable<String, BERTLV> tlv = TlvUtils
								.parseTLV(response.getData());
						// A payload that parses to no tags skips the lookups but still reaches the
						// success call with the empty string.
						if (tlv.size() > 0) {
							BERTLV user01 = tlv.get("FF02");
							BERTLV user02 = tlv.get("FF2D");
							BERTLV user03 = tlv.get("FF78");
							BERTLV user04 = tlv.get("FF40");
							if (user01 != null) {
								uData = new String(user01.getValueBytes(), "US-ASCII");
							}
							if (user02 != null) {
								uData += new String(user02.getValueBytes(), "US-ASCII");
							}
							if (user03 != null) {
								uData += new String(user03.getValueBytes(), "US-ASCII");
							}
							if (user04 != null) {
								uData += ByteUtils.byteArray2HexString(
										user04.getValueBytes());
							}
						}
						// This success call sits inside the try, so an exception thrown by the
						// listener itself is caught below and reported back to it as error 19.
						getUserDataListener.onGetUserDataSucc(uData);
					} else {
						notifyError(19);
					}
				} catch (Exception e) {
					notifyError(19);
				}
			}
		}
		// 开灯
		else if (mCommandId == CMD_LIGHT_ON) {
			if (lightOnListener != null) {
				lightOnListener.onLightOnSucc();
			}
		}
		// 关灯
		else if (mCommandId == CMD_LIGHT_OFF) {
			if (lightOffListener != null) {
				lightOffListener.onLightOffSucc();
			}
		}
		// 获取设备电量
		else if (mCommandId == CMD_GET_DEVICE_ELECTRICITY) {
			byte[] data = response.getData();
			// BAD_BATTERY is the starting value, so an FF54 byte outside 0 to 5 also ends up as
			// BAD_BATTERY; for example 0x07 fails every test and keeps it.
			BasicReaderListeners.DeviceElectricity eles = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
			if (data != null) {
				Hashtable<String, BERTLV> tlv = TlvUtils
						.parseTLV(response.getData());
				BERTLV bertlv = tlv.get("FF54");
				// FF54 must hold exactly one byte; a missing tag or any other length is error 19.
				if (bertlv != null && bertlv.getValueBytes() != null
						&& bertlv.getValueBytes().length == 1) {
					byte bData = bertlv.getValueBytes()[0];
					// Bytes 0x00 to 0x05 map in order to BAD_BATTERY, NEED_CHARGE, LOW_BATTERY,
					// NORMAL_BATTERY, HIGH_BATTERY and FULL_BATTERY, so a value of 0x03 yields
					// NORMAL_BATTERY.
					eles = bData == 0x00 ? BasicReaderListeners.DeviceElectricity.BAD_BATTERY
							: bData == 0x01 ? BasicReaderListeners.DeviceElectricity.NEED_CHARGE
							: bData == 0x02 ? BasicReaderListeners.DeviceElectricity.LOW_BATTERY
							: bData == 0x03 ? BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY
							: bData == 0x04 ? BasicReaderListeners.DeviceElectricity.HIGH_BATTERY
							: bData == 0x05 ? BasicReaderListeners.DeviceElectricity.FULL_BATTERY
							: eles;
					if (deviceElectricityListener != null) {
						deviceElectricityListener.onGetDeviceElectricitySucc(eles);
					}
				} else {
					notifyError(19);
				}
			} else {
				// data = null
				notifyError(19);
			}
		}
		// 打印
		else if (mCommandId == CMD_PRINT) {
			/**
			 * 打印
			 */
		} else if (mCommandId == CMD_PRINT_RESERVED_1) {
			/**
			 * 预留
			 */
		} else if (mCommandId == CMD_PRINT_RESERVED_2) {
			/**
			 * 预留
			 */
		} else if (mCommandId == CMD_PRINT_ALT) {
			/**
			 * 打印
			 */
			if (printListener != null) {
				printListener.onPrintSucc();
			}
		} else if (mCommandId == CMD_PRINT_RESERVED_3) {
			/**
			 * 预留
			 */
		}
		// 加载X509证书到设备
		else if (mCommandId == CMD_LOAD_X509_CRT) {
			if (loadX509CrtListener != null) {
				loadX509CrtListener.onLoadX509CrtSucc();
			}
		}
		// RSA数字信封
		else if (mCommandId == CMD_REQUEST_RSA_PIN) {
			// A null payload becomes a null table rather than being parsed, so the check below
			// sees a null bertlv and reports error 19.
			Hashtable<String, BERTLV> tlv = response.getData() == null ? null : TlvUtils.parseTLV(response.getData());
			BERTLV bertlv = tlv == null ? null : tlv.get("FF48");
			if (rsaPinListener != null) {
				if (bertlv != null) {
					rsaPinListener.onRequestRSAPinSucc(bertlv.getValueBytes());
				} else {
					notifyError(19);
				}
			}
		}

		// !!!!!!!!!!!!!!!!!!!!冲正功能相关
		// 写冲正
		else if (mCommandId == CMD_WRITE_REVERSAL) {
			if (writeReversalListener != null) {
				writeReversalListener.onWriteReversalSucc();
			}
		}
		// 读取冲正
		else if (mCommandId == CMD_READ_REVERSAL) {
			parseReadReversal(response.getData());
		}
		// 清除冲正
		else if (mCommandId == CMD_CLEAR_REVERSAL) {
			if (clearReversalListener != null) {
				clearReversalListener.onClearReversalSucc();
			}
		}

		// !!!!!!!!!!!!!!!!!!!!AID 相关
		// 添加AID
		else if (mCommandId == CMD_ADD_AID) {
			if (addAidListener != null) {
				addAidListener.onAddAidSucc();
			}
		}
		// 清除AID
		else if (mCommandId == CMD_CLEAR_AIDS) {
			if (clearAidsListener != null) {
				clearAidsListener.onClearAidsSucc();
			}
		}
		// 删除AID
		else if (mCommandId == CMD_DELETE_AID) {
			if (deleteAidListener != null) {
				deleteAidListener.onDeleteAidSucc();
			}
		}

		// !!!!!!!!!!!!!!!!!!!! 公钥相关
		// 添加公钥
		else if (mCommandId == CMD_ADD_PUB_KEY) {
			if (addPubKeyListener != null) {
				addPubKeyListener.onAddPubKeySucc();
			}
		}
		// 删除公钥
		else if (mCommandId == CMD_DELETE_PUB_KEY) {
			if (deletePubKeyListener != null) {
				deletePubKeyListener.onDeletePubKeySucc();
			}
		}
		// 清除公钥
		else if (mCommandId == CMD_CLEAR_PUB_KEYS) {
			if (clearPubKeysListener != null) {
				clearPubKeysListener.onClearPubKeysSucc();
			}
		}
		// 设置TLV
		else if (mCommandId == CMD_SET_TLV) {
			if (setTlvListener != null) {
				setTlvListener.onSetTLVSucc();
			}
		}

		// !!!!!!!!!!!!!!!!!!!! DOL相关
		// 配置DOL
		else if (mCommandId == CMD_CONFIG_DOL) {
			if (configDolListener != null) {
				configDolListener.onConfigDolSucc();
			}
		}
		// 获取DOL数据
		else if (mCommandId == CMD_GET_DOL_DATA) {
			if (getDolDataListener != null) {
				getDolDataListener.onGetDolDataSucc(response.getData());
			}
		}

		// !!!!!!!!!!!!!!!!!!!! EMV 交易流程相关
		// 开始EMV交易
		else if (mCommandId == CMD_START_EMV_TRADE) {
			if (startEmvTradeListener != null) {
				MPosSelectApplicationResult result = new MPosSelectApplicationResult();
				// A null payload is reported before any parsing; the empty result object made
				// above is then thrown away.
				if(response.getData() == null){
					notifyError(19);
					return;
				}
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				// FF71 must be exactly one byte: 0xA0 leads to SELECT_COMPLETE or SELECT_MANUAL,
				// 0xFE gives IC_CARD_FALLBACK, 0xFF gives error 20, and every other value or
				// length gives error 19.
				BERTLV bertlv = tlv.get("FF71");
				if (bertlv != null && bertlv.getValueBytes() != null
						&& bertlv.getValueBytes().length == 1) {
					byte bData = bertlv.getValueBytes()[0];
					// The cast is needed because byte is signed: 0xA0 as an int is 160, but the
					// stored byte is -96, so an uncast comparison could never match. The same
					// holds for 0xFE and 0xFF below.
					if (bData == (byte) 0xA0) {
						// The count is of distinct tags in the parsed table, FF71 included: a
						// reply holding only FF71 is SELECT_COMPLETE, and any extra tag makes it
						// SELECT_MANUAL. aids is left null in both cases.
						if (tlv.keySet().size() == 1) {
							// 单个应用直接显示
							result.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
							result.setAids(null);
						} else {
							// 多应用返回，需要选择
							result.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
							result.setAids(null);
						}
						startEmvTradeListener.onStartEmvTradeSucc(result);
					} else if (bData == (byte) 0xFE) {
						// 需要降级
						result.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
						result.setAids(null);
						startEmvTradeListener.onStartEmvTradeSucc(result);
					} else if (bData == (byte) 0xFF) {
						// 交易结束,不进行电子现金交易或磁条卡交易
						notifyError(20);
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 终选应用
		else if (mCommandId == CMD_FINAL_SELECT) {
			if (finalSelectListener != null) {
				MPosSelectApplicationResult result = new MPosSelectApplicationResult();
				// As in the start branch, a null payload is error 19 before any parsing.
				if (response.getData() == null) {
					notifyError(19);
					return;
				}
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				// Decoded exactly like the CMD_START_EMV_TRADE reply, but reported to
				// finalSelectListener.
				BERTLV bertlv = tlv.get("FF71");
				if (bertlv != null && bertlv.getValueBytes() != null
						&& bertlv.getValueBytes().length == 1) {
					byte bData = bertlv.getValueBytes()[0];
					if (bData == (byte) 0xA0) {
						if (tlv.keySet().size() == 1) {
							// 单个应用直接显示
							result.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
							result.setAids(null);
						} else {
							// 多应用返回，需要选择
							result.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
							result.setAids(null);
						}
						finalSelectListener.onFinalSelectSucc(result);
					} else if (bData == (byte) 0xFE) {
						// 需要降级
						result.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);// 表示降级
						result.setAids(null);
						finalSelectListener.onFinalSelectSucc(result);
					} else if (bData == (byte) 0xFF) {
						// 交易结束,不进行电子现金交易或磁条卡交易
						notifyError(20);
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 进行EMV交易
		else if (mCommandId == CMD_EMV_PROCESS) {
			if (emvProcessListener != null) {
				MPosEMVProcessResult result = new MPosEMVProcessResult();
				if (response.getData() == null) {
					notifyError(19);
					return;
				}
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				// FF71 is judged as in start and final select, except that 0xA0 leads into the
				// card data fields and 0xFE reports IC_FALL_BACK as the authentication value.
				BERTLV bertlv = tlv.get("FF71");
				if (bertlv != null && bertlv.getValueBytes() != null
						&& bertlv.getValueBytes().length == 1) {
					byte bData = bertlv.getValueBytes()[0];
					if (bData == (byte) 0xA0) {
						MPosEMVProcessResult.CardHolderAuthentication authentication = null;
						if (response.getData() != null) {
							// FF6C must be one byte: 0x01 gives ONLINE_PIN_AUTH, 0x02
							// OFFLINE_PIN_AUTH and 0x05 CREDENTIAL_AUTH; any other value or a
							// missing tag stops with error 19.
							bertlv = tlv.get("FF6C");
							if (bertlv != null && bertlv.getValueBytes() != null
									&& bertlv.getValueBytes().length == 1) {
								bData = bertlv.getValueBytes()[0];
								if (bData == 0x01) {
									authentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
								} else if (bData == 0x02) {
									authentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
								} else if (bData == 0x05) {
									authentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
								} else {
									notifyError(19);
									return;
								}
							} else {
								notifyError(19);
								return;
							}
							// pan and sn stay null until their tags are decoded; sn is used only
							// when 5F34 is present.
							String pan = null;
							String sn = null;
							bertlv = tlv.get("FF03");
							BERTLV sntlv = tlv.get("5F34");
							BERTLV track2Tlv = tlv.get("57");
							BERTLV validTime = tlv.get("5F24");
							// The track 2 value is copied into a new array of the same length
							// before being turned into hex.
							if (track2Tlv != null
									&& track2Tlv.getValueBytes() != null) {
								byte[] track2Bytes = new byte[track2Tlv.getValueBytes().length];
								System.arraycopy(track2Tlv.getValueBytes(),
										0, track2Bytes, 0,
										track2Tlv.getValueBytes().length);
								result.setTrack2(ByteUtils.byte2hex(track2Bytes));
							}
							// Without tag 5F34 the PAN sequence number defaults to the string 000;
							// with it, the value bytes are read as ASCII.
							if (sntlv == null) {
								result.setPanSN("000");
							} else {
								try {
									sn = new String(sntlv.getValueBytes(),
											"US-ASCII");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									notifyError(19);
								}
								result.setPanSN(sn);
							}
							// The validity value is stored as hex when present; a failure
							// converting it is only printed and does not stop the result.
							if (validTime != null) {
								try {
									result.setValidData(ByteUtils.byte2hex(validTime.getValueBytes()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// FF03 is required: without it error 19 is sent and no result is
							// delivered, even though track 2, sequence number and validity were
							// already set on the discarded object.
							if (bertlv == null) {
								// 无卡号
								notifyError(19);
								return;
							}
							try {
								pan = new String(bertlv.getValueBytes(), "US-ASCII");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								notifyError(19);
							}
							result.setAuthentication(authentication);
							result.setPan(pan);
							emvProcessListener.onEMVProcessSucc(result);
						} else {
							notifyError(19);
						}
					} else if (bData == (byte) 0xFE) {
						// 需要降级
						result.setAuthentication(MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK);// 表示降级
						// For fallback only the authentication field is set; PAN and the other
						// fields stay unset.
						emvProcessListener.onEMVProcessSucc(result);
					} else if (bData == (byte) 0xFF) {
						// 交易结束,不进行电子现金交易或磁条卡交易
						notifyError(20);
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 继续EMV交易
		else if (mCommandId == CMD_EMV_CONTINUE_TRADE) {
			if (emvContinueTradeListener != null) {
				MPosEMVContinueTradeResult result = new MPosEMVContinueTradeResult();
				// The null payload is rejected first, so parseTLV is never given null here.
				if (response.getData() == null) {
					notifyError(19);
					return;
				}
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				// FF71 must be one byte: 0x00 gives APPROVE and 0x02 ONLINE_REQUEST, both needing
				// FF56; 0x01 gives DENIAL without DOL; 0xFF gives error 20, and 0xA0 or any other
				// value gives error 19.
				BERTLV bertlv = tlv.get("FF71");
				if (bertlv != null && bertlv.getValueBytes() != null
						&& bertlv.getValueBytes().length == 1) {
					byte bData = bertlv.getValueBytes()[0];
					if (bData == 0x00) {
						MPosEMVContinueTradeResult.EMVContinueTradeOption option = MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE;
						bertlv = tlv.get("FF56");
						if (bertlv != null && bertlv.getValueBytes() != null) {
							// The DOL is the FF56 value without its first byte, so a 4-byte value
							// yields a 3-byte dol holding bytes 1 to 3. FF56 must carry at least
							// one byte, since an empty value would ask for size -1 and throw
							// NegativeArraySizeException.
							byte[] dol = new byte[bertlv.getValueBytes().length - 1];
							System.arraycopy(bertlv.getValueBytes(), 1, dol, 0,
									bertlv.getValueBytes().length - 1);
							result.setOption(option);
							result.setDol(dol);
							emvContinueTradeListener.onEMVContinueTradeSucc(result);
						} else {
							notifyError(19);
						}
					} else if (bData == 0x01) {
						// Denial is reported without reading FF56, so the result's dol stays
						// unset.
						result.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
						emvContinueTradeListener.onEMVContinueTradeSucc(result);
					} else if (bData == 0x02) {
						MPosEMVContinueTradeResult.EMVContinueTradeOption option = MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST;
						bertlv = tlv.get("FF56");
						if (bertlv != null && bertlv.getValueBytes() != null) {
							byte[] dol = new byte[bertlv.getValueBytes().length - 1];
							System.arraycopy(bertlv.getValueBytes(), 1, dol, 0,
									bertlv.getValueBytes().length - 1);
							result.setOption(option);
							result.setDol(dol);
							emvContinueTradeListener.onEMVContinueTradeSucc(result);
						} else {
							notifyError(19);
						}
					} else if (bData == (byte) 0xA0) {
						// 协议错误
						notifyError(19);
					} else if (bData == (byte) 0xFF) {
						// 交易结束,不进行电子现金交易或磁条卡交易
						notifyError(20);
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 完成EMV交易
		else if (mCommandId == CMD_EMV_COMPLETE) {
			if (emvCompleteListener != null) {
				MPosEMVCompleteResult result = new MPosEMVCompleteResult();
				// Unlike the other EMV branches, the null check wraps the whole decode instead of
				// returning early; the outcome, error 19, is the same.
				byte[] data = response.getData();
				if (data != null) {
					Hashtable<String, BERTLV> tlv = TlvUtils
							.parseTLV(response.getData());
					// FF71 must be one byte: 0x00 gives AC_APPROVE and 0x01 AC_DENIAL, both
					// needing FF56; any other byte, 0xFF included, reports IC_TRADE_FAILED as a
					// success with no DOL.
					BERTLV bertlv = tlv.get("FF71");
					if (bertlv != null && bertlv.getValueBytes() != null
							&& bertlv.getValueBytes().length == 1) {
						byte bData = bertlv.getValueBytes()[0];
						if (bData == 0x00) {
							MPosEMVCompleteResult.AC _ac = MPosEMVCompleteResult.AC.AC_APPROVE;
							bertlv = tlv.get("FF56");
							if (bertlv != null && bertlv.getValueBytes() != null) {
								// As in continue trade, the first FF56 byte is dropped, so FF56
								// must not be empty.
								byte[] dol = new byte[bertlv.getValueBytes().length - 1];
								System.arraycopy(bertlv.getValueBytes(), 1, dol,
										0, bertlv.getValueBytes().length - 1);
								result.setAc(_ac);
								result.setResponDOL(dol);
								emvCompleteListener.onEMVCompleteSucc(result);
							} else {
								notifyError(19);
							}
						} else if (bData == 0x01) {
							MPosEMVCompleteResult.AC _ac = MPosEMVCompleteResult.AC.AC_DENIAL;
							bertlv = tlv.get("FF56");
							if (bertlv != null && bertlv.getValueBytes() != null) {
								byte[] dol = new byte[bertlv.getValueBytes().length - 1];
								System.arraycopy(bertlv.getValueBytes(), 1, dol,
										0, bertlv.getValueBytes().length - 1);
								result.setAc(_ac);
								result.setResponDOL(dol);
								emvCompleteListener.onEMVCompleteSucc(result);
							} else {
								notifyError(19);
							}
						} else {
							result.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
							emvCompleteListener.onEMVCompleteSucc(result);
						}
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 终止交易
		else if (mCommandId == CMD_EMV_STOP) {
			if (emvStopListener != null) {
				emvStopListener.onEMVStopSucc();
			}
		}

		// !!!!!!!!!!!!!!!!!!!! 密钥输入相关
		// 加载磁道密钥
		else if (mCommandId == CMD_LOAD_TRACK_KEY) {
			if (loadTrackKeyListener != null) {
				loadTrackKeyListener.onLoadTrackKeySucc();
			}
		}
		// 加载PIN密钥
		else if (mCommandId == CMD_LOAD_PIN_KEY) {
			if (loadPinKeyListener != null) {
				loadPinKeyListener.onLoadPinKeySucc();
			}
		}
		// 加载MAC密钥
		else if (mCommandId == CMD_LOAD_MAC_KEY) {
			if (loadMacKeyListener != null) {
				loadMacKeyListener.onLoadMacKeySucc();
			}
		}
		// 加载密钥13
		else if (mCommandId == CMD_LOAD_KEY13) {
			if (loadKey13Listener != null) {
				loadKey13Listener.onLoadKey13Succ();
			}
		}
		// 加载session data
		else if (mCommandId == CMD_LOAD_SESSION_DATA) {
			if (loadSessionDataListener != null) {
				loadSessionDataListener.onLoadSessionDataSucc();
			}
		}

		// 加载useSession密钥
		else if (mCommandId == CMD_LOAD_SESSION_KEY) {
			if (loadSessionKeyListener != null) {
				loadSessionKeyListener.onLoadSessionKeySucc();
			}
		}
		// 计算Mac
		else if (mCommandId == CMD_CALC_MAC) {
			if (calcMacListener != null) {
				// A null payload, or a parsed reply without FF0E, is error 19; a present FF0E of
				// any length, even empty, is returned as it is.
				if (response.getData() != null) {
					Hashtable<String, BERTLV> tlv = TlvUtils
							.parseTLV(response.getData());
					BERTLV bertlv = tlv.get("FF0E");
					if (bertlv != null) {
						calcMacListener.onCalcMacSucc(bertlv.getValueBytes());
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// Pin加密
		else if (mCommandId == CMD_INPUT_PIN) {
			if (inputPinListener != null) {
				if (response.getData() != null) {
					Hashtable<String, BERTLV> tlv = TlvUtils
							.parseTLV(response.getData());
					BERTLV bertlv = tlv.get("FF07");
					if (bertlv != null) {
						inputPinListener.onInputPinSucc(bertlv.getValueBytes());
					} else {
						notifyError(19);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 获取加密磁道数据
		else if (mCommandId == CMD_GET_TRACK_DATA_CIPHER) {
			// The track and PAN parsers below check their own listener and report absent tags
			// through notifyError.
			parseTrackDataCipher(response.getData());
		}
		// 获取明文磁道数据
		else if (mCommandId == CMD_GET_TRACK_DATA_PLAIN) {
			parseTrackDataPlain(response.getData());
		}
		// 根据磁道明文信息获取密文
		else if (mCommandId == CMD_GET_TRACK_CIPHER_BY_PLAIN) {
			parseTrackCipherByPlain(response.getData());
		} else if (mCommandId == CMD_GET_PAN_CIPHER) {
			parsePANCipher(response.getData());
		} else if (mCommandId == CMD_GET_PAN) {
			parsePAN(response.getData());
		} else if (mCommandId == CMD_GET_TRACK_DATA_PLAIN) {
			parseTrackDataPlain(response.getData());
		} else if (mCommandId == CMD_GET_ENCRYPT_DATA) {
			if (encryptDataListener != null) {
				byte[] content = response.getData();
				if (content != null) {
					encryptDataListener.onGetEncryptDataSucc(content);
				} else {
					notifyError(19);
				}
			}
		}
		// 获取主密钥信息查询
		else if (mCommandId == CMD_QUERY_KEY_INFO) {
			if (keyInfoListener != null) {
				// An empty or null payload is error 19; otherwise only the first byte is read and
				// the rest is ignored.
				if (response.getData() != null && response.getData().length > 0) {
					byte keyIndex = response.getData()[0];
					// The cast makes 0xFF compare as the byte -1. Any other first byte means an
					// existing key whose index is passed on boxed, while 0xFF reports NO_MASTERKEY
					// with a null index.
					if ((byte) 0xFF != keyIndex) {
						// 已存在主密钥
						keyInfoListener.onQuerryKeyInfoSucc(BasicReaderListeners.QuerryMasterKeyResult.HAS_MATERKEY, keyIndex);
					} else {
						// 无主密钥
						keyInfoListener.onQuerryKeyInfoSucc(BasicReaderListeners.QuerryMasterKeyResult.NO_MASTERKEY, null);
					}
				} else {
					notifyError(19);
				}
			}
		}
		// 终端认证数据
		else if (mCommandId == CMD_ACQUIRE_TERMINAL_AUTHEN_DATA) {
			if (terminalAuthenDataListener != null) {
				terminalAuthenDataListener.onAcquireTerminalAuthenDataSucc(response.getData());
			}
		}
		// 服务器数据传给终端
		else if (mCommandId == CMD_DISPATCH_SERVER_AUTHEN_DATA) {
			if (serverAuthenDataListener != null) {
				serverAuthenDataListener.onDispatchServerAuthenDataSucc();
			}
		}
		// 获取密钥载入请求数据
		else if (mCommandId == CMD_ACQUIRE_KEY_LOAD_REQUEST_DATA) {
			if (keyLoadRequestDataListener != null) {
				keyLoadRequestDataListener.onAcquireKeyLoadRequestDataSucc(response.getData());
			}
		}
		// 更新主密钥
		else if (mCommandId == CMD_UPDATE_MASTER_KEY) {
			if (masterKeyUpdateListener != null) {
				masterKeyUpdateListener.onUpdateMasterKeySucc();
			}
		} else if (mCommandId == CMD_LOAD_MASTER_KEY) {
			// If the payload is null no callback of either kind is made, even when a listener is
			// set; only a parsed reply without FF75 gives error 19.
			if (loadMasterKeyListener != null && response.getData() != null) {
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				BERTLV bertlv = tlv.get("FF75");
				if (bertlv != null) {
					loadMasterKeyListener.onLoadMasterKeySucc(bertlv.getValueBytes());
				} else {
					notifyError(19);
				}
			}
		} else if (mCommandId == CMD_FIRMWARE_UPDATE_MODE) {
			if (enterFirmwareUpdateModeListener != null) {
				enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
			}
			// PF相关接口返回
		} else if (mCommandId == CMD_PF_CREATE) {
			if (pfCreateListener != null) {
				pfCreateListener.onPFCreateSucc();
			}
		} else if (mCommandId == CMD_PF_WRITE) {
			if (pfWriteListener != null) {
				pfWriteListener.onPFWriteSucc();
			}
		} else if (mCommandId == CMD_PF_UPDATE) {
			if (pfUpdateListener != null) {
				pfUpdateListener.onPFUpdateSucc();
			}
		} else if (mCommandId == CMD_PF_READ_REC) {
			// A reply whose TLV table is empty produces no callback at all, and so does a null
			// payload; only a non-empty table without DF22 gives error 19.
			if (pfReadRecListener != null && response.getData() != null) {
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				if (!tlv.isEmpty()) {
					BERTLV bertlv = tlv.get("DF22");
					if (bertlv != null) {
						pfReadRecListener.onPFReadRecSucc(bertlv.getValueBytes());
					} else {
						notifyError(19);
					}
				}
			}
		} else if (mCommandId == CMD_PF_READ_REC_COUNT) {
			// Same rules as record reading, with DF24 holding the count bytes.
			if (pfReadRecCountListener != null && response.getData() != null) {
				Hashtable<String, BERTLV> tlv = TlvUtils.parseTLV(response.getData());
				if (!tlv.isEmpty()) {
					BERTLV bertlv = tlv.get("DF24");
					if (bertlv != null) {
						pfReadRecCountListener.onPFReadRecCountSucc(bertlv.getValueBytes());
					} else {
						notifyError(19);
					}
				}
			}
		}
	}

	/**
	 * Entry point for a received frame: fewer than 2 bytes, or a frame that parseResponse rejects
	 * with null, gives error 19 before any command-specific handling.
	 */
	@Override
	protected void onReceive2(byte[] data, long mCommandId) {
		// 如果 data应答包不完整
		if (data.length < 2) {
			notifyError(19);
			return;
		}
		BasicResponsePacket response = commandBuilder.parseResponse(data);
		if (response == null) {
			notifyError(19);
			return;
		}
		// mCommandId is passed on unchanged, so success routing follows it rather than tag.
		dispatchResponse(response, mCommandId);
	}

	/**
	 * Routes an error to the listener of the command named by tag, with the message looked up once
	 * through MPosResultCode.getDescription. A command id with no branch here gets no error
	 * callback.
	 */
	private void notifyError(int errorCode) {
		Log.e(TAG2, "error mCommandId=" + tag);
		String msg = MPosResultCode.getDescription(errorCode);
		if (tag == CMD_RESET_DEVICE) {
			if (resetDeviceListener != null) {
				resetDeviceListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_CAPABILITY) {
			if (deviceCapabilityListener != null) {
				deviceCapabilityListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_DATE_TIME) {
			if (dateTimeListener != null) {
				dateTimeListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SET_DATE_TIME) {
			if (setDateTimeListener != null) {
				setDateTimeListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_DEVICE_INFO) {
			if (deviceInfoListener != null) {
				deviceInfoListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SET_TERMINAL_INFO) {
			if (setTerminalInfoListener != null) {
				setTerminalInfoListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_TEST_COMMUNICATION_LINK) {
			if (communicationLinkListener != null) {
				communicationLinkListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CHECK_IC_CARD_ON) {
			// Card presence is reported as false instead of an error, so errorCode and msg are
			// dropped for this command.
			if (icCardOnListener != null) {
				icCardOnListener.onCheckICCardOnSucc(false);
			}
		} else if (tag == CMD_WAIT_CARD) {
			if (waitingCardListener != null) {
				waitingCardListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_WAIT_CARD_UNPLUG) {
			if (waitingCardUnplugListener != null) {
				waitingCardUnplugListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_POWER_UP_IC_CARD) {
			if (powerUpIcCardListener != null) {
				powerUpIcCardListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_POWER_DOWN_IC_CARD) {
			if (powerDownIcCardListener != null) {
				powerDownIcCardListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SEND_APDU) {
			if (sendApduListener != null) {
				sendApduListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CLEAR_SCREEN_AND_BACKLIGHT_OFF) {
			if (clearScreenAndBacklightOffListener != null) {
				clearScreenAndBacklightOffListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SET_BACKLIGHT_LEVEL) {
			if (backLightLevelListener != null) {
				backLightLevelListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_BACKLIGHT_OFF) {
			if (backLightOffListener != null) {
				backLightOffListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_BACKLIGHT_ON) {
			if (backLightOnListener != null) {
				backLightOnListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CLEAR_SCREEN) {
			if (clearScreenListener != null) {
				clearScreenListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_DISPLAY_LINES) {
			if (displayLinesListener != null) {
				displayLinesListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_DISPLAY_LINES_ALT) {
			if (displayLinesListener != null) {
				displayLinesListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_BEEP) {
			if (beepListener != null) {
				beepListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LIGHT_ON) {
			if (lightOnListener != null) {
				lightOnListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LIGHT_OFF) {
			if (lightOffListener != null) {
				lightOffListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_DEVICE_ELECTRICITY) {
			if (deviceElectricityListener != null) {
				deviceElectricityListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PRINT) {
			/**
			 * 打印
			 */
		} else if (tag == CMD_PRINT_RESERVED_1) {
			/**
			 * 预留
			 */
		} else if (tag == CMD_PRINT_RESERVED_2) {
			/**
			 * 预留
			 */
		} else if (tag == CMD_PRINT_ALT) {
			/**
			 * 打印
			 */
			if (printListener != null) {
				printListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PRINT_RESERVED_3) {
			/**
			 * 预留
			 */
		}
		// 加载X509证书到设备
		else if (tag == CMD_LOAD_X509_CRT) {
			if (loadX509CrtListener != null) {
				loadX509CrtListener.onError(errorCode, msg);
			}
		}
		// RSA数字信封
		else if (tag == CMD_REQUEST_RSA_PIN) {
			if (rsaPinListener != null) {
				rsaPinListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！！！冲正相关
		else if (tag == CMD_WRITE_REVERSAL) {
			if (writeReversalListener != null) {
				writeReversalListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_READ_REVERSAL) {
			if (readReversalListener != null) {
				readReversalListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CLEAR_REVERSAL) {
			if (clearReversalListener != null) {
				clearReversalListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！！！AID相关
		else if (tag == CMD_ADD_AID) {
			if (addAidListener != null) {
				addAidListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CLEAR_AIDS) {
			if (clearAidsListener != null) {
				clearAidsListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_DELETE_AID) {
			if (deleteAidListener != null) {
				deleteAidListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！！！公钥相关
		else if (tag == CMD_ADD_PUB_KEY) {
			if (addPubKeyListener != null) {
				addPubKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_DELETE_PUB_KEY) {
			if (deletePubKeyListener != null) {
				deletePubKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CLEAR_PUB_KEYS) {
			if (clearPubKeysListener != null) {
				clearPubKeysListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SET_TLV) {
			if (setTlvListener != null) {
				setTlvListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！！！DOL相关
		else if (tag == CMD_CONFIG_DOL) {
			if (configDolListener != null) {
				configDolListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_DOL_DATA) {
			if (getDolDataListener != null) {
				getDolDataListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！！EMV交易相关
		else if (tag == CMD_START_EMV_TRADE) {
			if (startEmvTradeListener != null) {
				startEmvTradeListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_FINAL_SELECT) {
			if (finalSelectListener != null) {
				finalSelectListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_EMV_PROCESS) {
			if (emvProcessListener != null) {
				emvProcessListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_EMV_CONTINUE_TRADE) {
			if (emvContinueTradeListener != null) {
				emvContinueTradeListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_EMV_COMPLETE) {
			if (emvCompleteListener != null) {
				emvCompleteListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_EMV_STOP) {
			if (emvStopListener != null) {
				emvStopListener.onError(errorCode, msg);
			}
		}
		// ！！！！！！！！！！！！！！密钥输入相关
		else if (tag == CMD_LOAD_TRACK_KEY) {
			if (loadTrackKeyListener != null) {
				loadTrackKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LOAD_PIN_KEY) {
			if (loadPinKeyListener != null) {
				loadPinKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LOAD_MAC_KEY) {
			if (loadMacKeyListener != null) {
				loadMacKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LOAD_SESSION_KEY) {
			if (loadSessionKeyListener != null) {
				loadSessionKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_CALC_MAC) {
			if (calcMacListener != null) {
				calcMacListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_INPUT_PIN) {
			if (inputPinListener != null) {
				inputPinListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_TRACK_DATA_CIPHER) {
			if (trackDataCipherListener != null) {
				trackDataCipherListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_TRACK_DATA_PLAIN) {
			if (trackDataPlainListener != null) {
				trackDataPlainListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_PAN_CIPHER) {
			if (panCipherListener != null) {
				panCipherListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_PAN) {
			if (panListener != null) {
				panListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_ENCRYPT_DATA) {
			if (encryptDataListener != null) {
				encryptDataListener.onError(errorCode, msg);
			}
		}
		// 主密钥相关的错误回调
		else if (tag == CMD_QUERY_KEY_INFO) {
			if (keyInfoListener != null) {
				keyInfoListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_ACQUIRE_TERMINAL_AUTHEN_DATA) {
			if (terminalAuthenDataListener != null) {
				terminalAuthenDataListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_DISPATCH_SERVER_AUTHEN_DATA) {
			if (serverAuthenDataListener != null) {
				serverAuthenDataListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_ACQUIRE_KEY_LOAD_REQUEST_DATA) {
			if (keyLoadRequestDataListener != null) {
				keyLoadRequestDataListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_UPDATE_MASTER_KEY) {
			if (masterKeyUpdateListener != null) {
				masterKeyUpdateListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_LOAD_MASTER_KEY) {
			if (loadMasterKeyListener != null) {
				loadMasterKeyListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_FIRMWARE_UPDATE_MODE) {
			if (enterFirmwareUpdateModeListener != null) {
				enterFirmwareUpdateModeListener.onError(errorCode, msg);
			}
		} /**
		 * 密码键盘回调错误
		 */
		else if (tag == CMD_GET_KEYBOARD_DATA) {
			if (keyBoardListener != null) {
				keyBoardListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_KEYBOARD_DATA) {
			if (keyBoardListener != null) {
				keyBoardListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_GET_USER_DATA) {
			if (getUserDataListener != null) {
				getUserDataListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_SET_USER_DATA) {
			if (setUserDataListener != null) {
				setUserDataListener.onError(errorCode, msg);
			}
		} else if (tag == 0L) {
			if (openDeviceListener != null) {
				openDeviceListener.onError(16, "设备断开连接");
			}
		} 
		// 以下为PF相关接口错误返回
		else if (tag == CMD_PF_CREATE) {
			if (pfCreateListener != null) {
				pfCreateListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PF_WRITE) {
			if (pfWriteListener != null) {
				pfWriteListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PF_UPDATE) {
			if (pfUpdateListener != null) {
				pfUpdateListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PF_READ_REC) {
			if (pfReadRecListener != null) {
				pfReadRecListener.onError(errorCode, msg);
			}
		} else if (tag == CMD_PF_READ_REC_COUNT) {
			if (pfReadRecCountListener != null) {
				pfReadRecCountListener.onError(errorCode, msg);
			}
		}
	}

	/**
	 * The errorCode and msg given here are not passed on; the listener named by tag always
	 * receives 4095.
	 */
	@Override
	protected void onError2(int errorCode, String msg, long mCommandId) {
		notifyError(4095);
	}

	@Override
	protected void onProgress2(byte[] msg) {

	}

	/**
	 * Only logs the send; listener callbacks come from onReceive2, onError2 and onTimeout2.
	 */
	@Override
	protected void onSendOk() {
		Log.d(TAG2, "Send ok");
	}

	/**
	 * Timeouts are reported as error 3 to the listener named by tag.
	 */
	@Override
	protected void onTimeout2() {
		notifyError(3);
	}

	/**
	 * 解析获取设备功能数据
	 * 
	 * @param data
	 *            设备返回数据
	 */
	private void parseCapability(byte[] data) {
		// Runs only when a listener is set. The FF2F value bytes become an MPosCapability, and a
		// reply without FF2F gives error 19.
		if (deviceCapabilityListener != null) {
			Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
			BERTLV bertlv = tlvs.get("FF2F".toUpperCase());
			if(bertlv == null){
				notifyError(19);
				return;
			}
			MPosCapability mPosCapability = new MPosCapability(bertlv.getValueBytes());
			deviceCapabilityListener.onGetDeviceCapabilitySucc(mPosCapability);
		}
	}

	/**
	 * Returns the FF5E value bytes unchanged; without that tag error 19 is sent.
	 */
	private void parseReadReversal(byte[] data) {
		if (readReversalListener != null) {
			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv = mapData.get("FF5E".toUpperCase());
			if(bertlv == null){
				notifyError(19);
				return;
			}
			readReversalListener.onReadReversalSucc(bertlv.getValueBytes());
		}
	}

	/**
	 * Every tag is optional: each of the nine text tags present is read as ASCII into its field,
	 * while FF69 and FF6A are kept as raw bytes. A reply with none of them still returns a
	 * non-null object with every field unset.
	 */
	private MPosDeviceInfo parseDeviceInfo(byte[] data) {
		MPosDeviceInfo mDeviceInfo = new MPosDeviceInfo();
		Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
		BERTLV bertlv;
		bertlv = mapData.get("FF21".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.deviceSN = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF22".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.pinpadSN = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF26".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.userSoftVer = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF27".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.ctrlSoftVer = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF28".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.bootSoftVer = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF2A".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.filesysSoftVer = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF76".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.clientSN = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF29".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.hardwareVer = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		bertlv = mapData.get("FF1E".toUpperCase());
		if (bertlv != null) {
			try {
				mDeviceInfo.hardwareSN = new String(bertlv.getValueBytes(),
						"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// These two version fields are kept as raw value bytes, not decoded into text.
		bertlv = mapData.get("FF69");
		if (bertlv != null) {
			mDeviceInfo.emvParamVersion = bertlv.getValueBytes();
		}
		bertlv = mapData.get("FF6A");
		if (bertlv != null) {
			mDeviceInfo.publicKeyVersion = bertlv.getValueBytes();
		}
		return mDeviceInfo;
	}

	private BasicReaderListeners.CardType parseCardType(byte[] data) {

		if (data != null) {
			int leng = data.length;
		}
		byte b = data[0];

		BasicReaderListeners.CardType cardTypeType = null;

		if (b == 0x00) {
			cardTypeType = BasicReaderListeners.CardType.IC_CARD;

		} else if (b == (byte) 0xFF) {
			cardTypeType = BasicReaderListeners.CardType.MAGNETIC_CARD;
		}

		return cardTypeType;
	}

	private BasicReaderListeners.DeviceElectricity parseElectricity(byte[] data) {
		if (data != null)
			if (data.length < 1) {

			}
		byte b = data[0];
		if (b == 0x00) {
			return BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
		}

		b = data[1];
		if (b == 0x01) {
			return BasicReaderListeners.DeviceElectricity.NEED_CHARGE;

		}

		b = data[2];
		if (b == 0x02) {
			return BasicReaderListeners.DeviceElectricity.LOW_BATTERY;

		}

		b = data[3];
		if (b == 0x03) {
			return BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;

		}

		b = data[4];
		if (b == 0x04) {
			return BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;

		}

		b = data[5];
		if (b == 0x05) {
			return BasicReaderListeners.DeviceElectricity.FULL_BATTERY;

		}

		return null;
	}

	/**
	 * All three tags FF0B, FF0C and FF0D must be present, even if empty, and are decoded as ASCII;
	 * the first absent one stops with error 19 and no partial result.
	 */
	private void parseTrackDataPlain(byte[] data) {
		if (trackDataPlainListener != null) {

			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv;

			try {

				// Tags are checked in the order FF0B, FF0C, FF0D, so when several are absent only
				// one error is reported.
				bertlv = mapData.get("FF0B".toUpperCase());
				if (bertlv == null) {
					notifyError(19);
					return;
				}
				String track1 = new String(bertlv.getValueBytes(), "US-ASCII");

				bertlv = mapData.get("FF0C".toUpperCase());
				if (bertlv == null) {
					notifyError(19);
					return;
				}
				String track2 = new String(bertlv.getValueBytes(), "US-ASCII");

				bertlv = mapData.get("FF0D".toUpperCase());
				if (bertlv == null) {
					notifyError(19);
					return;
				}
				String track3 = new String(bertlv.getValueBytes(), "US-ASCII");

				trackDataPlainListener.onGetTrackDataPlainSucc(track1, track2,
						track3);

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				notifyError(19);
				return;
			}
		}
	}

	/**
	 * Each of FF23, FF24 and FF25 is optional and becomes a hex string, but at least one must be
	 * present or error 19 follows; tag 5F24, when present, becomes the fourth argument, pan.
	 */
	private void parseTrackDataCipher(byte[] data) {
		if (trackDataCipherListener != null) {

			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv;

			String track1 = null, track2 = null, track3 = null, pan = null;

			try {

				bertlv = mapData.get("FF23".toUpperCase());
				if (bertlv != null) {
					track1 = StringUtil.bytesToHexString(bertlv.getValueBytes(),
							bertlv.getValueBytes().length);
				}

				bertlv = mapData.get("FF24".toUpperCase());
				if (bertlv != null) {
					track2 = StringUtil.bytesToHexString(bertlv.getValueBytes(),
							bertlv.getValueBytes().length);
				}

				bertlv = mapData.get("FF25".toUpperCase());
				if (bertlv != null) {
					track3 = StringUtil.bytesToHexString(bertlv.getValueBytes(),
							bertlv.getValueBytes().length);
				}

				bertlv = mapData.get("5F24".toUpperCase());
				if (bertlv != null) {
					pan = StringUtil.bytesToHexString(bertlv.getValueBytes(),
							bertlv.getValueBytes().length);
				}
				// The 5F24 value does not count here, so a reply holding only 5F24 still fails.
				if (track1 == null && track2 == null && track3 == null) {
					notifyError(19);
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				notifyError(19);
				return;
			}

			trackDataCipherListener.onGetTrackDataCipherSucc(track1,
					track2, track3, pan);

		}
	}

	/**
	 * FF24 is required and returned as one hex string through onGetTrackCipherByPlainListener.
	 */
	private void parseTrackCipherByPlain(byte[] data) {
		if (trackCipherByPlainListener != null) {

			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv;

			String track2 = null;

			try {

				// The null test comes after the decode step, so an absent FF24 skips the hex
				// conversion and then reports error 19.
				bertlv = mapData.get("FF24".toUpperCase());
				if (bertlv != null) {
					track2 = StringUtil.bytesToHexString(bertlv.getValueBytes(),
							bertlv.getValueBytes().length);
				}

				if (bertlv == null) {
					notifyError(19);
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				notifyError(19);
				return;
			}

			trackCipherByPlainListener.onGetTrackCipherByPlainListener(track2);

		}
	}

	/**
	 * FF0F is required; its value is returned as a hex string, with error 19 when it is absent.
	 */
	private void parsePANCipher(byte[] data) {
		if (panCipherListener != null) {

			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv;

			bertlv = mapData.get("FF0F".toUpperCase());
			if (bertlv == null) {
				notifyError(19);
				return;
			}

			panCipherListener.onGetPANCipherSucc(StringUtil.bytesToHexString(bertlv.getValueBytes(),
					bertlv.getValueBytes().length));

		}
	}

	/**
	 * FF03 is required and decoded as ASCII before being passed to onGetPANSucc.
	 */
	private void parsePAN(byte[] data) {
		if (panListener != null) {

			Hashtable<String, BERTLV> mapData = TlvUtils.parseTLV(data);
			BERTLV bertlv;

			try {
				bertlv = mapData.get("FF03".toUpperCase());
				if (bertlv == null) {
					notifyError(19);
					return;
				}

				String pan = new String(bertlv.getValueBytes(), "US-ASCII");

				panListener.onGetPANSucc(pan);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

				notifyError(19);
				return;

			}

		}
	}

}
