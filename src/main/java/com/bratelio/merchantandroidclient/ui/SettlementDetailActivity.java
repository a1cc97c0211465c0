/*
 * Shows the details of one settlement, chosen by the settlement number and merchant id passed in
 * the intent. onCreate lays out and injects the views, then calls load. load sends the user to
 * login if the session is too old or has no token. Otherwise it shows a loading dialog and starts
 * a SettDetailFetcher, whose event bus calls back one of the onEventMainThread overloads. Tapping
 * the other income view starts two more fetchers once. Their List results become rows in the
 * income and pay panels. onDestroy unregisters this activity from every fetcher that was created.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.OtherPayIncome;
import com.bratelio.merchantandroidclient.entity.SettDetailInfo;
import com.bratelio.merchantandroidclient.provider.OtherIncomeOrPayFetcher;
import com.bratelio.merchantandroidclient.provider.SettDetailFetcher;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 结算详情
 */
public class SettlementDetailActivity extends BaseActivity {
	public static final String TAG = "SettlementDetailActivity";
	public static final String KEY_STLID = "STLID";//参数 - 结算流水号
	public static final String KEY_MERC_ID = "MERC_ID";//参数 - 商户ID
	private String STLID;
	private String MERC_ID;

	@ViewInject(id = R.id.sett_detail_jiesuanjinge) TextView mSettDetailJiesuanjinge;//结算金额
	@ViewInject(id = R.id.sett_detail_shouxufei) TextView mSettDetailShouxufei;//手续费
	@ViewInject(id = R.id.sett_detail_jiesuanfangshi) TextView mSettDetailJiesuanfangshi;//结算方式
	@ViewInject(id = R.id.sett_detail_zhuantai) TextView mSettDetailZhuantai;//状态
	@ViewInject(id = R.id.sett_detail_yujidaozhang) TextView mSettDetailYujidaozhang;//预计到账
	@ViewInject(id = R.id.sett_detail_jiesuanriqi) TextView mSettDetailJiesuanriqi;//结算日期
	@ViewInject(id = R.id.sett_detail_other_gain_panel) LinearLayout sett_detail_other_gain_panel;
	@ViewInject(id = R.id.sett_detail_other_pay_panel) LinearLayout sett_detail_other_pay_panel;

	private OtherIncomeOrPayFetcher incomeFetcher, payFetcher;
	//网络请求管理器
	SettDetailFetcher settDetailFetcher;
	//页面加载提示框
	LoadingDialog loadingDialog;
	//数据模型
	private SettDetailInfo detailBean;
	//请求次数，计数器
	int requestCount = 0;
	@ViewInject(click = "other_gain_click", id = R.id.sett_detail_other_gain) View sett_detail_other_gain;

	/**
	 * 加载界面<br>
	 * 先判断当前是否还处于登录状态，及是否登录过期。
	 * 如果超时或者还未登录过，则跳转到登录界面，要求登录
	 */
	void load() {
		Date last = new Date();

		// 36 * 60 * 60 * 1000 is 129,600,000 ms, or 36 hours, which still fits in an int. A
		// session older than that since the stored launch time, or an empty token, counts as
		// logged out.
		if (last.getTime() - Database.getLaunchTime().getTime() > 36 * 60 * 60 * 1000 || AuthInfo.getCurrentAuthInfo().getTOKEN_ID().length() <= 0) {
			AuthInfo mauth = AuthInfo.getCurrentAuthInfo();
			// The saved password is cleared before the login screen opens, and finish removes this
			// page so Back cannot return to it.
			mauth.setPASS("");
			AuthInfo.updateCurrentAuthInfo(mauth);
			Intent t = new Intent(SettlementDetailActivity.this, LoginActivity.class);
			startActivity(t);
			SettlementDetailActivity.this.finish();
		} else {
			requestCount = 0;
			STLID = getIntent().getStringExtra(KEY_STLID);
			MERC_ID = getIntent().getStringExtra(KEY_MERC_ID);
			// With no settlement number, no dialog is shown and no request is sent, so every field
			// keeps its layout text.
			if (!TextUtils.isEmpty(STLID)) {
				loadingDialog = new LoadingDialog(SettlementDetailActivity.this);
				loadingDialog.show();
				//通过网络请求管理器，获取数据
				settDetailFetcher = new SettDetailFetcher();
				// This activity registers on the fetcher's bus before get is called, so the result
				// event already has a subscriber when it arrives.
				settDetailFetcher.getEventBus().register(this);
				settDetailFetcher.get(STLID, MERC_ID);
			}
		}
	}

