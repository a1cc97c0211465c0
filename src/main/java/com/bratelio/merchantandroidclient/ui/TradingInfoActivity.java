/*
 * Shows two lists for the current merchant: application records and settlement records. onCreate
 * finds the views, then, only if the network is available, initData sends two independent POSTs to
 * AppConfig.API_HOST with trade codes M133 and M121. Each response is checked for return code
 * "0000", mapped with Gson into the shared list or settleList, and handed to its own Handler,
 * which builds an adapter and attaches it to the matching ListView. Tapping an application row
 * opens TradingInfoResultActivity with that row's status and order number.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.adapter.SettleAccountsInfoAdapter;
import com.bratelio.merchantandroidclient.adapter.TradingInfoAdapter;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.entity.SettleAccountsInfoList;
import com.bratelio.merchantandroidclient.entity.TradingInfo;
import com.bratelio.merchantandroidclient.entity.TradingInfoList;
import com.bratelio.merchantandroidclient.entity.TradingSettleAccount;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ReturnUtils;
import com.bratelio.shoushua.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的管理交易信息页面
 *
 */
public class TradingInfoActivity extends BaseActivity {

	/** 申请 **/
	public static final int UPDATE_LIST_VIEW = 0;

	/** 结算  **/
	public static final int UPDATE_SETTLE_LIST_VIEW = 1;

	private static final String TAG = TradingInfoActivity.class.getSimpleName();

	public Context mContext;

	private FinalHttp mFinalHttp;
	private Gson mGson;

	/**
	 * Filled by the M133 response, and read both by mHandler and by the row click listener.
	 */
	private List<TradingInfoList> list;
	private TradingInfoAdapter adapter;
	private ListView listView;

	/**
	 * Created empty in initView and only added to by the M121 callback. Entries are appended,
	 * never cleared.
	 */
	private List<SettleAccountsInfoList> settleList;
	private SettleAccountsInfoAdapter settleAdapter;
	private ListView settleListView;

