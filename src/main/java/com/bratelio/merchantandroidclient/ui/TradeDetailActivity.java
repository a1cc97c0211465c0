/*
 * Shows one trade's details, fetched using its LOGNO and MERC_ID intent extras, and offers a
 * cancel action plus a second screen for the same trade. onCreate sets up the layout and injected
 * views. load() then shows a loading dialog, registers this activity on a TradeDetailFetcher's
 * event bus and starts the request. A result reaching the first onEventMainThread handler fills
 * the views and is kept in detailBean, which cancel() later reads; an error reaching the other
 * handler only shows a toast.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.TradeDetailInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.TradeDetailFetcher;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;
import com.bratelio.suixingpayplugin.PluginMainActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TradeDetailActivity extends BaseActivity {

	public final static String KEY_LOGNO="LOGNO";
	/**
	 * Set in load(); dianzipingdan() forwards it under the same "LOGNO" key.
	 */
	private String lOGNO;
	LoadingDialog loadingDialog;
	TradeDetailFetcher tradeDetailFetcher;
	/**
	 * Stays null until a non-null result arrives; cancel() does nothing while it is null.
	 */
	TradeDetailInfo detailBean; //缓存数据对象
	private String MERC_ID;
	@ViewInject(id=R.id.cancel)TextView cancel;
	@ViewInject(id=R.id.trade_detail_jiaoyijine)TextView mTradeDetailJiaoyijine;//交易金额
	@ViewInject(id=R.id.trade_detail_shouxufei)TextView mTradeDetailShouxufei;//手续费
	@ViewInject(id=R.id.trade_detail_jiaoyishijian)TextView mTradeDetailJiaoyiShijian;//交易时间
	@ViewInject(id=R.id.trade_detail_jiaoyileixing)TextView mTradeDetailJiaoyileixing;//交易类型
	@ViewInject(id=R.id.trade_detail_picihao)TextView mTradeDetailPicihao;//批次号
	@ViewInject(id=R.id.trade_detail_liushuihao)TextView mTradeDetailLiushuihao;//流水号
	@ViewInject(id=R.id.trade_detail_jiansuocankaohao)TextView mTradeDetailJiansuocankaohao;//参考号
	@ViewInject(id=R.id.trade_detail_shanghumingcheng)TextView mTradeDetailShanghumingcheng; //商户名称
	@ViewInject(id=R.id.trade_detail_zhongduanhao)TextView mTradeDetailZhongduanhao;//终端号
	@ViewInject(id=R.id.trade_detail_caozuoyuan)TextView mTradeDetailCaozuoyuan; //操作员
	@ViewInject(id=R.id.trade_detail_zhifufangshi)TextView mTradeDetailZhifufangshi; //支付方式
	@ViewInject(id=R.id.trade_detail_kahao)TextView mTradeDetailKahao; //卡号
	@ViewInject(id=R.id.trade_detail_xiaofeirenqun)TextView mTradeDetailXiaofeirenqun; //消费人群
	@ViewInject(id=R.id.trade_detail_shiyongquan)TextView mTradeDetailShiyongquan; //消费者是否使用优惠券
	@ViewInject(id=R.id.dianzipingdan,click="dianzipingdan")TextView mDianzipingdan; //电子凭单
	
	public void dianzipingdan(View v){
		Intent intent = new Intent(this,DianZiPingDanActivity.class);
		intent.putExtra("LOGNO", lOGNO);
		startActivity(intent);
	}
	/**
	 * Registers on the fetcher's event bus before calling get, so a result posted for this request
	 * can reach this activity's handlers.
	 */
	void load() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		lOGNO = getIntent().getStringExtra(KEY_LOGNO);
		MERC_ID = getIntent().getStringExtra("MERC_ID");
		tradeDetailFetcher = new TradeDetailFetcher();
		tradeDetailFetcher.getEventBus().register(this);
		tradeDetailFetcher.get(lOGNO,MERC_ID);
	}
	
	/**
	 * Dismisses the dialog and clears the field so a later event does not dismiss it again. A null
	 * result leaves every view and detailBean untouched.
	 */
	public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<TradeDetailInfo> event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (event.result != null) {
			detailBean=event.result;
			
			mTradeDetailJiaoyijine.setText(TextUtil.toStandardMoneyFormat(detailBean.getTRADEBLANCE()));//交易金额
			
			mTradeDetailShouxufei.setText(TextUtil.toStandardMoneyFormat(detailBean.getFEE()));//手续费
			
			mTradeDetailJiaoyiShijian.setText(detailBean.getTXNTM());//交易时间
			
			mTradeDetailJiaoyileixing.setText(detailBean.getTXNTYP());//交易类型
			
			mTradeDetailPicihao.setText(detailBean.getBATNO());//批次号
			
			mTradeDetailLiushuihao.setText(detailBean.getLOGNO());//流水号
			
			mTradeDetailJiansuocankaohao.setText(detailBean.getQUERYNO());//参考号
			
			mTradeDetailShanghumingcheng.setText(detailBean.getMERCCNM());//商户名称
			
			mTradeDetailZhongduanhao.setText(detailBean.getPOSNO());//终端号
			
			mTradeDetailCaozuoyuan.setText(detailBean.getOPERATOR());//操作员
			
			mTradeDetailZhifufangshi.setText(detailBean.getPAYTYP());//支付方式
			
			mTradeDetailKahao.setText(detailBean.getCRDNO());//卡号
			
			mTradeDetailXiaofeirenqun.setText(detailBean.getISMEMBER());//消费人群
			
			mTradeDetailShiyongquan.setText(detailBean.getHASCOUPON());//消费者是否使用优惠券
			// SIGNFLAG 1 reveals mDianzipingdan; any other value leaves it as laid out and gives
			// the cancel button a different background instead.
			if(detailBean.getSIGNFLAG() == 1 ){
				mDianzipingdan.setVisibility(View.VISIBLE);
			}else{
				cancel.setBackgroundResource(R.drawable.btn_roundness_blue_pressed);
			}
			// A negative amount, such as -30.00, hides the cancel button whatever SIGNFLAG is.
			if(detailBean.getTRADEBLANCE() < 0){
				cancel.setVisibility(View.GONE);
			}
			
		}
	}
	
	public void onEventMainThread(DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		ExceptionHandler.toastShort(this, event.e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail);
		initActionBar();
		// Binds the @ViewInject fields once the layout exists; load() comes after so the views are
		// bound before any result is shown.
		FinalActivity.initInjectedView(this);
		load();
	}
	
	/**
	 * 撤销按钮，交易无电子签名时弹出对话框提示用户
	 */
	public void cancel(View btn) {
		// Covers taps made before the detail has loaded or after a failed load.
		if (detailBean == null) {
			return;
		}
		if(detailBean.getSIGNFLAG() != 1){//没有电子签名
			AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
			tDialog.setIcon(android.R.drawable.ic_dialog_info);
			tDialog.setTitle("提示");
			tDialog.setMessage("该交易无电子签名无法发起撤销");
			tDialog.setCancelable(false);
			// A null listener makes the button just close the dialog.
			tDialog.setPositiveButton(R.string.ensure,null);
			tDialog.show();
		}else{
			Intent intent=new Intent(this,PluginMainActivity.class);
			intent.putExtra("KEY","GatheringCancel");
			intent.putExtra("RET_RE_NO_37", detailBean.getQUERYNO());
			intent.putExtra("CSEQ_NO_11", detailBean.getLOGNO());
			intent.putExtra("Batch_No", detailBean.getBATNO());
			// The amount is sent as the formatted money string, not the raw number.
			intent.putExtra("TTXN_AMT_4", String.valueOf(TextUtil.toStandardMoneyFormat(detailBean.getTRADEBLANCE())));
			// The merchant id comes from the current login, not from the MERC_ID extra this screen
			// was opened with.
			intent.putExtra("MERC_CD", AuthInfo.getCurrentAuthInfo().getMERC_ID());
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Null only if load() never ran; unregistering stops the bus from calling into a destroyed
		// activity.
		if (tradeDetailFetcher != null) {
			tradeDetailFetcher.getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
