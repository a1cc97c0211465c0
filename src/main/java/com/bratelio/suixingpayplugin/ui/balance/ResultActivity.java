/*
 * Shows the outcome of a balance inquiry and lets the user retry it. The outcome arrives as the
 * boolean KEY extra, and a missing extra counts as failure. onCreate saves the success-state
 * image, text, colour, button text and cancel visibility before show() runs. This lets show()
 * switch the same screen from failure back to success after a Query refresh. Both outcomes show
 * the PAN and BAL_AMT_54 from the shared mPOSData.
 */
package com.bratelio.suixingpayplugin.ui.balance;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.Query;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查询余额 - 结果
 * 
 * 
 */
public class ResultActivity extends BaseActivity {
	final static String KEY = "KEY";
	@ViewInject(id = R.id.result_img)
	ImageView result_img;
	@ViewInject(id = R.id.result_text)
	TextView result_text;
	@ViewInject(id = R.id.pan)
	TextView pan;
	@ViewInject(id = R.id.bank)
	TextView bank;
	@ViewInject(id = R.id.sum)
	TextView sum;
	@ViewInject(click = "sure", id = R.id.sure)
	TextView sure;
	@ViewInject(click = "canel", id = R.id.cancel)
	TextView cancel;

	boolean ret;
	// Layout defaults for the success case, taken before show() changes them.
	Drawable okImg;
	CharSequence okText;
	ColorStateList okColor;
	CharSequence okSure;
	int okCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_balance_result);
		FinalActivity.initInjectedView(this);
		setTitleText("查询余额");
		okImg = result_img.getDrawable();
		okText = result_text.getText();
		okColor = result_text.getTextColors();
		okSure = sure.getText();
		okCancel = cancel.getVisibility();

		ret = getIntent().getBooleanExtra(KEY, false);

		show();
	}

	/**
	 * The failure case changes views. Success restores the layout defaults saved in onCreate.
	 */
	private void show() {
		if (!ret) {
			result_img.setImageResource(R.drawable.fail);
			result_text.setText("通信超时(001)");
			result_text.setTextColor(getResources().getColor(R.color.text_fail));
			sure.setText("刷新交易结果");
			cancel.setVisibility(View.VISIBLE);
		} else {
			result_img.setImageDrawable(okImg);
			result_text.setText(okText);
			result_text.setTextColor(okColor);
			sure.setText(okSure);
			cancel.setVisibility(okCancel);
		}

		pan.setText(mPOSData.getPAN_2_SHOW());
		sum.setText(mPOSData.BAL_AMT_54);
	}

	/**
	 * On success the button closes the screen. On failure it runs Query behind a progress dialog
	 * and redraws with the new result, which may still be false. The callback parameter ret
	 * shadows the field, which is why the assignment is qualified.
	 */
	public void sure(View btn) {
		if (ret) {
			finish();
		} else {
			// 查询
			showProgress("提示", "正在查询");
			new Query(ResultActivity.this, reader, new BaseCtrl.CallBack() {

				@Override
				public void back(boolean ret, Object obj) {
					closeProgress();
					ResultActivity.this.ret = ret;
					show();
				}
			}).start();
		}
	}

	/**
	 * Restarts the card read on the balance ProcessingActivity and closes this screen.
	 */
	public void canel(View btn) {
		//重新刷卡
		startActivityCloseMine(new Intent(this, ProcessingActivity.class));
	}
}
