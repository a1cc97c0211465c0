/*
 * Shows a withdrawal screen for the order passed in the intent extra "QQRechargeResultInfoAll",
 * fills its summary views and posts an M111 request whose reply fills the list of settlement
 * accounts. Confirming an amount on PayKeyBoards calls onConfirm, which posts M130 through
 * jiesuan, merges the reply into the same shared order object and refreshes the views. The
 * withdrawal button validates the amount and, when there is no default account, the selected
 * account. It then requires a successful M130 reply before passing the order object on to
 * CardholderInfoActivity, so the keyboard confirmation must succeed before the button can proceed.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.adapter.WithdrawalsAdapter;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.QQRechargeResultInfo;
import com.bratelio.merchantandroidclient.entity.TradingAccount;
import com.bratelio.merchantandroidclient.entity.TradingAccountList;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.listener.ConfirmListener;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.NetUtils;
import com.bratelio.shoushua.view.PayKeyBoards;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WithdrawalsActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, ConfirmListener {
	private static final String TAG = WithdrawalsActivity.class.getSimpleName();
	/**
	 * Accounts shown in the list; init sets it to an empty list, the M111 reply adds accounts
	 * whose DefaultFlg is "01", or replaces it with the whole result list when none has that flag.
	 */
	List<TradingAccount> list = null;
	private WithdrawalsAdapter adapter;
	private ListView listView;
	/**
	 * Amount string with the first two characters of the field dropped and commas removed; written
	 * by both checkWith_dra and onConfirm.
	 */
	String with_dra;
	EditText with_dra_edittext;
	/**
	 * True when the M111 reply held at least one "01" account; when false the user must tap an
	 * account before the button proceeds.
	 */
	boolean ishaveDefault;
	private Button ok_button;
	private PayKeyBoards payKeyBoards;

	private ProgressDialog mProgressDig;

	Gson mGson;
	private FinalHttp mFinalHttp;
	private AjaxParams mAjaxParams;
	/**
	 * Order object carried from the intent and onward to the next screen; both replies write
	 * fields into it.
	 */
	QQRechargeResultInfo mQQRechargeResultInfoAll;
	/**
	 * Last parsed M130 reply, null until one parses; the withdrawal button refuses to continue
	 * while it is null.
	 */
	QQRechargeResultInfo mQqRechargeResultInfo;

	TradingAccountList mTradingAccountList;
	/**
	 * Parsed from getMaxStmAmt in initValue and used as the inclusive upper bound in
	 * checkWith_dra.
	 */
	Float maxStmAtm;// 最大提现金额
	Float tranFeeAmt;// 手续费

	private TextView light_trancrdno_tv;
	private TextView light_tranamt_tv;
	private TextView light_trantime_tv;
	private TextView light_tranfeeatm_tv;
	private TextView light_arrivaltime_tv;
	private TextView light_koukuanjine_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawals);

		mFinalHttp = new FinalHttp();
		mGson = new Gson();
		mQQRechargeResultInfoAll = (QQRechargeResultInfo) getIntent()
				.getSerializableExtra("QQRechargeResultInfoAll");
		Log.i(TAG, "QQRechargeResultInfo=" + mQQRechargeResultInfoAll);
		// init must run first, because initValue and setOnClickListener use the views it looks up.
		init();
		initValue();
		setOnClickListener();

		// Without a network the request is never sent, so the account list stays empty and only a
		// toast appears.
		if (NetUtils.checkNetStates(getApplicationContext())) {

			mAjaxParams = new AjaxParams();
			mAjaxParams.put("TRDE_CODE", "M111");// 交易码
			mAjaxParams.put("inMno", AuthInfo.getCurrentAuthInfo().getInMno());// 输入的内部商户号
			mAjaxParams.put("USER_NAM", AuthInfo.getCurrentAuthInfo()
					.getUSER_NAME());// 用户名
			mAjaxParams.put("TOKEN_ID", mQQRechargeResultInfoAll.getTOKEN_ID());
			mAjaxParams.put("PASS", mQQRechargeResultInfoAll.getUserPass());// 用户密码

			mFinalHttp.post(AppConfig.API_HOST, mAjaxParams,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String result) {
							Log.i(TAG, "商户信息，返回成功的结果：" + result);
							try {
								mTradingAccountList = mGson.fromJson(result,
										TradingAccountList.class);
							} catch (RuntimeException e) {
								mTradingAccountList = null;
							}
							// An unparsable reply leaves the list empty with no message.
							if (mTradingAccountList == null) {
								return;
							}
							if ("0000".equals(mTradingAccountList
									.getRETURNCODE())) {
								// Each "01" account is added and its uuid written as bankUUID, so
								// with several defaults the last one's uuid is kept.
								for (int i = 0; i < mTradingAccountList
										.getRESULTLIST().size(); i++) {
									if ("01".equals(mTradingAccountList
											.getRESULTLIST().get(i)
											.getDefaultFlg())) {
										list.add(mTradingAccountList
												.getRESULTLIST().get(i));
										mQQRechargeResultInfoAll
												.setBankUUID(mTradingAccountList
														.getRESULTLIST().get(i)
														.getUuid());
										ishaveDefault = true;
										Log.i(TAG, "为01的账户卡信息：" + list);
									}

								}

								// With no default account, every returned account is listed and
								// the adapter is told there is no default.
								if (list.size() == 0) {
									list = mTradingAccountList.getRESULTLIST();
									ishaveDefault = false;
								}
								listView = (ListView) findViewById(R.id.withdrawals_list);
								adapter = new WithdrawalsAdapter(list,
										getApplicationContext(), ishaveDefault);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// Selection is exclusive: tapping an unselected account
										// clears the flag on all accounts, sets it on the tapped
										// one and redraws; tapping the selected account changes
										// nothing.
										currentChoiseTradingAcount = list
												.get(position);
										if (!currentChoiseTradingAcount
												.isOnItemClick()) {
											for (TradingAccount tradingAccount : list) {
												tradingAccount
														.setOnItemClick(false);
											}
											currentChoiseTradingAcount
													.setOnItemClick(true);
											adapter.notifyDataSetChanged();
										}
									}
								});

							}
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnClickListener() {
		with_dra_edittext.setOnFocusChangeListener(this);
	}

	private void init() {
		list = new ArrayList<TradingAccount>();
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ok_button = (Button) findViewById(R.id.ok_button);
		with_dra_edittext = (EditText) findViewById(R.id.with_dra_edittext);
		light_trancrdno_tv = (TextView) findViewById(R.id.light_trancrdno);
		light_tranamt_tv = (TextView) findViewById(R.id.light_tranamt);
		light_trantime_tv = (TextView) findViewById(R.id.light_trantime);
		light_tranfeeatm_tv = (TextView) findViewById(R.id.light_tranfeeatm);
		light_arrivaltime_tv = (TextView) findViewById(R.id.light_arrivaltime);
		light_koukuanjine_tv = (TextView) findViewById(R.id.light_koukuanjine);

	}

	/**
	 * 初始化赋值
	 */
	private void initValue() {

		with_dra_edittext.setHint("当前最大可提现金额"
				+ mQQRechargeResultInfoAll.getMaxStmAmt());

		// Masks the card number to its first four and last four characters around eight asterisks,
		// e.g. "6222021234567890" becomes "6222********7890"; a number shorter than four
		// characters makes substring throw.
		light_trancrdno_tv.setText(mQQRechargeResultInfoAll.getTranCrdNo()
				.substring(0, 4)
				+ "********"
				+ mQQRechargeResultInfoAll.getTranCrdNo().substring(
						mQQRechargeResultInfoAll.getTranCrdNo().length() - 4,
						mQQRechargeResultInfoAll.getTranCrdNo().length()));// 交易卡号

		// Round-trips through Float, so "100" is shown as "100.0".
		light_tranamt_tv.setText(Float.parseFloat(mQQRechargeResultInfoAll
				.getTranAmt())
				+ "");// 交易金额

		// Builds "YYYY-MM-DD HH:MM" from the first eight characters of TranDt and the first four
		// of TranTm; shorter strings make substring throw.
		light_trantime_tv.setText(mQQRechargeResultInfoAll.getTranDt()
				.substring(0, 4)
				+ "-"
				+ mQQRechargeResultInfoAll.getTranDt().substring(4, 6)
				+ "-"
				+ mQQRechargeResultInfoAll.getTranDt().substring(6, 8)
				+ " "
				+ mQQRechargeResultInfoAll.getTranTm().substring(0, 2)
				+ ":"
				+ mQQRechargeResultInfoAll.getTranTm().substring(2, 4));// 交易时间

		light_tranfeeatm_tv.setText(mQQRechargeResultInfoAll.getStmFeeAmt());// 提现手续费

		maxStmAtm=Float.parseFloat(mQQRechargeResultInfoAll.getMaxStmAmt());
		tranFeeAmt=Float.parseFloat(mQQRechargeResultInfoAll.getTranFeeAmt());
		// initValue runs again after a successful M130 reply, so this shows the merged total.
		light_koukuanjine_tv.setText(mQQRechargeResultInfoAll.getTolAmt());// 实际扣款金额

		light_arrivaltime_tv.setText(mQQRechargeResultInfoAll.getArrivalTime());// 到账时间
	}

	/**
	 * Holds the result of the last checkWith_dra call made by the withdrawal button.
	 */
	boolean checkWith = false;

	/**
	 * Returns true only when the field, after dropping its first two characters and commas, parses
	 * as a float between 4925.0 and maxStmAtm inclusive; each failure shows a toast and returns
	 * false. E.g. two leading characters then "5,000.00" gives "5000.00", which is 5000.0 and
	 * passes when maxStmAtm is at least 5000.
	 */
	public boolean checkWith_dra() {
		boolean b = false;
		if ("".equals(with_dra_edittext.getText().toString())) {
			Log.i(TAG, "没点击时EditText=" + with_dra_edittext.getText().toString());
			Toast.makeText(getApplicationContext(), "请输入提现金额",
					Toast.LENGTH_SHORT).show();
		} else {
			with_dra = with_dra_edittext
					.getText()
					.toString()
					.substring(2,
							with_dra_edittext.getText().toString().length())
					.replace(",", "");
			Log.d("WithdrawalsActivity", with_dra);
			if ("".equals(with_dra)) {
				Toast.makeText(getApplicationContext(), "请输入提现金额",
						Toast.LENGTH_SHORT).show();
			} else {
				Float with_dra_int = null;
				try {
					Log.i
					("--", with_dra);
					with_dra_int = Float.parseFloat(with_dra);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "请输入提现金额",
							Toast.LENGTH_SHORT).show();
					return b;
				}
				// Below 4925.0 is rejected; exactly 4925.0 passes.
				if((with_dra_int.floatValue()<4925.0)){
					Toast.makeText(getApplicationContext(), "提现金额需大于4925.00元", Toast.LENGTH_SHORT).show();
				}else if(with_dra_int>maxStmAtm){
					Toast.makeText(getApplicationContext(), "提现金额需小于最大可提金额", Toast.LENGTH_SHORT).show();
				}else{
					b = true;
				}
			}
		}
		return b;
	}

	/**
	 * 当前选中的结算账户
	 */
	private TradingAccount currentChoiseTradingAcount = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:

			finish();
			break;

		case R.id.with_dra_edittext:
			// Opens the amount keyboard on the field, passing this activity as its
			// ConfirmListener, and hands it ok_button before showing it.
			payKeyBoards = new PayKeyBoards(v, this, with_dra_edittext, 1,
					this);
			payKeyBoards.onClick(ok_button);
			payKeyBoards.show();
			break;
		/**
		 * 提现按钮
		 */
		case R.id.withdrawals_button:
			checkWith = checkWith_dra();
			Log.i(TAG, "检查输入的值=" + checkWith);
			if (checkWith) {
				if (!ishaveDefault) {
					// The account check applies only when there is no default, since a default's
					// uuid was already stored during the M111 reply.
					if (currentChoiseTradingAcount == null) {
						Toast.makeText(getApplicationContext(),
								"请选择一个结算账户", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// mQqRechargeResultInfo is only set by jiesuan, so the amount must have been
				// confirmed on the keyboard first.
				if (mQqRechargeResultInfo == null) {
					Toast.makeText(getApplicationContext(),
							"请先确认提现金额", Toast.LENGTH_LONG).show();
					return;
				}
				if ("0000".equals(mQqRechargeResultInfo.getRETURNCODE())) {
					if (!ishaveDefault) {
						// The chosen account's uuid replaces bankUUID here only when no default
						// exists.
						mQQRechargeResultInfoAll
								.setBankUUID(currentChoiseTradingAcount.getUuid());
					}
					Intent intent = new Intent(getApplicationContext(),
							CardholderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("QQRechargeResultInfoAll",
							mQQRechargeResultInfoAll);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					Toast.makeText(getApplicationContext(),
							mQqRechargeResultInfo.getRETURNCON(),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提现结算
	 */
	private void jiesuan(String with_dra) {

		// Posts M130 with the amount and the order number; a fresh AjaxParams replaces the M111
		// parameters.
		mAjaxParams = new AjaxParams();
		mAjaxParams.put("TRDE_CODE", "M130");// 交易码
		mAjaxParams.put("inMno", AuthInfo.getCurrentAuthInfo().getInMno());// 输入的内部商户号
		mAjaxParams.put("stmAmt", with_dra);// 结算金额
		mAjaxParams.put("tranOrdNo", mQQRechargeResultInfoAll.getTranOrdNo());// 系统返回的订单号
		mAjaxParams.put("USER_NAM", AuthInfo.getCurrentAuthInfo().getUSER_NAME());// 用户名
		mAjaxParams.put("TOKEN_ID", mQQRechargeResultInfoAll.getTOKEN_ID());
		mAjaxParams.put("PASS", mQQRechargeResultInfoAll.getUserPass());// 用户密码

		mFinalHttp.post(AppConfig.API_HOST, mAjaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						Log.i(TAG, "成功，结算手续费返回的结果：" + result);
						try {
							mQqRechargeResultInfo = mGson.fromJson(result,
									QQRechargeResultInfo.class);
						} catch (RuntimeException e) {
							mQqRechargeResultInfo = null;
						}
						// An unparsable reply goes to onFailure, which dismisses the progress
						// dialog and shows the network toast.
						if (mQqRechargeResultInfo == null) {
							onFailure(null, 0, result);
							return;
						}
						Log.i(TAG, "mQqRechargeResultInfo="
								+ mQqRechargeResultInfo);
						Log.i(TAG, "mQQRechargeResultInfoAll="
								+ mQQRechargeResultInfoAll);
						if ("0000"
								.equals(mQqRechargeResultInfo.getRETURNCODE())) {
							if (mProgressDig != null)
								mProgressDig.dismiss();
							// Copies the settlement fields, including a new TOKEN_ID, into the
							// shared order object so the next screen and later requests see them.
							mQQRechargeResultInfoAll
									.setUuid(mQqRechargeResultInfo.getUuid());
							mQQRechargeResultInfoAll
									.setResCod(mQqRechargeResultInfo
											.getResCod());
							mQQRechargeResultInfoAll
									.setResMsg(mQqRechargeResultInfo
											.getResMsg());
							mQQRechargeResultInfoAll
									.setStmAmt(mQqRechargeResultInfo
											.getStmAmt());
							mQQRechargeResultInfoAll
									.setStmFeeAmt(mQqRechargeResultInfo
											.getStmFeeAmt());
							mQQRechargeResultInfoAll
									.setTolAmt(mQqRechargeResultInfo
											.getTolAmt());
							mQQRechargeResultInfoAll
									.setTOKEN_ID(mQqRechargeResultInfo
											.getTOKEN_ID());

							// Refreshes the summary views from the merged object on the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									initValue();
								}
							});

						} else {
							if (mProgressDig != null)
								mProgressDig.dismiss();
							Toast.makeText(getApplicationContext(),
									mQqRechargeResultInfo.getRETURNCON(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mProgressDig != null)
							mProgressDig.dismiss();
						Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 隐藏键盘
	 */
	private InputMethodManager inputManager;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch reaching the activity hides the soft keyboard for whichever view holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 当手指按下时，判断用户有没有焦点
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// setOnClickListener only registers this focus listener, so gaining focus is what opens
		// the keyboard here.
		case R.id.with_dra_edittext:
			if (hasFocus) {
				payKeyBoards = new PayKeyBoards(v, this, with_dra_edittext, 1,
						this);
				payKeyBoards.show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("开始销毁", "-------------------");
		// The keyboard is dismissed and cleared only while it is showing.
		if (payKeyBoards != null) {
			if (payKeyBoards.isShowing()) {
				payKeyBoards.dismiss();
				payKeyBoards = null;
			}
		}
	}

	/**
	 * Called through the ConfirmListener given to PayKeyBoards; strips the amount the same way
	 * checkWith_dra does but does not validate it before sending.
	 */
	@Override
	public void onConfirm() {
		with_dra = with_dra_edittext
				.getText()
				.toString()
				.substring(2, with_dra_edittext.getText().toString().length())
				.replace(",", "");
		Log.d("输如的金额", with_dra);
		if (NetUtils.checkNetStates(getApplicationContext())) {
			// The progress dialog is shown before the request and dismissed by both the success
			// and failure paths of jiesuan.
			mProgressDig = DialogUtils.showProDialog(this);// 圆形进度条
			mProgressDig.show();
			jiesuan(with_dra);
		} else {
			if (mProgressDig != null)
				mProgressDig.dismiss();
			Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",
					Toast.LENGTH_SHORT).show();
		}
	}
}