	/**
	 * 事件处理：异步线程完成后，会返回该事件<br>
	 * 这里做界面绑定更新 
	 * @param event 请求完成事件，结果为SettDetailInfo
	 */
	public void onEventMainThread(com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent event) {
		// Every completion event is counted, including the income and pay list results.
		requestCount++;//请求次数+1

		// The dialog is nulled after dismissal, so later events from the income and pay fetchers
		// skip this block.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// The other income (incomeFetcher) and other pay (payFetcher) lines go into their panels.
		if (event.result instanceof List) {
			// The sender is compared by identity. Any List result not sent by incomeFetcher goes
			// into the pay panel.
			LinearLayout panel = event.sender == incomeFetcher ? sett_detail_other_gain_panel : sett_detail_other_pay_panel;
			for (OtherPayIncome item : (List<OtherPayIncome>) event.result) {
				// The row is inflated against the panel so it gets the panel's layout params, but
				// not attached until addView.
				View row = getLayoutInflater().inflate(R.layout.other_pay_income, panel, false);
				((TextView) row.findViewById(R.id.name)).setText(item.NAME);
				((TextView) row.findViewById(R.id.sum)).setText(TextUtil.toStandardMoneyFormat(item.AMOUNT));
				panel.addView(row);
			}
		}
		if (event.result != null && event.result instanceof SettDetailInfo) {
			//网络请求结果
			detailBean = (SettDetailInfo) event.result;
			mSettDetailJiesuanjinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getSTLBALENCE()));//结算金额
			mSettDetailShouxufei.setText(TextUtil.toStandardMoneyFormat(detailBean.getFEE()));//手续费
			Log.i(TAG, "结算方式");
			// Each known settlement mode code sets its label. A code outside 00, 01, 02, 04, 05
			// and 06 leaves the field's previous text unchanged.
			if ("01".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("自动");
			} else if ("00".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("手动");
			} else if ("02".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("独立结算");
			} else if ("04".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("商户付款");
			} else if ("05".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("手刷单笔结算");
			}else if ("06".equals(detailBean.getSetMod())) {//结算方式
				mSettDetailJiesuanfangshi.setText("闪电到账");
			}
			// Six zeros are appended to STLDATE before DateUtil reads it, and only month and day
			// are shown.
			mSettDetailJiesuanriqi.setText(DateUtil.toDateStr(detailBean.getSTLDATE() + "000000", "MM-dd"));//结算日期
		}
	}

	/**
	 * 事件处理：异步请求出错时，会返回该事件
	 * @param event 错误事件
	 */
	public void onEventMainThread(com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// On error the dialog is closed and a short toast is shown. Views filled by earlier events
		// stay as they are.
		ExceptionHandler.toastShort(SettlementDetailActivity.this, event.e);
	}

	/**
	 * 其他收入与支出：载入该结算的其他收入和其他支出（一次）
	 */
	public void other_gain_click(View v) {
		// The null check makes both requests run once per activity instance, so repeated taps do
		// not add duplicate rows.
		if (incomeFetcher == null) {
			incomeFetcher = new OtherIncomeOrPayFetcher();
			incomeFetcher.getEventBus().register(this);
			incomeFetcher.getIncome(STLID, MERC_ID);
			// Both fetchers report to this activity. Their results are told apart in
			// onEventMainThread by comparing event.sender.
			payFetcher = new OtherIncomeOrPayFetcher();
			payFetcher.getEventBus().register(this);
			payFetcher.getPay(STLID, MERC_ID);
		}
	}

	/**
	 * OnCreate回调函数，第一次载入界面的时候，由系统自动回调此函数
	 * 
	 * @param savedInstanceState 之前保存的状态，可为空
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, as the
		// platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sett_detail);

		initActionBar();

		// Injection runs after setContentView so the annotated ids can be found. load needs these
		// views filled in.
		FinalActivity.initInjectedView(this);

		load();
	}

	@Override
	protected void onDestroy() {
		// The null checks are needed because the income and pay fetchers exist only after the
		// other income view is tapped.
		if (settDetailFetcher != null) {
			settDetailFetcher.getEventBus().unregister(this);
		}
		if (incomeFetcher != null) {
			incomeFetcher.getEventBus().unregister(this);
		}
		if (payFetcher != null) {
			payFetcher.getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
