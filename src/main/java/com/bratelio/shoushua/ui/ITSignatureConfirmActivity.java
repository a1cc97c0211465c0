/*
 * Shows the captured signature, unlocks the confirm button after a five-second countdown, and then
 * runs a two-step payment. Confirm shrinks the signature bitmap, Base64-encodes it and uploads it
 * on a background thread. The reply reaches `handler` as message 1; there it is split, decrypted
 * and MD5-checked. The returned signature path is written into the receive-money request, and
 * `requestCashReceive` submits that request, with its reply coming back as message 2. Both
 * requests and both replies share the key `desResStrg`, created once in `initData`. `mTimer` holds
 * first the countdown timer and then the 90-second timeout, which opens a timeout screen.
 */
package com.bratelio.shoushua.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.encryption.Des3;
import com.bratelio.shoushua.encryption.MD5;
import com.bratelio.shoushua.model.ITPicSignatureRes;
import com.bratelio.shoushua.model.ITReceiverMoneyRes;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.net.ITNetServer;
import com.bratelio.shoushua.utils.DataStore;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.ImageUtils;
import com.bratelio.shoushua.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.util.encoders.Base64;

public class ITSignatureConfirmActivity extends Activity implements View.OnClickListener {

	// 提交签名时的超时时间（单位毫秒）
	public static final int TIMEOUT_INTERVAL = 1000 * 90;

	private ImageView sign_ImageView;
	private Button back_btn, confirm_btn, reSign_btn;

	/**
	 * `mSignBitmap` is read from `DataStore` under "singnaturePic". `posImageStr` holds its
	 * uploaded Base64 form. `desResStrg` is the key that decrypts both server replies, so it must
	 * stay the same from upload until the transaction reply.
	 */
	private Bitmap mSignBitmap;
	private String posImageStr;
	private String desResStrg;

	private Context mContext;
	private ProgressDialog proDialog;

	/**
	 * Shared through `DataStore`; after a successful upload it gets the signature path and is put
	 * back under the same key before being submitted.
	 */
	private ITReveiveMoneyRequest mReceiveMoneyRequest;

