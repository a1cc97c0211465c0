/*
 * Screen where a merchant enters a 12-digit reference number and submits it for checking before
 * withdrawals. On create it takes the SHA-1 hex of the stored password and the token, then posts
 * an M124 request. That request's success callback parses the account list and copies inMno from
 * AuthInfo into the static mInMno. Submitting posts M135 with that inMno: a "0000" return code
 * passes the result, with reference number, hashed password and token, to WithdrawalsActivity, and
 * other codes toast the server's message. The progress dialog opened on submit is dismissed on
 * result, failure, back, home and destroy.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.QQRechargeResultInfo;
import com.bratelio.merchantandroidclient.entity.TradingAccountInfoList;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.NetUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.codec.digest.DigestUtils;

public class HomeLightToAccount extends BaseActivity implements View.OnClickListener {
	Button immediate_use;
	TextView lightaccount;
	EditText retReNo_et;
	ImageButton action_bar_back;
	Handler mHandler;
	TradingAccountInfoList mTradingAccountInfoList;
	String retReNo;
	/**
	 * Static and set only in the M124 success callback, so until that returns it holds what an
	 * earlier instance left, or null.
	 */
	public static String mInMno;//商户存管内部商编

	private Intent intent;
    private Gson mGson;
	private FinalHttp mFinalHttp;
	private AjaxParams mAjaxParams;
	private static final String TAG=HomeLightToAccount.class.getSimpleName();

	/**
	 *  变量用于发送请求
	 */
	private String mUserPass,mTOkEN_ID,mRetReNo;
	
	private ProgressDialog mProgressDig;
	private String mStmBnkUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_light_to_account);
		// Created before initValue, which posts through it at once.
		mFinalHttp = new FinalHttp();
		init();
		initValue();
		mGson=new Gson();
		setListener();
	}

	public void init() {
		retReNo_et = (EditText) findViewById(R.id.retReNo_et);
		lightaccount = (TextView) findViewById(R.id.lightaccount);
		immediate_use = (Button) findViewById(R.id.immediate_use);
		action_bar_back = (ImageButton) findViewById(R.id.action_bar_back);

		
		// This hash, not the plain password, is sent as PASS in both requests and passed on to
		// withdrawals.
		mUserPass = DigestUtils.shaHex(AuthInfo.getCurrentAuthInfo().getPASS());
		mTOkEN_ID=AuthInfo.getCurrentAuthInfo().getTOKEN_ID();
		
	}

	// 初始化请求数据
	public void initValue() {
		// Only onSuccess is overridden, so a failed request leaves mInMno as it was; a parse error
		// only logs and leaves mTradingAccountInfoList null.
		mAjaxParams = new AjaxParams();
		mAjaxParams.put("TRDE_CODE", "M124");
		mAjaxParams.put("USER_NAM", AuthInfo.getCurrentAuthInfo().getUSER_NAME());
		mAjaxParams.put("PASS", mUserPass);
		mAjaxParams.put("PLATFORM", "android");
		mAjaxParams.put("MERC_ID",AuthInfo.getCurrentAuthInfo().getMERC_ID());
		mFinalHttp.post(AppConfig.API_HOST,
				mAjaxParams, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i(TAG,
								"成功，初始化提交返回的结果：" + result);
						try {
							mTradingAccountInfoList = mGson.fromJson(result, TradingAccountInfoList.class);
						} catch (RuntimeException e) {
							Log.d(TAG, e.toString());
						}
						Log.i(TAG, "mTradingAccountInfoList=" + mTradingAccountInfoList);
						mInMno=AuthInfo.getCurrentAuthInfo().getInMno();
						Log.i(TAG, "初始化得到的内部商编"+mInMno);
					}
				});
	}

	public void setListener() {
		lightaccount.setOnClickListener(this);
		immediate_use.setOnClickListener(this);
		action_bar_back.setOnClickListener(this);
		// Typing is limited to the ten digits, and the phone input type asks for a phone keypad.
		retReNo_et.setKeyListener(new NumberKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			if (mProgressDig != null) {
				mProgressDig.dismiss();
			}
			finish();
			break;
		case R.id.immediate_use:
			// 检索参考号
			mRetReNo = retReNo_et.getText().toString().trim();
			if (checkSubmmit()) {
				if (NetUtils.checkNetStates(getApplicationContext())) {
					mProgressDig = DialogUtils.showProDialog(this);
					mProgressDig.show();
					// New params replace the M124 set: mno instead of MERC_ID, no PLATFORM, plus
					// inMno, retReNo and TOKEN_ID.
					mAjaxParams = new AjaxParams();
					mAjaxParams.put("TRDE_CODE", "M135");
					mAjaxParams.put("inMno", mInMno);
					mAjaxParams.put("mno", AuthInfo.getCurrentAuthInfo()
							.getMERC_ID());
					// 检索参考号
					mAjaxParams.put("retReNo", mRetReNo);
					// TOKEN_ID
					mAjaxParams.put("TOKEN_ID", mTOkEN_ID);

					// 用户名
					mAjaxParams.put("USER_NAM", AuthInfo.getCurrentAuthInfo().getUSER_NAME());
					// 商户密码
					mAjaxParams.put("PASS", mUserPass);

					mFinalHttp.post(AppConfig.API_HOST,
							mAjaxParams, new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String result) {
									Log.i(TAG,
											"成功，验证合法性返回的结果：" + result);
									QQRechargeResultInfo mQqRechargeResultInfo = null;
									try {
										mQqRechargeResultInfo = mGson.fromJson(result, QQRechargeResultInfo.class);
									} catch (RuntimeException e) {
										Log.d(TAG, e.toString());
									}
									// When nothing was parsed, as with an empty body or bad JSON,
									// the result is sent to onFailure so the dialog closes and the
									// generic toast shows.
									if (mQqRechargeResultInfo == null) {
										onFailure(null, 0, result);
										return;
									}
									Log.i(TAG,"mQqRechargeResultInfo="+mQqRechargeResultInfo);
									// Only "0000" is taken as success; the result is filled with
									// the values kept on this screen and sent under the
									// QQRechargeResultInfoAll key.
									if ("0000".equals(mQqRechargeResultInfo.getRETURNCODE())) {
										if (mProgressDig != null) {
											mProgressDig.dismiss();
										}
										mQqRechargeResultInfo.setRetReNo(mRetReNo);
										mQqRechargeResultInfo.setUserPass(mUserPass);
										mQqRechargeResultInfo.setTOKEN_ID(mTOkEN_ID);
										intent = new Intent(getApplicationContext(),WithdrawalsActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("QQRechargeResultInfoAll",mQqRechargeResultInfo);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										if (mProgressDig != null) {
											mProgressDig.dismiss();
										}
										Toast.makeText(getApplicationContext(),
												mQqRechargeResultInfo.getRETURNCON(),
												Toast.LENGTH_LONG).show();
										mProgressDig.dismiss();
									}
								}

								// Also called directly from onSuccess with a null throwable and
								// code 0 when parsing fails.
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									Log.i(TAG, "失败，验证合法性请求：" + strMsg);
									if (mProgressDig != null) {
										mProgressDig.dismiss();
									}
									Toast.makeText(getApplicationContext(), "请求失败，请稍后重试！",
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					if (mProgressDig != null) {
						mProgressDig.dismiss();
					}
					Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.lightaccount:
			intent = new Intent(getApplicationContext(),TradingInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Checks only emptiness and length, leaving digits-only to the key listener. "123456789012"
	 * passes, while an 11-digit entry gets the 12-digit toast.
	 */
	private boolean checkSubmmit() {
		boolean falg = false;
		if ("".equals(mRetReNo)) {
			Toast.makeText(getApplicationContext(), "检索参考号不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (mRetReNo.length() != 12) {
			Toast.makeText(getApplicationContext(), "检索参考号应为12位数字",
					Toast.LENGTH_SHORT).show();
		} else {
			falg = true;
		}
		return falg;
	}

	/**
	 * Dismisses a showing progress dialog on back or home, then leaves the key to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgressDig != null) {
			mProgressDig.dismiss();
		}
		if (keyCode == KeyEvent.KEYCODE_HOME && mProgressDig != null) {
			mProgressDig.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the screen while a request is still
		// running.
		if (mProgressDig != null) {
			mProgressDig.dismiss();
		}
	}

}
