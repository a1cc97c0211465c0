/*
 * Shows the result of a signature upload: the success flag and error code come from the intent
 * extras "KEY" and "KEY1", and the card number and amount come from mPOSData. show() turns ret,
 * errorCode and isQuery into the icon, message, hints and button label, and it is called again
 * after each retry or query. The button either clears the transaction data and closes, or
 * resubmits the signature if the network was unavailable and the last attempt was under three
 * minutes ago, or otherwise runs a Query. Back, from the button or the key, always clears the data
 * and closes.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Query;
import com.bratelio.suixingpayplugin.ctrl.Signature;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 签名后，上传签名的返回
 */
public class SignatureResultActivity extends BaseActivity {

	public static final String TYPE = "isSignature";

	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	// 交易成功
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	// 交易结果可能已经发送成功
	@ViewInject(id = R.id.result_hint1)
	TextView result_hint1;
	// 请手动刷新交易结果
	@ViewInject(id = R.id.result_hint2)
	TextView result_hint2;
	@ViewInject(id = R.id.processing_card_num)
	TextView processing_card_num;
	@ViewInject(id = R.id.processing_sum)
	TextView processing_sum;
	// 确认或重新提交或刷新
	@ViewInject(id = R.id.sure, click = "sure")
	TextView sure;

	// 客服电话
	@ViewInject(id = R.id.phone)
	TextView phone;

	boolean ret;// 是否成功
	int errorCode;// 是错误码
	boolean isQuery;// 是否已查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signature_result);
		FinalActivity.initInjectedView(this);
		// A display amount starting with "-" is titled as a consumption void. For example,
		// "-10.00" gets 消费撤销 and "10.00" gets 消费.
		if (mPOSData.TTXN_AMT_4_SHOW.indexOf("-")==0) {
			setTitleText("消费撤销");
		} else {
			setTitleText("消费");
		}
		// Missing extras default to failure and code 0.
		ret = this.getIntent().getBooleanExtra("KEY", false);
		errorCode = this.getIntent().getIntExtra("KEY1", 0);

		processing_card_num.setText(mPOSData.getPAN_2_SHOW());
		processing_sum.setText(mPOSData.TTXN_AMT_4_SHOW);

		show();
	}

	private void show() {
		if (ret) {
			result_img.setImageResource(R.drawable.success);
			result_text.setText("交易成功！");
			result_text.setTextColor(getResources().getColor(
					R.color.text_success));
			result_hint1.setVisibility(View.GONE);
			result_hint2.setVisibility(View.GONE);
			sure.setText("确认");
			phone.setVisibility(View.GONE);
		} else {
			result_img.setImageResource(R.drawable.fail);
			// An empty response is replaced in mPOSData itself, so the equality check below
			// matches it and shows the manual-refresh hints.
			if (mPOSData.RSP_INF_82 == null || mPOSData.RSP_INF_82.length() <= 0) {
				mPOSData.RSP_INF_82 = "通信超时(001)";
			}
			result_text.setText(mPOSData.RSP_INF_82);
			result_text.setTextColor(getResources().getColor(
					R.color.text_fail));
			if ("通信超时(001)".equals(mPOSData.RSP_INF_82)) {
				result_hint1.setVisibility(View.VISIBLE);
				result_hint2.setVisibility(View.VISIBLE);
			}
			phone.setVisibility(View.VISIBLE);
			// Once a query has run, the button only confirms, whatever the error code is.
			if (isQuery) {
				sure.setText("确认");
			} else if (errorCode == BaseCtrl.ERROR_CODE_NET_NO) {
				sure.setText("重新提交");
				result_hint2.setText("然后重新提交");
			} else if (errorCode == BaseCtrl.ERROR_CODE_NET_EXCEPTION) {
				sure.setText("刷新交易结果");
				result_hint2.setText("然后手动刷新交易结果");
			} else {
				sure.setText("确认");
				result_hint1.setVisibility(View.GONE);
				result_hint2.setVisibility(View.GONE);
			}
		}
	}

	// 确认或重新提交或查询
	public void sure(View btn) {
		// These three cases end the flow: the POS data is reset, its result is cleared, and the
		// screen closes.
		if (ret || isQuery || errorCode == BaseCtrl.ERROR_CODE_TRANSACTION_FAILURE) {// 交易成功、已查询或无需重试就finish
			ApplicationEx.initPOSData();
			ApplicationEx.mPOSData.result = "";
			closeActivity(false);
		} else {// 交易失败 或 重新提交 或 查询
			if (errorCode == BaseCtrl.ERROR_CODE_NET_NO) {// 重新上传
				// 3 * 60 * 1000 = 180000 ms. If the last upload was 200 s ago, 200000 ≥ 180000, so
				// the dialog appears instead of a retry.
				if ((System.currentTimeMillis() - Signature.lastTime) < 3 * 60 * 1000) {
					showProgress("提示", "正在提交");
					new Signature(this, reader, new BaseCtrl.CallBack() {

						@Override
						public void back(boolean ret, Object value) {
							closeProgress();
							SignatureResultActivity.this.ret = ret;
							// The callback value is taken as the Integer error code, so the redraw
							// picks the button label from the new result.
							SignatureResultActivity.this.errorCode = (Integer) value;
							show();
						}
					}).start();
				} else
					UiUtil.showDialog(this, "提示", "已超过3分钟，后台不再受理上传的电子签名",
							android.R.drawable.ic_dialog_info,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ApplicationEx.initPOSData();
									ApplicationEx.mPOSData.result = "";
									closeActivity(false);
								}
							});

			} else {// 查询功能
				// This is set before the query starts, so the redraw and any later press take the
				// confirm-and-close path.
				isQuery = true;
				showProgress("提示", "正在查询");
				new Query(this, reader, new BaseCtrl.CallBack() {

					@Override
					public void back(boolean ret, Object value) {
						// The query's own result is ignored. show() redraws from ret, errorCode
						// and mPOSData.RSP_INF_82 as they now stand.
						closeProgress();
						show();
					}
				}).start();
			}
		}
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
