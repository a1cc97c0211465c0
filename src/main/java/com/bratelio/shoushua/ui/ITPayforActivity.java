/*
 * Collects a card swipe from an audio-jack reader and a six-digit PIN for the amount carried in
 * the request extra, then passes the completed request on to the signature screen. onCreate
 * registers a headset-plug receiver, finds the views, shows a swipe prompt dialog, reads the
 * request and starts the reader on a background thread. The reader's listener writes the decoded
 * card fields into the shared request and fills the card field, and that text change opens the PIN
 * pad. Plugging and unplugging the jack creates or deletes the reader, and onStart and onStop pair
 * its own receiver registration. On confirm the PIN is set and the request is stored in DataStore
 * under RECEIVEMONEY_MODEL before the signature screen starts.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.CardNumUtil;
import com.bratelio.shoushua.utils.DataStore;
import com.bratelio.shoushua.view.KeyBoards;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <H2>支付确认activity</H2>
 */
public class ITPayforActivity extends Activity implements View.OnClickListener {

	public static final String TAG = ITPayforActivity.class.getSimpleName();

	/**
	 * One key serves two hand-offs: the intent extra this screen reads in initData, and the
	 * DataStore map entry it writes on confirm.
	 */
	public static final String RECEIVEMONEY_MODEL = "RECEIVE_MONEY_MODEL";

	/**
	 * Shared request built in three steps: from the intent in initData, by the decode callback
	 * with card data, and by onClick with the PIN.
	 */
	private ITReveiveMoneyRequest mReceiveMoneyRequest;
	private EditText userCardNumberEditText;
	private EditText userCardPasswordEditText;
	private KeyBoards keyBoardPop;
	private Button pay_Credit_Btn;
	private Button paySureBtn;
	private TextView amt_TextView;
	private Button backBtn;
	private InputMethodManager inputManager;

	private LinearLayout swipeLlyt;
	/**
	 * Swipe prompt dialog; onSwipeCardBtnClick assigns a new one, so only the latest dialog is
	 * reachable here.
	 */
	private Dialog alertDialog;
	private TextView swipePromotTv;
	private CSwiper cSwiperController;
	private CSwiperListener cSwiperListener;
	/**
	 * True between onStart and onStop, so the plug receiver registers a newly made reader's
	 * receiver only while the screen is started.
	 */
	private boolean isStarted;

