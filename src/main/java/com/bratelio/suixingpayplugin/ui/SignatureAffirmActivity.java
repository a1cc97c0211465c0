/*
 * Shows the signature bitmap held in ApplicationEx.mSign and keeps the confirm button unclickable
 * during a five-second countdown, which runs as a handler message that re-posts itself once a
 * second. Pressing confirm opens the upload screen only while the reader reports a connection.
 * Otherwise the user is asked to reconnect, and the device saved in AipSharedPreferences is
 * reopened; the screen closes if there is no saved device or the open fails. The back key is
 * swallowed, so confirm or cancel are the only ways forward.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 签名确认界面
 */
public class SignatureAffirmActivity extends BaseActivity {

	@ViewInject(id = R.id.signature_affirm_img)
	ImageView signature_affirm_img;
	@ViewInject(id = R.id.title_btn_lift)
	ImageView title_btn_lift;
	// 确认无误
	@ViewInject(id = R.id.signature_sure, click = "sure")
	TextView signature_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signature_affirm);
		FinalActivity.initInjectedView(this);
		setTitleText("确认签名");
		title_btn_lift.setVisibility(View.GONE);
		// If no signature is stored, the image view keeps whatever the layout gives it.
		if (ApplicationEx.mSign != null)
			signature_affirm_img.setImageBitmap(ApplicationEx.mSign);
		// Starts the countdown; only messages with what == 1 drive it.
		mHandler.sendEmptyMessage(1);
	}

	int second = 5;// 确认无误倒计时秒数
	/**
	 * While isRunning is false, nothing is updated and no further message is posted, which ends
	 * the re-posting chain.
	 */
	private Handler mHandler = new BaseHandler(this) {
		public void baseHandleMessage(Message msg) {
			if (isRunning) {
				super.baseHandleMessage(msg);
				if (msg.what == 1) {
					// Trace from 5: ticks at 0–4 s show 5, 4, 3, 2, 1 and decrement after each. At
					// about 5 s, second is 0, so the label loses its count and the button becomes
					// clickable.
					if (second > 0) {
						signature_sure.setClickable(false);
						signature_sure.setText("确认无误（" + second + "）");
						mHandler.sendMessageDelayed(mHandler.obtainMessage(1),
								1000);
						second--;
					} else {
						signature_sure.setText("确认无误");
						signature_sure.setClickable(true);
					}
				}
			}
		};
	};

	// 确认无误
	public void sure(View btn) {
		// Uploading needs the reader link, so without it the user is sent through the reconnect
		// dialog instead of the upload screen.
		if (reader.isConnected()) {
			startActivity(new Intent(this, SignatureUploadActivity.class));
		} else
			UiUtil.showDialog(this, "提示", "蓝牙已断开，请从新连接", android.R.drawable.ic_dialog_info,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgress(null, "正在连接");
							DeviceInfo deviceInfo = AipSharedPreferences
									.getInstance(SignatureAffirmActivity.this)
									.getDeviceInfo();
							// A missing device record or a record without a name cannot be opened,
							// so both lead to the "no device" dialog.
							if (deviceInfo != null
									&& deviceInfo.getName() != null) {
								reader.openDevice(deviceInfo,
										new BasicReaderListeners.OpenDeviceListener() {

											@Override
											public void openSucc() {
												// A successful reopen only hides the progress
												// dialog; the user must press confirm again to reach
												// the upload screen.
												closeProgress();
											}

											@Override
											public void onError(int errCode,
													String errDesc) {
												closeProgress();
												UiUtil.showDialog(SignatureAffirmActivity.this, "提示",
														"无法连接到设备",
														android.R.drawable.ic_dialog_alert,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																closeActivity(true);
															}
														});
											}

										});
							} else {
								closeProgress();
								UiUtil.showDialog(SignatureAffirmActivity.this, "提示",
										"无可连接到设备",
										android.R.drawable.ic_dialog_alert,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												closeActivity(true);
											}
										});
							}

						}
					});
	}

	// 取消
	public void cancel(View btn) {
		startActivity(new Intent(this, SignatureActivity.class));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes back, so it never reaches the default handling that would
			// leave the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
