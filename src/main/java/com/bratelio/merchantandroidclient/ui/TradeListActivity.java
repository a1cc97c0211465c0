/*
 * Lists a merchant's trades for a range passed as intent extras, with a header of totals and
 * pull-up loading of further items. onCreate builds the list with the totals header. refresh()
 * then creates a TradeListFetcher, registers on its event bus and requests 20 items after the last
 * one held. Each result overwrites the header totals and appends its items to TradeListAdapter,
 * and an empty batch turns pulling off. Tapping a row opens TradeDetailActivity with that trade's
 * LOGNO, and trade_sum forwards the same extras and merchant id to TradeSumActivity.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.TradeInfoList;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.TradeListFetcher;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TradeListActivity extends BaseActivity {

	LoadingDialog loadingDialog;
	public final static String KEY_STARTDATE = "STARTDATE";
	public static final String MERC_ID = "MERC_ID";
	public final static String KEY_ENDDATE = "ENDDATE";
	private PullToRefreshListView refListView;
	/**
	 * Holds every item received so far; nothing in this class clears it, so each response adds to
	 * the end.
	 */
	TradeListAdapter tradeListAdapter = new TradeListAdapter();
	TextView mTradeListBalance;// 顶部金额布局
	TextView mTradeListTradeCount;// 交易笔数
	TextView mTradeListCharge;// 交易手续费
	TextView mTradeListNetAmount;// 交易净额

	private TradeInfoList tradeInfoList;
	private TradeListFetcher tradeListFetcher;
	/**
	 * Never changed in this class, so every request asks for page 1 and later batches are told
	 * apart by lastDataId.
	 */
	private int curPage = 1;
	private JsonObject extra;
	private String _MERC_ID;
	private LinearLayout noadapter;
	/**
	 * These four hold the totals of the latest response, not a sum over batches.
	 */
	int tradeCount;//交易笔数
	double tradeAmount;//交易金额
	double charge;//手续费
	double netAmount;//交易净额
	@ViewInject(id=R.id.action_bar_trade_sum,click="trade_sum")
	Button trade_sum;

	/**
	 * _MERC_ID is set by refresh(), which onCreate calls, so it is filled by the time this button
	 * is tapped.
	 */
	public void trade_sum(View v){
		Intent intent=new Intent(this,TradeSumActivity.class);
		String startdate= getIntent().getStringExtra(KEY_STARTDATE);
		String enddate= getIntent().getStringExtra(KEY_ENDDATE);
		intent.putExtra("STARTDATE", startdate);
		intent.putExtra("ENDDATE", enddate);
		intent.putExtra("extra", getIntent().getStringExtra("extra"));
		intent.putExtra("MERC_ID", _MERC_ID);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtradelist);
		initActionBar();
		FinalActivity.initInjectedView(this);
		
		refListView = (PullToRefreshListView) this
				.findViewById(R.id.trade_list_view);
		// Only a pull from the bottom triggers loading; the result handler later switches between
		// this mode and DISABLED.
		refListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		
		View view = LayoutInflater.from(TradeListActivity.this).inflate(
				R.layout.trade_list_header, null);
		initView(view);
		noadapter=(LinearLayout) findViewById(R.id.noadapter);
		// Passing false makes the totals header unselectable, but it still takes list position 0,
		// which the click handler subtracts.
		refListView.getRefreshableView().addHeaderView(view, null, false);
		refListView.getRefreshableView().setHeaderDividersEnabled(false);

		refListView.setAdapter(tradeListAdapter);

		refListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With one header, tapping list position 3 reads adapter item 2; tapping the
				// header gives -1, for which getItem returns null.
				TradeInfoList.ListItem listItem = (TradeInfoList.ListItem) tradeListAdapter
						.getItem(position - refListView.getRefreshableView().getHeaderViewsCount());
				if (listItem != null) {
					// Only rows built by getView carry a ViewHolder tag, so a view without a tag
					// opens nothing.
					if (view.getTag() != null) {
						Intent intent = new Intent(TradeListActivity.this,
								TradeDetailActivity.class);
						intent.putExtra(TradeDetailActivity.KEY_LOGNO,
								listItem.getLOGNO());
						intent.putExtra("MERC_ID",
								_MERC_ID);
						TradeListActivity.this.startActivity(intent);
					}
				}
			}
		});

		refListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh(null);
						// Set to 0 after the call; only the value 1 suppresses the no-more-data
						// toast, so an empty answer here still shows it.
						loadDataCount = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						append();
						// The first pull-up raises the count from 1 to 2, so an empty answer to it
						// shows the no-more-data toast.
						loadDataCount++;
					}
				});

		// The dialog covers only this first load; the handlers null it, so later loads show just
		// the list's refresh indicator.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		refresh(null);
	}

	@Override
	protected void onDestroy() {
		if (tradeListFetcher != null) {
			tradeListFetcher.getEventBus().unregister(this);
		}
		super.onDestroy();
	}

	protected void append() {
		refresh(null);
	}

	private void initView(View mView) {
		mTradeListBalance = (TextView) mView
				.findViewById(R.id.trade_list_balance);// 顶部金额布局
		mTradeListTradeCount = (TextView) mView
				.findViewById(R.id.trade_list_trade_count);// 交易笔数
		mTradeListCharge = (TextView) mView
				.findViewById(R.id.trade_list_charge);// 交易手续费
		mTradeListNetAmount = (TextView) mView
				.findViewById(R.id.trade_list_net_amount);// 交易净额
	}

	public void onEventMainThread(
			DataFetcher.ExecuteCompletedEvent<TradeInfoList> event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Stops the pull indicator whether or not the result is null.
		refListView.onRefreshComplete();

		if (event.result != null) {

			tradeInfoList = event.result;
			tradeCount = event.result.getCOUNT();
			charge = event.result.getFEE();
			netAmount = event.result.getAMOUNT();
			tradeAmount = event.result.getBELANCECOUNT();
			mTradeListBalance.setText(TextUtil
					.toStandardMoneyFormat(tradeAmount));
			mTradeListTradeCount.setText(tradeCount + "");
			mTradeListCharge.setText(TextUtil
					.toStandardMoneyFormat(charge));
			mTradeListNetAmount.setText(TextUtil
					.toStandardMoneyFormat(netAmount));

			// An empty batch means nothing more to load, so pulling is switched off. After the
			// first load loadDataCount is still 1 and no toast appears; a pull-up has raised it,
			// so the toast shows.
			if (tradeInfoList.getTRDELIST().size() == 0) {
				refListView
						.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);

				if (loadDataCount != 1) {
					Toast toast = Toast.makeText(TradeListActivity.this,
							R.string.error_no_more_data, Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				refListView
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
			}
			tradeListAdapter.addAll(tradeInfoList.getTRDELIST());
			// The count is zero after appending only when no load so far has returned an item;
			// then the noadapter view is shown in place of the list.
			if(tradeListAdapter.getCount()==0){
				noadapter.setVisibility(View.VISIBLE);
			}else{
				noadapter.setVisibility(View.GONE);
				refListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Leaves the adapter and pull mode as they were, so the user can pull again.
	 */
	public void onEventMainThread(DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		refListView.onRefreshComplete();
		ExceptionHandler.toastShort(this, event.e);
	}

	/**
	 * Starts at 1 so the request made from onCreate counts as the first load.
	 */
	private int loadDataCount = 1;

	/**
	 * append() also calls this, so the first load and every pull-up both go through here, each
	 * with a newly created and registered fetcher.
	 */
	public void refresh(View v) {
		refListView.setRefreshing(true);
		tradeListFetcher = new TradeListFetcher();
		tradeListFetcher.getEventBus().register(this);

		String startdate = getIntent().getStringExtra(KEY_STARTDATE)
				+ "000000";
		String enddate = getIntent().getStringExtra(KEY_ENDDATE) + "235959";
		String extraStr = getIntent().getStringExtra("extra");
		_MERC_ID = getIntent().getStringExtra(MERC_ID);
		// Any failure to parse the extra string as a JSON object is reported through MobclickAgent
		// and replaced by an empty object, so the request still goes out.
		try {
			extra = new JsonParser().parse(extraStr).getAsJsonObject();
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
			extra = new JsonObject();
		}

		// Empty on the first load; after that, the last held item's getLastDateNum() value marks
		// where the next batch of 20 begins.
		String lastDataId = "";
		if (tradeListAdapter.getCount() > 0) {
			TradeInfoList.ListItem listItem = (TradeInfoList.ListItem) tradeListAdapter
					.getItem(tradeListAdapter.getCount() - 1);
			lastDataId = listItem.getLastDateNum();
		}
		tradeListFetcher.get(startdate, enddate, curPage,
				20, lastDataId, _MERC_ID, extra);
	}

	class TradeListAdapter extends BaseAdapter {

		List<TradeInfoList.ListItem> dataSource = new ArrayList<TradeInfoList.ListItem>();

		void addAll(List<TradeInfoList.ListItem> data) {
			dataSource.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing; the click handler relies on
			// this for the header row.
			if (position >= 0 && position < dataSource.size()) {
				return dataSource.get(position);
			}
			return null;
			
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler does not use the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TradeInfoList.ListItem item = (TradeInfoList.ListItem) getItem(position);
			ViewHolder vh;
			// Recycled rows reuse the ViewHolder stored as their tag, so view injection runs once
			// per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(TradeListActivity.this)
						.inflate(R.layout.trade_list_item, null);

				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.list_item_title.setText(item.getCRDNO());
			vh.list_item_date.setText(item.getPID());
			vh.list_item_amount.setText(TextUtil
					.toStandardMoneyFormat(item.getBLANCE()));
			vh.list_item_type.setText(item.getTRDETYP());

			return convertView;
		}

	}

	/**
	 * Its fields are bound from a row view by FinalActivity.initInjectedView(vh, convertView) in
	 * getView.
	 */
	class ViewHolder {
		@ViewInject(id = R.id.trade_list_item_title)
		TextView list_item_title;
		@ViewInject(id = R.id.trade_list_item_date)
		TextView list_item_date;
		@ViewInject(id = R.id.trade_list_item_amount)
		TextView list_item_amount;
		@ViewInject(id = R.id.trade_list_item_type)
		TextView list_item_type;
	}
}