	private ServiceReceiver serviceReceiver;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.it_pay_for);
		mContext = ITPayforActivity.this;
		/**
		 * 注册音频插拔广播
		 */
		registerServiceReceiver();
		/**
		 * 查找界面组件
		 */
		initView();
		/**
		 * 初始化数据
		 */
		initData();
		/**
		 * 设置组件监听器
		 */
		setOnClickListener();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Runs last because the listener writes to swipePromotTv and mReceiveMoneyRequest, which
		// initView and initData must set first.
		init();
	}

	@SuppressWarnings("serial")
	private void initData() {
		// With no extra the request stays null and the amount text keeps its layout value.
		mReceiveMoneyRequest = (ITReveiveMoneyRequest) getIntent().getSerializableExtra(ITPayforActivity.RECEIVEMONEY_MODEL);
		if (mReceiveMoneyRequest != null && !TextUtils.isEmpty(mReceiveMoneyRequest.getTransAmt())) {
			amt_TextView.setText("￥ " + mReceiveMoneyRequest.getTransAmt());
		}

	}

	private void init() {
		cSwiperListener = new CSwiperListener();

		/**
		 * initialize voiceController
		 */
		cSwiperController = CSwiper.GetInstance(ITPayforActivity.this, cSwiperListener);

		startSwiper();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStarted = true;
		// The reader can be null here, because the plug receiver deletes it while the jack is
		// unplugged.
		if (cSwiperController != null) {
			cSwiperController.registerServiceReceiver();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStarted = false;
		if (cSwiperController != null) {
			cSwiperController.unregisterServiceReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		if (cSwiperController != null) {
			cSwiperController.deleteCSwiper();
			cSwiperController = null;
		}

		// Pairs with registerServiceReceiver in onCreate; the null reset there makes a repeated
		// call do nothing.
		unregisterServiceReceiver();

		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && alertDialog.isShowing())
			alertDialog.dismiss();

		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("rawtypes")
	public void hideSoftInputMethod(EditText ed) {
		// Stops the system keyboard from showing, so only the custom pad enters the PIN. On API 16
		// and up the call is setShowSoftInputOnFocus(false); on 14 and 15 it is
		// setSoftInputShownOnFocus, made by reflection. Below 14, or when the method is not found,
		// the field falls back to TYPE_NULL. The other reflection failures are only logged.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		int currentVersion = android.os.Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}

		if (methodName == null) {
			ed.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				ed.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		userCardNumberEditText = (EditText) findViewById(R.id.bank_card_edtv);
		userCardPasswordEditText = (EditText) findViewById(R.id.bank_pwd_edtv);
		// Done here because the field must block the system keyboard before any tap can reach it.
		hideSoftInputMethod(userCardPasswordEditText);

		pay_Credit_Btn = (Button) findViewById(R.id.pay_credit_btn);
		paySureBtn = (Button) findViewById(R.id.pay_sure_btn);
		amt_TextView = (TextView) findViewById(R.id.amt_tv);

		/*
		 * 定义自定义的Dialog
		 */
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View swipeBankCardBtnView = mLayoutInflater.inflate(R.layout.dialog_swipe, null);
		swipeLlyt = (LinearLayout) swipeBankCardBtnView.findViewById(R.id.swipe_llyt);
		// The swipe layout starts hidden; only the prompt text is used by the listener callbacks.
		swipeLlyt.setVisibility(View.GONE);
		alertDialog = new Dialog(this, R.style.swipe_dialog_screen);
		alertDialog.setContentView(swipeBankCardBtnView);
		swipePromotTv = (TextView) swipeBankCardBtnView.findViewById(R.id.swipe_promot_tv);
		// 点击外部不可取消
		alertDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown at once so that the reader status messages from init appear while
		// the reader starts.
		alertDialog.show();

	}

	private void setOnClickListener() {
		backBtn.setOnClickListener(this);
		pay_Credit_Btn.setOnClickListener(this);
		paySureBtn.setOnClickListener(this);
		userCardPasswordEditText.setOnClickListener(this);
		userCardNumberEditText.addTextChangedListener(tw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_credit_btn:
			onSwipeCardBtnClick();
			break;

		case R.id.bank_pwd_edtv:
			if ((keyBoardPop != null) && (keyBoardPop.isShowing() == true)) {
				keyBoardPop.dismiss();
				keyBoardPop = null;
			}
			// Any pad still showing is dismissed first, so a tap never leaves two pads on screen.
			keyBoardPop = new KeyBoards(userCardPasswordEditText, ITPayforActivity.this, userCardPasswordEditText, 2);
			keyBoardPop.show();
			break;

		/*
		 * 确认刷卡支付
		 */
		case R.id.pay_sure_btn:
			if (checkData() == true) {
				Log.d(TAG, "pay_sure_btn click()");
				// Disabling the button stops a second tap from starting the signature screen twice
				// before finish takes effect.
				paySureBtn.setEnabled(false);
				mReceiveMoneyRequest.setPin(userCardPasswordEditText.getText().toString());
				// The request goes to the next screen through the DataStore map, not as an intent
				// extra, and it now carries the PIN.
				DataStore.getMap().put(RECEIVEMONEY_MODEL, mReceiveMoneyRequest);
				Intent intentSignature = new Intent(ITPayforActivity.this, ITMakeSignatureActivity.class);
				startActivity(intentSignature);
				// Finishing means Back from the signature screen does not return to this one.
				finish();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean checkData() {
		// Reports the first problem it finds. With an empty card field it shows "swipe first",
		// even if the PIN is empty too. A PIN of "12345" has length 5, so it shows "incomplete"
		// and returns false. A non-empty PIN that is longer than six matches no branch, so it
		// returns false and shows no toast.
		String cardNum = userCardNumberEditText.getText().toString();
		String pin = userCardPasswordEditText.getText().toString();
		boolean isOK = false;
		if (!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(pin) && pin.length() == 6) {
			isOK = true;
		} else if (TextUtils.isEmpty(cardNum)) {
			Toast.makeText(mContext, "请先刷卡！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pin)) {
			Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_SHORT).show();
		} else if (pin.length() < 6) {
			Toast.makeText(mContext, "密码不完整！", Toast.LENGTH_SHORT).show();
		}
		return isOK;
	}

	/**
	 * 刷卡支付
	 */
	private void onSwipeCardBtnClick() {
		/*
		 * 定义自定义的Dialog
		 */
		LayoutInflater mLayoutInflater = LayoutInflater.from(ITPayforActivity.this);
		// Each tap builds a fresh dialog and then starts the reader again, so the prompt follows
		// the new swipe attempt.
		View swipeBankCardBtnView = mLayoutInflater.inflate(R.layout.dialog_swipe, null);
		swipeLlyt = (LinearLayout) swipeBankCardBtnView.findViewById(R.id.swipe_llyt);
		swipeLlyt.setVisibility(View.GONE);
		alertDialog = new Dialog(ITPayforActivity.this, R.style.swipe_dialog_screen);
		alertDialog.setContentView(swipeBankCardBtnView);
		swipePromotTv = (TextView) swipeBankCardBtnView.findViewById(R.id.swipe_promot_tv);
		// 点击外部不可取消
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		startSwiper();
	}

	class CSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onDecodeCompleted(final String formatID, final String ksn, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber, final String maskedPAN, String pan, String expiryDate, String cardHolderName, String mac,
				int cardType, byte[] cardSeriNo, byte[] ic55Data) {
			// Fires when a swipe decodes: the card data is copied into the shared request, and the
			// dialog closes.
			swipePromotTv.setText("刷卡成功！");

			// The masked PAN becomes the account number, and the KSN is stored both as terminal id
			// and as ksn.
			mReceiveMoneyRequest.setAccountNumber(maskedPAN);
			mReceiveMoneyRequest.setTerminalId(ksn);
			mReceiveMoneyRequest.setEncTracks(encTracks);
			mReceiveMoneyRequest.setKsn(ksn);
			mReceiveMoneyRequest.setRandomNumber(randomNumber);
			mReceiveMoneyRequest.setExpiryDate(expiryDate);

			// The card field is updated through runOnUiThread. Setting its text fires the
			// TextWatcher tw, which opens the PIN pad.
			ITPayforActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(maskedPAN)) {
						userCardNumberEditText.setText(CardNumUtil.disposeCardNumber(maskedPAN));
					}
				}
			});

			// The dialog closes only after a successful decode; the error callbacks below only
			// change the prompt text.
			if ((alertDialog != null) && alertDialog.isShowing())
				alertDialog.dismiss();

		}

		@Override
		public void onDecodeError(DecodeResult arg0) {
			swipePromotTv.setText("解码错误，请重刷卡!");
		}

		@Override
		public void onDecodingStart() {
		}

		@Override
		public void onDevicePlugged() {
			swipePromotTv.setText("刷卡器已插入！");
		}

		@Override
		public void onDeviceUnplugged() {
			swipePromotTv.setText("刷卡器已拔出!");
		}

		@Override
		public void onError(int arg0, String arg1) {
			swipePromotTv.setText("音频接口异常!请重试！");
		}

		@Override
		public void onInterrupted() {
			swipePromotTv.setText("操作中断!请重试！");
		}

		@Override
		public void onNoDeviceDetected() {
			swipePromotTv.setText("未检测到刷卡设备!");
		}

		@Override
		public void onTimeout() {
			swipePromotTv.setText("操作超时!");
		}

		@Override
		public void onWaitingForCardSwipe() {
			swipePromotTv.setText("现在请刷卡!");
		}

		@Override
		public void onWaitingForDevice() {
			swipePromotTv.setText("查找设备中!");
		}

		@Override
		public void EmvOperationWaitiing() {
		}

		@Override
		public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
		}

	}

	/**
	 * 启动音频刷卡
	 */
	private void startSwiper() {
		// Every call starts a new thread, because startCSwiper is run off the UI thread.
		new StartCSwiperThread().start();
	}

	/**
	 * 启动音频刷卡
	 */
	class StartCSwiperThread extends Thread {
		@Override
		public void run() {
			try {
				/**
				 * start swiper
				 */
				Log.d(TAG, "cSwiperController.startCSwiper");
				// Any exception here is only logged, so the dialog keeps whatever prompt it last
				// showed.
				cSwiperController.startCSwiper(0, "123".getBytes(), null, 30);
			} catch (Exception e) {
				Log.d(TAG, "cSwiperController.startCSwiper error=====" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取ksn线程
	 */
	class GetKsnThread extends Thread {
		@Override
		public void run() {
			String ksn = "";
			try {
				ksn = cSwiperController.getKSN();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Toast.makeText(mContext, "ksn =====" + ksn, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册音频插拔广播
	 */
	public void registerServiceReceiver() {
		// ServiceReceiver
		if (serviceReceiver == null) {
			// The null check makes repeated calls no-ops, so onCreate registers one receiver at
			// most.
			serviceReceiver = new ServiceReceiver();
			final IntentFilter intentFilter = new IntentFilter();
			// Only headset plug events are received; the audio reader uses the same jack.
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(serviceReceiver, intentFilter);
			Log.d(TAG, "register ServiceReceiver");
		}
	}

	/**
	 * 注销音频插拔广播
	 */
	public void unregisterServiceReceiver() {

		if (serviceReceiver != null) {
			// Clearing the field lets registerServiceReceiver register again later.
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			Log.d(TAG, "unregister ServiceReceiver");
		}
	}

	private class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				Bundle bundle = intent.getExtras();
				// The "state" extra is 0 when unplugged, and non-zero otherwise.
				int plugged = bundle.getInt("state");
				bundle.getInt("microphone");

				// A state of 0 means unplugged; the swiper is released and the field cleared, and
				// a new swiper is made and started when the reader is plugged in again.
				if ((plugged == 0) && (cSwiperController != null)) {
					cSwiperController.deleteCSwiper();
					cSwiperController = null;
				} else if ((plugged != 0) && (cSwiperController == null)) {
					cSwiperController = CSwiper.GetInstance(ITPayforActivity.this, cSwiperListener);
					// Matches the onStart and onStop pairing: a reader made while the screen is
					// stopped is registered later, by onStart.
					if (isStarted) {
						cSwiperController.registerServiceReceiver();
					}
					// A reader made again after replugging starts listening right away, without a
					// tap.
					startSwiper();
				}
			}

		}
	}

	TextWatcher tw = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty change replaces the pad with a new one. Only a swipe writes this
				// field, so a decoded card leads straight to PIN entry.
				String bankNOStrg = userCardNumberEditText.getText().toString();
				if (!TextUtils.isEmpty(bankNOStrg)) {
					if ((keyBoardPop != null)) {
						keyBoardPop.dismiss();
					}
					keyBoardPop = new KeyBoards(userCardPasswordEditText, ITPayforActivity.this, userCardPasswordEditText, 2);
					keyBoardPop.show();
				}
			}
		};

}
