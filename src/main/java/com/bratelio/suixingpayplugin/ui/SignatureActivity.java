package com.bratelio.suixingpayplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.util.UiUtil;
import com.oblario.mpos.view.PaintView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The cardholder signs on the pad; the signature goes on as JBIG bytes (mPOSData.fileArr) and as
 * the picture shown for confirmation (ApplicationEx.mSign).
 */
public class SignatureActivity extends BaseActivity {
	@ViewInject(id = R.id.sigature_card_num)
	TextView sigature_card_num;
	@ViewInject(id = R.id.tablet_view)
	PaintView tablet_view;
	@ViewInject(id = R.id.signature_resign, click = "resign")
	TextView signature_resign;
	@ViewInject(id = R.id.signature_sure, click = "sure")
	TextView signature_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signature);
		FinalActivity.initInjectedView(this);
		// A leading "-" on the shown amount marks a void, as on the other screens of the flow.
		if (mPOSData.TTXN_AMT_4_SHOW != null && mPOSData.TTXN_AMT_4_SHOW.indexOf("-") == 0) {
			setTitleText("消费撤销");
		} else {
			setTitleText("消费");
		}
		sigature_card_num.setText(mPOSData.getPAN_2_SHOW());
		// The reference number is drawn under the strokes.
		tablet_view.init(mPOSData.RET_RE_NO_37 == null ? "" : mPOSData.RET_RE_NO_37, this);
	}

	public void resign(View btn) {
		tablet_view.clear();
	}

	public void sure(View btn) {
		if (!tablet_view.hasSign()) {
			UiUtil.showToast(this, "请签名");
			return;
		}
		byte[] sign = tablet_view.getBitmapByte();
		if (sign == null) {
			UiUtil.showToast(this, "签名过大，请重新签名");
			tablet_view.clear();
			return;
		}
		mPOSData.fileArr = sign;
		ApplicationEx.mSign = tablet_view.getBitmap();
		startActivity(new Intent(this, InputPhoneActivity.class));
	}
}
