/*
 * Collects a cardholder's name, ID number and three photos for a transfer described by a
 * QQRechargeResultInfo from the starting Intent, checks them, and posts them with the transfer
 * fields to AppConfig.API_HOST. The photo paths are public static fields that outlive this
 * instance. onResume reads them to mark each camera icon as done. They are cleared, together with
 * the LightPhotoInfo values, on the action-bar back button, the back and home keys, a successful
 * reply and onDestroy. A submit runs onClick, then checkSubmmit, then a network check, then
 * httpLightTo, whose callback opens LightResultActivity with the outcome.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.LightPhotoInfo;
import com.bratelio.merchantandroidclient.entity.QQRechargeResultInfo;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.CheckIdCardNum;
import com.bratelio.merchantandroidclient.util.TextUtil;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.NetUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: CardholderInfoActivity
 * @Description: 持卡人信息的 Activity
 */
public class CardholderInfoActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String BANK_CARD_PATH = "bank_card_path";
	public static final String BILL_CARD_PATH = "bill_card_path";
	public static final String ID_CARD_PATH = "id_card_path";
	/**
	 * Intent extra key carrying PhotoIntoActivity.CARDDEMO, BANKDEMO or PICTUREDEMO, one per
	 * camera icon.
	 */
	public static final String PHOTOTYPE = "phototype";

	// 三个拍照按钮的标记
	static boolean id_card = true; // 第一个按钮的标记
	static boolean bank_id = true; // 第二个按钮的标记
	static boolean bill_picture = true; // 第三个按钮的标记

	// 三张照片是否已拍摄的标记
	static boolean is_id_card_photo = false; // 身份证照片
	static boolean is_bank_id_photo = false; // 银行卡照片
	static boolean is_bill_picture_photo = false;// 销售票据照片

	private static final String TAG = CardholderInfoActivity.class
			.getSimpleName();

	EditText id_name; // 持卡人姓名的EditText
	EditText edittext_idcard_number; // 身份证证号码的EditText
	String name; // 持卡人姓名
	/**
	 * Static, so the value survives this instance and is read again in onResume when another
	 * screen returns; null blocks submission in checkSubmmit.
	 */
	public static String id_card_path = null; // 持卡人身份证照片地址
	public static String bank_card_path = null; // 持卡人银行卡照片地址
	public static String bill_card_path = null; // 持卡人销售票据照片地址

	private ImageView light_hand_card; // 身份证的ImageVIew

	private ImageView light_bank_card; // 银行的ImageVIew

	private ImageView light_ticket; // 销售票据的ImageVIew
	private Button submit_Btn; // 提交的Button
	private ImageView back_Iv; // ActionBar返回键
	private Intent intent; // Intent
	String idcard_number; // 持卡人身份证号码
	public Context mContext; // Context

	/** 是否点击 */
	boolean isclick = false;
	/** 定义最后一次点击 */
	long lastClick;
	// 闪电划款的服务器返回的结果的一些列内容。
	private QQRechargeResultInfo mQQRechargeResultInfoAll;
	// 向服务器发送线性表单
	private FinalHttp mFinalHttp; // 向服务器发送线性表单
	private Gson mGson; // 解析用具
	// 进度条
	private ProgressDialog mProgressDig;

	/**
	 * Views are looked up before listeners are attached, since initOnclick calls
	 * setOnClickListener on the fields initView fills; the HTTP client and Gson are first used on
	 * submit.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardholder_info);
		mContext = this;
		// 初始化数据
		mQQRechargeResultInfoAll = (QQRechargeResultInfo) getIntent()
				.getSerializableExtra("QQRechargeResultInfoAll");

		// The caller must put this extra; httpLightTo reads its amount, reference, order, fee,
		// total and bank fields without a null check.
		Log.i(TAG, "mQQRechargeResultInfoAll=" + mQQRechargeResultInfoAll);
		// 初始化@FindviewByID的组件
		initView();
		// 初始化 相机点击事件
		initOnclick();
		// 初始化数据
		init();

	}

	/**
	 * @Title: init
	 * @Description: 向服务器请求得变量
	 */
	private void init() {
		// 向服务器发送线性表单
		mFinalHttp = new FinalHttp();
		// 解析用具
		mGson = new Gson();
	}

	/**
	 * @Title: initOnclick
	 * @Description: 设置所有相机和按钮的点击事件
	 */
	private void initOnclick() {

		light_hand_card.setOnClickListener(this);

		light_bank_card.setOnClickListener(this);

		light_ticket.setOnClickListener(this);

		back_Iv.setOnClickListener(this);

		submit_Btn.setOnClickListener(this);

	}

	/**
	 * @Title: initView
	 * @Description: 初始化View的IBid
	 */
	private void initView() {

		id_name = (EditText) this.findViewById(R.id.id_name);

		edittext_idcard_number = (EditText) this
				.findViewById(R.id.edittext_idcard_number);

		light_hand_card = (ImageView) this.findViewById(R.id.light_hand_card);

		light_bank_card = (ImageView) this.findViewById(R.id.light_bank_card);

		light_ticket = (ImageView) this.findViewById(R.id.light_ticket);

		back_Iv = (ImageView) this.findViewById(R.id.action_bar_back);

		submit_Btn = (Button) this.findViewById(R.id.button_submit);
	}

	/**
	 * Dispatches on view id: back clears the shared photo state and closes, each camera icon opens
	 * PhotoIntoActivity with its photo type, and submit reads both text fields before validating,
	 * so checkSubmmit and httpLightTo see the current input.
	 */
	public void onClick(View v) {
		Log.d(TAG, "onClick v ==============" + v.getId());
		switch (v.getId()) {
		case R.id.action_bar_back:
			// Both the static paths and the LightPhotoInfo values are reset, so a later instance's
			// onResume sees no photos marked done.
			id_card_path = null;
			bank_card_path = null;
			bill_card_path = null;

			LightPhotoInfo.setId_card_path(null);
			LightPhotoInfo.setBank_card_path(null);
			LightPhotoInfo.setBill_card_path(null);
			if (mProgressDig != null) {
				mProgressDig.dismiss();
			}

			CardholderInfoActivity.this.finish();
			break;

		case R.id.light_hand_card:
			// 设置第一个按钮的值
			id_card = true;

			intent = new Intent(mContext, PhotoIntoActivity.class);

			intent.putExtra(PHOTOTYPE, PhotoIntoActivity.CARDDEMO);
			CardholderInfoActivity.this.startActivity(intent);
			Log.d(TAG, "start PhotoInfoActivity");
			break;

		case R.id.light_bank_card:
			// 设置第二个按钮的值
			bank_id = true;

			intent = new Intent(getApplicationContext(),
					PhotoIntoActivity.class);
			intent.putExtra(PHOTOTYPE, PhotoIntoActivity.BANKDEMO);
			CardholderInfoActivity.this.startActivity(intent);
			break;

		case R.id.light_ticket:
			// 设置第三个按钮的值
			bill_picture = true;

			intent = new Intent(getApplicationContext(),
					PhotoIntoActivity.class);
			intent.putExtra(PHOTOTYPE, PhotoIntoActivity.PICTUREDEMO);
			CardholderInfoActivity.this.startActivity(intent);
			break;

		case R.id.button_submit:
			// 提交事件

			// 获取内容
			idcard_number = edittext_idcard_number.getText().toString().trim();// 身份证证号码
			name = id_name.getText().toString().trim();

			Log.i(TAG, "idcard_number.length()=" + idcard_number.length());

			// Validation runs before the network check, so a missing field is reported even when
			// offline.
			if (checkSubmmit()) {
				// 判断手机网络
				if (NetUtils.checkNetStates(mContext)) {
					// 发送数据
					httpLightTo();
				} else {

					Toast.makeText(mContext, "请保持手机可以正常上网！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: checkSubmmit
	 * @Description: 检验提交时候的信息填写情况
	 * @return boolean 检验之后的返回参数
	 */
	private boolean checkSubmmit() {
		boolean result = false;

		// 获取持卡人姓名
		if ("".equals(name)) {
			Toast.makeText(getApplicationContext(), "持卡人姓名不能为空",
					Toast.LENGTH_SHORT).show();
		}
		// 验证持卡人姓名
		else if (!isNameValid(name)) {
			Toast.makeText(getApplicationContext(), "持卡人姓名格式有误", Toast.LENGTH_SHORT).show();
		}
		// 验证身份证号码
		else if ("".equals(idcard_number)) {

			Toast.makeText(getApplicationContext(), "身份证号不能为空",
					Toast.LENGTH_SHORT).show();
		}

		else if (!checkIdcard() || (idcard_number.length() != 18)) {

			Toast.makeText(getApplicationContext(), "身份证号格式错误", Toast.LENGTH_SHORT).show();
		}

		// 验证上传照片
		else if (id_card_path == null) {

			Toast.makeText(getApplicationContext(), "请拍摄持卡人手持身份证银行卡照片",
					Toast.LENGTH_SHORT).show();
		} else if (bank_card_path == null) {

			Toast.makeText(getApplicationContext(), "请拍摄持卡人身份证银行卡照片",
					Toast.LENGTH_SHORT).show();
		} else if (bill_card_path == null) {

			Toast.makeText(getApplicationContext(), "请拍摄刷卡小票",
					Toast.LENGTH_SHORT).show();

		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Passes idcard_number to CheckIdCardNum.IDCardValidate and returns true only when the result
	 * is the empty literal; any of the three caught exceptions leaves the result null, so the
	 * method returns false.
	 */
	private boolean checkIdcard() {
		String mIdCardValidate = null;
		try {
			mIdCardValidate = CheckIdCardNum.IDCardValidate(idcard_number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		boolean b = mIdCardValidate == "";
		return b;

	}

	/**
	 * @Title: HttpLightTo
	 * @Description: 发送照片信息到服务器
	 * @return void 返回参数
	 */
	private void httpLightTo() {
		// 设置提示
		mProgressDig = DialogUtils.showProDialog(CardholderInfoActivity.this);
		// 开机进度条带入
		mProgressDig.show();

		AjaxParams mAjaxParams = new AjaxParams();
		// 设置交易类型
		mAjaxParams.put("TRDE_CODE", "M132");
		Log.i(TAG, "TRDE_CODE=M132");

		mAjaxParams.put("inMno", HomeLightToAccount.mInMno);
		Log.i(TAG, "inMno=" + AuthInfo.getCurrentAuthInfo().getInMno());
		// 设置商户编号
		mAjaxParams.put("mno", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		Log.i(TAG, "mno=" + AuthInfo.getCurrentAuthInfo().getMERC_ID());

		// 交易金额
		mAjaxParams.put("stmAmt", mQQRechargeResultInfoAll.getStmAmt());
		Log.i(TAG, "stmAmt=" + mQQRechargeResultInfoAll.getStmAmt());
		// 设置 交易参考号
		mAjaxParams.put("retReNo", mQQRechargeResultInfoAll.getRetReNo());
		Log.i(TAG, "retReNo=" + mQQRechargeResultInfoAll.getRetReNo());
		// 订单号
		mAjaxParams.put("tranOrdNo", mQQRechargeResultInfoAll.getTranOrdNo());
		Log.i(TAG, "tranOrdNo=" + mQQRechargeResultInfoAll.getTranOrdNo());
		// 手续费
		mAjaxParams.put("stmFeeAmt", mQQRechargeResultInfoAll.getStmFeeAmt());
		Log.i(TAG, "stmFeeAmt=" + mQQRechargeResultInfoAll.getStmFeeAmt());
		// 合计金额
		mAjaxParams.put("tolAmt", mQQRechargeResultInfoAll.getTolAmt());
		Log.i(TAG, "tolAmt=" + mQQRechargeResultInfoAll.getTolAmt());
		// 银行唯一标识
		mAjaxParams.put("stmBnkUuid", mQQRechargeResultInfoAll.getBankUUID());
		Log.i(TAG, "stmBnkUuid=" + mQQRechargeResultInfoAll.getBankUUID());
		// 设置提交的持卡人姓名
		mAjaxParams.put("idCardName", name);
		Log.i(TAG, "idCardName=" + name);
		// 设置 持卡人身份证号
		mAjaxParams.put("idCardNumber", idcard_number);
		Log.i(TAG, "idCardNumber=" + idcard_number);
		// 设置上传的文件
		mAjaxParams.put("idCardImgPath", id_card_path);
		Log.i(TAG, "idCardImgPath=" + id_card_path);
		// 设置上传的文件2
		mAjaxParams.put("bnkCardImgPath", bank_card_path);
		Log.i(TAG, "bnkCardImgPath=" + bank_card_path);
		// 设置上传的文件3
		mAjaxParams.put("ticketImgPath", bill_card_path);
		Log.i(TAG, "ticketImgPath=" + bill_card_path);

		mAjaxParams.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// 向服务器发送数据
		mFinalHttp.post(AppConfig.API_HOST, mAjaxParams,
				new AjaxCallBack<String>() {

					// A body Gson cannot parse, or one that parses to null such as an empty
					// string, is routed to onFailure with a null throwable and code 0, so the user
					// sees the same toast as for a network failure.
					public void onSuccess(String t) {

						Log.i(TAG, "闪电提交成功，返回的结果：" + t);
						QQRechargeResultInfo mQqRechargeResultInfo = null;
						try {
							mQqRechargeResultInfo = mGson.fromJson(t, QQRechargeResultInfo.class);
						} catch (RuntimeException e) {
							Log.d(TAG, e.toString());
						}
						if (mQqRechargeResultInfo == null) {
							onFailure(null, 0, t);
							return;
						}

						Log.i(TAG, "mQqRechargeResultInfo="
								+ mQqRechargeResultInfo);

						// 跳转页面
						Intent intent = new Intent(
								getApplicationContext(),
								LightResultActivity.class);

						// Only the return code "0000" counts as success, and then the shared photo
						// state is cleared. On any other code the server message from getRETURNCON
						// is passed as Result and the photos stay set, so a retry needs no new
						// pictures.
						if ("0000"
								.equals(mQqRechargeResultInfo.getRETURNCODE())) {
							// 返回的的结果
							intent.putExtra("isResult", true);
							if (mProgressDig != null) {
								// 取消提示
								mProgressDig.dismiss();
							}

							id_card_path = null;
							bank_card_path = null;
							bill_card_path = null;

							LightPhotoInfo.setId_card_path(null);
							LightPhotoInfo.setBank_card_path(null);
							LightPhotoInfo.setBill_card_path(null);

						} else {
							if (mProgressDig != null) {
								// 取消提示
								mProgressDig.dismiss();
							}
							// 返回的错误信息
							intent.putExtra("Result",
									mQqRechargeResultInfo.getRETURNCON());
							intent.putExtra("isResult", false);
						}
						// LightResultActivity is started on top; this activity is not finished
						// here, so it stays on the back stack.
						CardholderInfoActivity.this.startActivity(intent);
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.e(TAG, "闪电提交失败：" + errorNo + " " + strMsg, t);
						if (mProgressDig != null) {
							// 取消提示
							mProgressDig.dismiss();
						}
						Toast.makeText(mContext, "提交失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * @Title: isNameValid
	 * @Description: 检验用户名是否有效
	 * @param name
	 * @return true:有效 false：无效
	 */
	private boolean isNameValid(String name) {
		return !TextUtils.isEmpty(name) && name.length() <= 10
				&& TextUtil.checkNameChese(name.replace("·", ""));

	}

	/**
	 * @Title: getFileExtension
	 * @Description: 获取文件类型
	 * @param fileUrl
	 * @return String 返回得文件类型
	 */
	private static String getFileExtension(String fileUrl) {
		String extension = null;
		File file = new File(fileUrl);
		String name = file.getName();

		if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
			extension = name.substring(name.lastIndexOf(".") + 1);
		} else {
			extension = "";
		}
		return extension;

	}

	/**
	 * Runs each time this screen comes back to the front, so each non-null static path switches
	 * its icon's background to R.drawable.ok; a null path leaves the background as it is.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (id_card_path != null) {
			Log.i(TAG, "第一张图片路径" + id_card_path);
			light_hand_card.setBackgroundResource(R.drawable.ok);
		}
		if (bank_card_path != null) {
			Log.i(TAG, "第二张图片路径" + bank_card_path);
			light_bank_card.setBackgroundResource(R.drawable.ok);
		}
		if (bill_card_path != null) {
			Log.i(TAG, "第三张图片路径" + bill_card_path);
			light_ticket.setBackgroundResource(R.drawable.ok);
		}
	}

	/**
	 * Clears the shared photo state whenever this instance is destroyed, covering exits that do
	 * not pass through the back handlers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDig != null) {
			// 取消提示
			mProgressDig.dismiss();
		}
		id_card_path = null;
		bank_card_path = null;
		bill_card_path = null;

		LightPhotoInfo.setId_card_path(null);
		LightPhotoInfo.setBank_card_path(null);
		LightPhotoInfo.setBill_card_path(null);
	}

	/**
	 * Back and home both clear the shared photo state and dismiss the dialog. The event is then
	 * passed to the superclass, so the default key handling, such as finishing on back, still
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			id_card_path = null;
			bank_card_path = null;
			bill_card_path = null;

			LightPhotoInfo.setId_card_path(null);
			LightPhotoInfo.setBank_card_path(null);
			LightPhotoInfo.setBill_card_path(null);
			if (mProgressDig != null) {
				// 取消提示
				mProgressDig.dismiss();
			}

		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			id_card_path = null;
			bank_card_path = null;
			bill_card_path = null;

			LightPhotoInfo.setId_card_path(null);
			LightPhotoInfo.setBank_card_path(null);
			LightPhotoInfo.setBill_card_path(null);
			if (mProgressDig != null) {
				// 取消提示
				mProgressDig.dismiss();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