	// 倒计时及超时定时器
	private Timer mTimer;
	// 定义倒计时次数
	private int countDownNum = 5;
	// 是否正在上传签名图片
	private boolean status_uploading = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before `setContentView`, so this call stays ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.it_signature_confirm);

		// The views must be looked up before listeners are attached and before `initData` starts
		// the countdown that updates `confirm_btn`.
		initView();
		initClick();
		initData();
	}

	private void initClick() {
		confirm_btn.setOnClickListener(this);
		reSign_btn.setOnClickListener(this);
		// Stays disabled until the countdown handler sees `countDownNum` reach zero.
		confirm_btn.setEnabled(false);
	}

	private void initView() {
		sign_ImageView = (ImageView) findViewById(R.id.sign_confirm_iv);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.INVISIBLE);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		reSign_btn = (Button) findViewById(R.id.reSign_btn);
	}

	private void initData() {
		mSignBitmap = (Bitmap) DataStore.getMap().get("singnaturePic");
		if (mSignBitmap != null) {
			sign_ImageView.setImageBitmap(mSignBitmap);
		}
		// The key for this screen; it is passed to both server calls and used to decrypt both
		// responses.
		desResStrg = Des3.generate32Key();
		mReceiveMoneyRequest = (ITReveiveMoneyRequest) DataStore.getMap().get("RECEIVE_MONEY_MODEL");
		
		mTimer = new Timer();
		// The first tick comes after one second, then one every second. With a start of 5, ticks
		// show 4, 3, 2 and 1; the fifth tick reaches 0, cancels the timer and enables confirm.
		mTimer.schedule(new CountDownTimerTask(), 1000, 1000); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Uploading starts only when `NetUtils` reports a usable network; otherwise a toast
			// asks the user to get online.
			if (NetUtils.checkNetStates(mContext)) {
				upload_Signature();
			} else {
				Toast.makeText(mContext, "请保持手机可以正常上网！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.reSign_btn:
			// Re-signing goes back to the drawing screen and closes this one, so a new signature
			// arrives through a fresh instance.
			Intent signIntent = new Intent(ITSignatureConfirmActivity.this,
					ITMakeSignatureActivity.class);
			startActivity(signIntent);
			ITSignatureConfirmActivity.this.finish();
			break;
		case R.id.back_btn:
			this.finish();
			break;
		}
	}

	/**
	 * 上传签名
	 */
	private void upload_Signature() {
		// Blocks the back key in `onKeyDown` until `showUploadFailed` clears it.
		status_uploading = true;
		// By the time confirm is enabled, the countdown has cancelled its own timer, so the field
		// now holds only the 90-second timeout.
		mTimer = new Timer();
		mTimer.schedule(new TimeOutTimerTask(), TIMEOUT_INTERVAL);  
		Bitmap cutBitmap = ImageUtils.smallSignImage(mSignBitmap);
		byte[] imageByte = ImageUtils.getBitmapByte(cutBitmap);
		posImageStr = new String(Base64.encode(imageByte));
		if (!TextUtils.isEmpty(posImageStr)) {
			proDialog = DialogUtils.showProDialog(ITSignatureConfirmActivity.this);
			proDialog.show();
			// The network call runs off the main thread; its raw reply goes to `handler` with
			// `what` 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String userID = AuthInfo.getCurrentAuthInfo().getMERC_ID();
					String resultInfo = ITNetServer.getSignatureInfo(
							posImageStr, userID, desResStrg);
					// 取消定时
					mTimer.cancel(); 
					Message message = new Message();
					message.obj = resultInfo;
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Second step, after a successful upload. It starts a new timeout and sends the request with
	 * the same key; the reply comes back with `what` 2.
	 */
	protected void requestCashReceive(final ITReveiveMoneyRequest receiveRequest) {
		mTimer = new Timer();
		mTimer.schedule(new TimeOutTimerTask(), TIMEOUT_INTERVAL);  
		proDialog = DialogUtils.showProDialog(ITSignatureConfirmActivity.this);
		proDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultInfo = ITNetServer.getReceiverInfo(receiveRequest, desResStrg);
				Log.i(getClass().getName() + " resultInfo", "resultInfo:  " + resultInfo);
				Message message = new Message();
				message.obj = resultInfo;
				message.what = 2;
				handler.sendMessage(message);
				// 取消定时
				mTimer.cancel(); 
			}
		}).start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While uploading, back presses are consumed so the screen cannot be left mid-payment.
			if (status_uploading) {// 正在上传签名时屏蔽返回键
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving its activity's window.
		if (proDialog != null) {
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
			proDialog = null;
		}
	}

	/**
	 * Clearing the flag re-enables the back key and lets the user press confirm again.
	 */
	private void showUploadFailed() {
		status_uploading = false;
		Toast.makeText(mContext, "签名上传失败，请重试！", Toast.LENGTH_SHORT).show();
	}

	private void showPayFailure(String errorMsg) {
		Intent intent = new Intent(mContext, ITPayFailureNomal.class);
		intent.putExtra("error_msg", errorMsg);
		mContext.startActivity(intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // 提交交易信息
				// A reply is handled only while the progress dialog is showing; a reply arriving
				// after the dialog is gone is dropped.
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					String payrealMsg = (String) msg.obj;
					Log.i(getClass().getName(), payrealMsg);
					String[] payStrArray = payrealMsg.split("\\|");
					// A reply that does not split into exactly three parts is ignored, and the
					// screen stays as it is.
					if (payStrArray.length == 3) {
						if ("1".equals(payStrArray[0])) {// 成功
							try {
								// 对成功后的信息进行解密
								String payData = Des3.decode(payStrArray[1],
										desResStrg);
								Log.i("info", "响应数据为:" + payData);
								// The MD5 sent by the server is Base64-decoded, then compared with
								// the MD5 computed here over the decrypted text.
								String md5Strg = new String(
										Base64.decode(payStrArray[2]
												.getBytes("UTF-8")));
								String resultStrg = MD5.encode(payData); // 自己做一次MD5
								Log.i("info", "md5加密后---->" + resultStrg);
								Log.i("info", "服务器返回的MD5-->" + md5Strg);
								// 校验返回数据的MD5，防止数据被篡改
								if (resultStrg.equals(md5Strg)) {
									Gson gson = new Gson();
									ITReceiverMoneyRes reveiveMoneyRes = gson
											.fromJson(payData, ITReceiverMoneyRes.class);
									// Only request code "0000" leads to the success screen.
									if ("0000".equals(reveiveMoneyRes
											.getReqCode())) {
										Intent intentSuccess = new Intent(
												ITSignatureConfirmActivity.this,
												ITPaySuccess.class);
										startActivity(intentSuccess);
										ITSignatureConfirmActivity.this.finish();
										return;
									}
								}
								// Reached when the MD5 values differ or the code is not "0000".
								showPayFailure("交易结果校验失败");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {// 失败
							// The failure text is taken from the third part; if decoding throws,
							// `ErrorMsg` stays null and the failure screen opens with it.
							String s = payStrArray[1];
							String ErrorMsg = null;
							try {
								ErrorMsg = new String(
										Base64.decode(payStrArray[2]
												.getBytes("UTF-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(mContext,
									ITPayFailureNomal.class);
							intent.putExtra("error_msg", ErrorMsg);
							mContext.startActivity(intent);
							ITSignatureConfirmActivity.this.finish();
						}

					}
					break;
				}
				
				break;
			case 1: // 签名上传结果
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
					String realMsg = (String) msg.obj;
					String[] strArray = realMsg.split("\\|");
					// Any exception while parsing this reply is caught below and handled as an
					// upload failure.
					if (strArray.length == 3) {
						try {
							if ("1".equals(strArray[0])) {// 成功
								String s = strArray[1];
								String data = Des3.decode(strArray[1], desResStrg); // 对成功后的信息进行解密
								Log.i("info", "响应数据为:" + data);
								String md5Strg = new String(
										Base64.decode(strArray[2].getBytes("UTF-8")));
								String resultStrg = MD5.encode(data); // 自己做一次MD5
								Log.i("info", "md5加密后---->" + resultStrg);
								Log.i("info", "服务器返回的MD5-->" + md5Strg);
								// 校验返回数据的MD5，防止数据被篡改
								if (resultStrg.equals(md5Strg)) {
									Gson gson = new Gson();
									ITPicSignatureRes sigRes = gson.fromJson(data, ITPicSignatureRes.class);
									if ("0000".equals(sigRes.getReqCode())) {
										// The transaction is sent only when a request model
										// exists; an empty signature path leaves the stored
										// request unchanged but still submits it.
										if (mReceiveMoneyRequest != null) {
											String signpic = sigRes.getSignaturePath();
											if (!TextUtils.isEmpty(signpic)) {
												mReceiveMoneyRequest.setSignaturePath(signpic);
												DataStore.getMap().put("RECEIVE_MONEY_MODEL",
														mReceiveMoneyRequest);
											}
											// `break` skips `showUploadFailed`, since the flow
											// moves on to the transaction request.
											requestCashReceive(mReceiveMoneyRequest);
											break;
										}
									}
								}
								// Reached when the MD5 check fails, the code is not "0000", or no
								// request model exists.
								showUploadFailed();
							} else {
								String s = strArray[1];
								String ErrorMsg = new String(
										Base64.decode(strArray[2].getBytes("UTF-8")));
								Intent intent = new Intent(mContext,
										ITPayFailureNomal.class);
								intent.putExtra("error_msg", ErrorMsg);
								mContext.startActivity(intent);
								ITSignatureConfirmActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showUploadFailed();
						}

					}
					break;
				}
				break;
			}
		}
	};
	
	// 显示倒计时
	class CountDownTimerTask extends TimerTask {  
        @Override  
        public void run() {  
        	// Runs on the `Timer` thread; view updates are therefore handed to `mHandler` on the
        	// main thread.
        	countDownNum--;
        	if (countDownNum == 0) {
        		 mTimer.cancel();
			}
            mHandler.sendEmptyMessage(1);  
        }  
    }  
	  
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){  
        public void handleMessage(android.os.Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case 1:  
            	// A positive count shows the seconds left; zero enables the button and removes the
            	// count from its label.
            	if (countDownNum > 0) {
            		confirm_btn.setText("确认无误（" + countDownNum + "秒）");
            	} else {
            		confirm_btn.setEnabled(true);
              	    confirm_btn.setText("确认无误");
				}
                break;  
                  
            default:  
                break;  
            }  
  
        };  
    };
    
    /**
     * Fires 90 seconds after an upload or transaction request unless that request's thread cancels
     * it first. It opens the timeout screen and closes this one.
     */
    class TimeOutTimerTask extends TimerTask {  
        @Override  
        public void run() { 
            	//超时， 跳至超时页面
        	Intent timeOutIntent = new Intent(mContext,
    				ITPayFailureTimeOut.class);
    		mContext.startActivity(timeOutIntent);
    		ITSignatureConfirmActivity.this.finish();

        }  
    }  
    
}
