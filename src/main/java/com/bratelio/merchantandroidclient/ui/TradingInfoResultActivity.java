/*
 * Shows the review outcome for one application, chosen by the status and order number passed in
 * the Intent. Status "00" shows a fixed no-record text. Status "02" fetches the rejection reason
 * with trade code M137, but only when the network is available, and shows it in trading_Result_Tv.
 * Any other status leaves the view as the layout defines it. onCreate reads the extras and then
 * calls initView, initData and initOnClick in that order.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.TradingInfoResultReson;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.NetUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TradingInfoResultActivity extends BaseActivity {

	private static final String TAG = TradingInfoResultActivity.class
			.getSimpleName();

	private Context mContext;

	private FinalHttp mFinalHttp;
	private Gson mGson;

	String trading_result;

	private TextView trading_Result_Tv; // 不通过原因

	private ImageButton back;

	public String mOrdNo;
	/**
	 * Intent extra keys shared with TradingInfoActivity; DATA carries the status and ordNo carries
	 * the order number.
	 */
	public static final String DATA = "1";
	public static final String ordNo = "ordNo";

	private static final String CHECKPENDING = "00"; // 待审核

	private static final String PENDINGREFUSE = "02"; // 审核不通过

	private static final String NETRESULTCODE = "0000"; // 网络返回结果代码，0000 为成功

	private AjaxParams mAjaxParams;

	private ProgressDialog mProgressDialog;
	
	TradingInfoResultReson mTradingInfoResultReson;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trading_info_result_item);
		mContext = this;
		trading_result = getIntent().getStringExtra(DATA);
		mOrdNo = getIntent().getStringExtra(ordNo);
		// Must come before initData, which writes to trading_Result_Tv and, through initValue,
		// uses mFinalHttp and mGson.
		initView();
		initData();
		initOnClick();
	}

	private void initData() {
		if (CHECKPENDING.equals(trading_result)) {
			trading_Result_Tv.setText("暂无记录");
		} else if (PENDINGREFUSE.equals(trading_result)) {
			if (NetUtils.checkNetStates(getApplicationContext())) {
				initValue();
			} else {
				Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initView() {
		mFinalHttp=new FinalHttp();
		mGson=new Gson();
		back = (ImageButton) findViewById(R.id.action_bar_back);
		trading_Result_Tv = (TextView) findViewById(R.id.trading_info_result);
	}

	private void initOnClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Opens a progress dialog and posts inMno, ordNo and TOKEN_ID. On either the success or the
	 * failure path, the dialog is closed before anything is shown.
	 */
	public void initValue() {		
		mProgressDialog = DialogUtils.showProDialog(mContext, "数据加载中...");
		mAjaxParams = new AjaxParams();
		mAjaxParams.put("TRDE_CODE", "M137");
		mAjaxParams.put("inMno", AuthInfo.getCurrentAuthInfo().getInMno());
		Log.i(TAG, "inMno："+AuthInfo.getCurrentAuthInfo().getInMno());
		mAjaxParams.put("ordNo", mOrdNo);
		Log.i(TAG, "ordNo："+mOrdNo);
		mAjaxParams.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// the token itself is a secret and is never written to the log
		Log.i(TAG, "TOKEN_ID："+(AuthInfo.getCurrentAuthInfo().getTOKEN_ID() != null ? "***" : null));
		mFinalHttp.post(AppConfig.API_HOST, mAjaxParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(mContext,"网络异常，请重试!",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Log.i(TAG, "成功，初始化提交返回的结果："+t);						
				// A body that is malformed or maps to null is sent to onFailure, which closes the
				// dialog and shows the network-error toast.
				try {
					mTradingInfoResultReson = mGson.fromJson(t, TradingInfoResultReson.class);
				} catch (RuntimeException e) {
					mTradingInfoResultReson = null;
				}
				if (mTradingInfoResultReson == null) {
					onFailure(null, 0, t);
					return;
				}
				if (NETRESULTCODE.equals(mTradingInfoResultReson.getRETURNCODE())) {
					// Each "#" in the reason becomes a blank line, so "A#B" is shown as A, an
					// empty line, then B.
					trading_Result_Tv.setText(mTradingInfoResultReson.getResonDesc().replaceAll("#", "\n\n"));
				}else {
					Toast.makeText(mContext, mTradingInfoResultReson.getRETURNCON(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
