/*
 * Shows a failed or uncertain sale or reversal and offers the next step. onCreate reads the error
 * code passed under "KEY", and show() chooses the message, hints and buttons from that code and
 * from isQuery. sure() either closes the screen, resends the request with Gathering or
 * GatheringCancel, or runs one Query, and any success moves on to SignatureActivity. cancel, back
 * and the hardware back key reset the shared POS data and close the screen.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Gathering;
import com.bratelio.suixingpayplugin.ctrl.GatheringCancel;
import com.bratelio.suixingpayplugin.ctrl.Query;
import com.bratelio.suixingpayplugin.ctrl.SignIn;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 交易结果
 */
public class ResultActivity extends BaseActivity {

	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	@ViewInject(id = R.id.processing_sum_label)
	TextView processing_sum_label;
	@ViewInject(id = R.id.phone)
	TextView phone;

	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;
	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;
	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;
	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;
	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;
	@ViewInject(click = "cancel", id = R.id.cancel)
	TextView cancel;

	/**
	 * Code from the calling screen, replaced after a failed resend; it is 0 when the intent
	 * carries no "KEY".
	 */
	int errorCode;
	/**
	 * Set when the first Query starts and never cleared, so any later press of sure just closes
	 * the screen.
	 */
	boolean isQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_result);
		FinalActivity.initInjectedView(this);

		if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
			setTitleText("消费撤销");
		} else {
			setTitleText("消费");
		}
		errorCode = getIntent().getIntExtra("KEY", 0);

		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);
		show();
		// A response code of "86" clears the stored sign-in time through SignIn.
		if ("86".equals(mPOSData.CPSCOD_39)) {
			SignIn.clearSignInTime();
		}
	}

	/**
	 * 显示结果状态界面
	 */
	private void show() {
		result_img.setImageResource(R.drawable.fail);
		// A null or empty message is replaced with the timeout text, which also makes both hints
		// below visible.
		if (mPOSData.RSP_INF_82 == null || mPOSData.RSP_INF_82.length() <= 0) {
			mPOSData.RSP_INF_82 = "通信超时(001)";
		}
		result_text.setText(mPOSData.RSP_INF_82);
		result_text.setTextColor(getResources().getColor(R.color.text_fail));
		// The hints are shown only for this exact text; errorCode 3 hides them again.
		if ("通信超时(001)".equals(mPOSData.RSP_INF_82)) {
			result_hint1.setVisibility(View.VISIBLE);
			result_hint2.setVisibility(View.VISIBLE);
		}

		// Once a query has run, only a Confirm button is left, whatever errorCode holds.
		if (isQuery) {
			sure.setText("确认");
			cancel.setVisibility(View.GONE);
		} else {
			if (errorCode == BaseCtrl.ERROR_CODE_NET_NO) {
				cancel.setVisibility(View.VISIBLE);
				sure.setText("重新提交");
				result_hint2.setText("然后重新提交");
			} else if (errorCode == BaseCtrl.ERROR_CODE_TRANSACTION_FAILURE) {
				sure.setText("确认");
				cancel.setVisibility(View.GONE);
				result_hint1.setVisibility(View.GONE);
				result_hint2.setVisibility(View.GONE);
			} else {
				sure.setText("刷新交易结果");
				cancel.setVisibility(View.GONE);
				result_hint2.setText("然后手动刷新交易结果");
			}
		}
	}

	/**
	 * 确认
	 */
	public void sure(View btn) {
		// Each request callback below closes this progress dialog before it routes or redraws.
		showProgress("提示", "正在查询");
		// errorCode 3 closes without any request.
		if (errorCode == BaseCtrl.ERROR_CODE_TRANSACTION_FAILURE) {
			finish();
			return;
		}
		if (errorCode == BaseCtrl.ERROR_CODE_NET_NO) {
			if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
				new GatheringCancel(ResultActivity.this, reader, new BaseCtrl.CallBack() {

					@Override
					public void back(boolean ret, Object obj) {
						closeProgress();
						if (ret) {
							startActivityCloseMine(new Intent(
									ResultActivity.this, SignatureActivity.class));
						} else {
							// A failed resend replaces errorCode with the new code and redraws, so the
							// buttons follow the latest outcome.
							ResultActivity.this.errorCode = (Integer) obj;
							show();
						}
					}
				}).start();
			} else {
				new Gathering(ResultActivity.this, reader, new BaseCtrl.CallBack() {
					@Override
					public void back(boolean ret, Object obj) {
						closeProgress();
						if (ret) {
							startActivityCloseMine(new Intent(
									ResultActivity.this, SignatureActivity.class));
						} else {
							ResultActivity.this.errorCode = (Integer) obj;
							show();
						}
					}
				}).start();
			}

			return;
		}
		if (!isQuery) {
			isQuery = true;
			new Query(ResultActivity.this, reader, new BaseCtrl.CallBack() {
				@Override
				public void back(boolean ret, Object obj) {
					closeProgress();
					if (ret) {
						startActivityCloseMine(new Intent(
								ResultActivity.this, SignatureActivity.class));
					} else {
						// errorCode is unchanged here; isQuery alone switches the buttons to Confirm.
						show();
					}
				}
			}).start();
		} else {
			finish();
		}
	}

	/**
	 * 取消按扭
	 */
	public void cancel(View btn) {
		// Resets the shared POS data and clears its result before closing; back and the hardware
		// back key do the same.
		ApplicationEx.initPOSData();
		mPOSData.result = "";
		closeActivity(false);
	}

	@Override
	public void back(View btn) {
		ApplicationEx.initPOSData();
		ApplicationEx.mPOSData.result = "";
		closeActivity(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationEx.initPOSData();
			ApplicationEx.mPOSData.result = "";
			closeActivity(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
