/*
 * Turns taps on an on-screen keypad into a money amount and starts a sale with it. Each key passes
 * through keyPress, which edits sBuffer and mirrors it into mEditText. Confirming converts the
 * text with transform, which writes both a display form and a 12-digit form into the inherited
 * mPOSData. Only then does ProcessingActivity start, and only while the inherited reader reports a
 * connection.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GatheringActivity extends BaseActivity	{
	/**
	 * Holds the amount exactly as typed, e.g. "12.5"; only keyPress changes it.
	 */
	StringBuffer sBuffer = new StringBuffer();
	@ViewInject(id = R.id.gathering_et)
	EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishConfig = true;
		setContentView(R.layout.act_gathering);
		FinalActivity.initInjectedView(this);
		setTitleText("消费");
		SpannableString ss = new SpannableString("请输入消费金额");//定义hint的值     
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);//设置字体大小 true表示单位是sp     
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setHint(new SpannedString(ss));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * One click handler serves every key: the label picks the action, except the back key, which
	 * is matched by id and left as an empty label meaning delete one character.
	 */
	public void keyPress(View btn)	{
		String text = "";
		if(btn.getId() == R.id.keybord_back)	{
			
		}else	{
			text = ((TextView)btn).getText().toString();
		}
		if(text.length() == 0)	{
			if(sBuffer.length() > 0)	{
				sBuffer.deleteCharAt(sBuffer.length() - 1);
			}
		}else if("C".equals(text ))	{
			sBuffer.delete(0, sBuffer.length());
		}else if("确定".equals(text))	{
			// Empty and all-zero amounts are refused; forms such as "00" cannot build up because
			// the input rules below collapse extra zeros.
			if(sBuffer.length() <= 0 || 
					"0".equals(sBuffer.toString()) || 
					"0.".equals(sBuffer.toString()) || 
					"0.0".equals(sBuffer.toString()) || 
					"0.00".equals(sBuffer.toString()))	{
				UiUtil.showDialog(this, "提示", "请输入正确金额", android.R.drawable.ic_dialog_info, null);
				return;
			}
			
			// The buffer is cleared after ProcessingActivity starts, so the field is empty when
			// the user returns.
			if(reader.isConnected())	{
				transform(sBuffer.toString());
				startActivity(new Intent(this,ProcessingActivity.class));
				sBuffer.delete(0, sBuffer.length());
				mEditText.setText(sBuffer);
				return;
			}
			
			// If the link dropped, confirming the dialog reconnects to the device saved in
			// preferences; a missing device or an open error closes this screen through
			// closeActivity.
			UiUtil.showDialog(GatheringActivity.this, "提示", "蓝牙已断开，请从新连接", android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgress(null,"正在连接");
					DeviceInfo deviceInfo = AipSharedPreferences.getInstance(GatheringActivity.this).getDeviceInfo();
					if(deviceInfo == null || deviceInfo.getName() == null)	{
						closeProgress();
						UiUtil.showDialog(GatheringActivity.this, "提示", "无可连接到设备",android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								closeActivity(true);
							}
						});
						return;
					}
					reader.openDevice(deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
						@Override
						public void openSucc() {
							closeProgress();
						}
						@Override
						public void onError(int errCode, String errDesc) {
							closeProgress();
							UiUtil.showDialog(GatheringActivity.this, "提示", "无法连接到设备",android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									closeActivity(true);
								}
							});
						}
					});
				}
			});
			return;
		}else	{
			// Length limits: without a dot, up to 10 digits, with "00" refused at 9 so it cannot
			// overshoot; once a dot exists, a second dot or a third decimal is refused.
			int  index = sBuffer.indexOf(".");
			if(index != -1)	{
				if(".".equals(text) || sBuffer.length() - index >= 3 || sBuffer.length() >= 13)	{
					return;
				}
			}else	{
				if(sBuffer.length() >= 10 || ("00".equals(text) && sBuffer.length() >= 9))	{
					return;
				}
			}
			// A lone leading zero gives way to the next digit, so "0" then "5" gives "5", while
			// "0" then "." keeps "0.".
			if("0".equals(sBuffer.toString()) && !".".equals(text))	{
				sBuffer.delete(0, sBuffer.length());
			}
			// "00" shrinks to "0" on an empty buffer or after one decimal, e.g. "12.5" plus "00"
			// gives "12.50"; a further "3" is then refused since 5 - 2 >= 3.
			if("00".equals(text) && (sBuffer.length() <= 0 || (sBuffer.indexOf(".") != -1  && sBuffer.indexOf(".") == sBuffer.length() - 2)))	{
				text = "0";
			}
			// A leading dot is written as "0." so the amount never starts with a dot.
			if(".".equals(text) && sBuffer.length() <= 0)	{
				text = "0.";
			}
			sBuffer.append(text);
		}
		mEditText.setText(sBuffer);
	}
	
	/**
	 * 金额变换
	 * @param sum
	 */
	private void transform(String sum) {
		// Pads to exactly two decimals before storing the display text: "7" and "7." become
		// "7.00", "7.5" becomes "7.50".
		int index = sum.indexOf(".");
		if(index == -1)	{
			sum = sum + ".00";
		}else if(index == sum.length() - 1)	{
			sum = sum + "00";
		}else if(index == sum.length() - 2)	{
			sum = sum + "0";
		}
		mPOSData.TTXN_AMT_4_SHOW = sum; 
		//交易金额
		String strSum =sum.replaceAll("\\.", "");
		// Without the dot the value is in hundredths, left-padded to 12 digits, e.g. "12.50"
		// becomes "000000001250"; the keypad limits keep it at 12 digits or fewer, so the
		// substring length stays non-negative.
		strSum = "000000000000".substring(0, 12 - strSum.length()) + strSum;
		mPOSData.TTXN_AMT_4 = strSum;
	}
}