	TradingInfo mTradingInfo;
	TradingSettleAccount mTradingSettleAccount;

	
	/**
	 * Created on the main thread, so every message it receives rebuilds the application list's
	 * adapter on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message mMessage) {
			switch (mMessage.what) {
			case UPDATE_LIST_VIEW:

				adapter = new TradingInfoAdapter(getApplicationContext(), list);
				listView.setAdapter(adapter);
				break;
			}
		}
	};

	/**
	 * Same pattern for the settlement list; a new adapter is built from settleList each time the
	 * message arrives.
	 */
	Handler mSettleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_SETTLE_LIST_VIEW:
				settleAdapter = new SettleAccountsInfoAdapter(
						getApplicationContext(), settleList);
				settleListView.setAdapter(settleAdapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trading_info);
		mContext = this;
		mFinalHttp = new FinalHttp();
		initView();
		if (NetUtils.checkNetStates(getApplicationContext())) {
			initData();
		} else {
			Toast.makeText(getApplicationContext(), "请保持手机可以正常上网！",
					Toast.LENGTH_SHORT).show();
		}
		// Registered after initView, because it needs listView; it is set up whether or not the
		// network check passed.
		onClickListener();
	}

	private void onClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped row's stmSts under TradingInfoResultActivity.DATA and its
				// ordNo under TradingInfoResultActivity.ordNo, which that activity reads in its
				// onCreate.
				TradingInfoList mTradingInfoList=list.get(position);
				if (list!=null&&list.size()>position) {
					Intent tradingResult_intent = new Intent(mContext,
							TradingInfoResultActivity.class);
					tradingResult_intent.putExtra(TradingInfoResultActivity.DATA, list.get(position).getStmSts());
					tradingResult_intent.putExtra(TradingInfoResultActivity.ordNo, mTradingInfoList.getOrdNo());
					startActivity(tradingResult_intent);
				}

			}
		});

	}

	
	/**
	 * Both requests are sent together, and neither waits for the other, so the two lists can fill
	 * in either order. Each request carries inMno and TOKEN_ID from the current AuthInfo.
	 */
	private void initData() {
		mGson=new Gson();
		
		AjaxParams mAjaxParams = new AjaxParams();
		mAjaxParams.put("TRDE_CODE", "M133");
		mAjaxParams.put("inMno", AuthInfo.getCurrentAuthInfo().getInMno());
		 mAjaxParams.put("setMod", "06");
		mAjaxParams.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		mFinalHttp.post(AppConfig.API_HOST,
				mAjaxParams, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {

						Log.i(TAG, "申请记录 返回数据=" + t);
						
						JSONObject result;
						try {
							result = new JSONObject(t);
							String code = ReturnUtils.getReturnCode(result);
							String error = ReturnUtils.getReturnCon(result);
							// Only "0000" is accepted. Any other code shows the server's return
							// text, and any exception thrown while parsing or mapping shows a
							// parse-failure toast.
							if (code.equals("0000")) {
								mTradingInfo=mGson.fromJson(t, TradingInfo.class);
								// The list is replaced, and the view refreshed, only when the
								// mapped response has a non-null RESULTLIST.
								if (mTradingInfo != null&& mTradingInfo.getRESULTLIST() != null) {
									list=mTradingInfo.getRESULTLIST();
									mHandler.sendEmptyMessage(UPDATE_LIST_VIEW);
								}
							}else {
								Toast.makeText(mContext,
										error, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "申请记录数据解析失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		
		AjaxParams mAjaxParams02 = new AjaxParams();
		mAjaxParams02.put("TRDE_CODE", "M121");
		mAjaxParams02.put("inMno", AuthInfo.getCurrentAuthInfo().getInMno());
		 mAjaxParams02.put("setMod", "06");
		mAjaxParams02.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		
		mFinalHttp.post(AppConfig.API_HOST, mAjaxParams02, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.i(TAG, "成功，结算记录返回的结果："+t);
				JSONObject result;
				try {
					result = new JSONObject(t);
				
				String code=ReturnUtils.getReturnCode(result);
				String error=ReturnUtils.getReturnCon(result);
				if (code.equals("0000")) {
					TradingSettleAccount mTradingSettleAccount=mGson.fromJson(t, TradingSettleAccount.class);
					// The loop runs only for a non-empty RESULTLIST. Each entry's setSts is
					// matched against three groups, and a matching entry gets a display remark and
					// is added to settleList. For example, "08" becomes 付款成功; "00", "02", "04" and
					// "06" become 待付款; "01", "03", "05", "07" and "09" become 付款失败. Any other
					// status is left out.
					if (mTradingSettleAccount!=null&&mTradingSettleAccount.getRESULTLIST()!=null&&mTradingSettleAccount.getRESULTLIST().size()>0) {
						for (int i = 0; i < mTradingSettleAccount.getRESULTLIST().size(); i++) {
							if("08".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())){
								mTradingSettleAccount.getRESULTLIST().get(i).setSetRmk("付款成功");
								settleList.add(mTradingSettleAccount.getRESULTLIST().get(i));
							}
							if("00".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"02".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"04".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"06".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())){
								mTradingSettleAccount.getRESULTLIST().get(i).setSetRmk("待付款");
								settleList.add(mTradingSettleAccount.getRESULTLIST().get(i));
							}
							if("01".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"03".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"05".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||
									"07".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())||"09".equals(mTradingSettleAccount.getRESULTLIST().get(i).getSetSts())){
								mTradingSettleAccount.getRESULTLIST().get(i).setSetRmk("付款失败");
								settleList.add(mTradingSettleAccount.getRESULTLIST().get(i));
							}
						}
						// Sent even when no entry matched a group, in which case the settlement
						// list shows empty.
						mSettleHandler.sendEmptyMessage(UPDATE_SETTLE_LIST_VIEW);
					}
					
				}else {
					Toast.makeText(mContext,
							error, Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "结算记录数据解析失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Must run before initData: the response callbacks and the handlers use settleList, list and
	 * both ListViews created here.
	 */
	private void initView() {
		mContext = this;
		settleList = new ArrayList<>();
		list = new ArrayList<>();
		listView = (ListView) findViewById(R.id.light_list_shenqing);
		settleListView = (ListView) findViewById(R.id.light_list_jiesuan);

		findViewById(R.id.action_bar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
