/*
 * Shows the selected branch's trade totals for today and the current month, plus a line chart of
 * per-day amounts, with pull-to-refresh and a branch picker popup. onCreateView seeds the selected
 * branch from the cached FendianInfo in AuthInfo and calls refresh. refresh starts a FendianInfo
 * fetch and, when a branch code is known, a TradeHomeInfo fetch. Their results come back through
 * the onEventMainThread handlers on the fetchers' event buses. The trade result fills the amounts
 * and rebuilds the chart through updateViews and createChart. loadingDialog and the
 * pull-to-refresh spinner are shared state that the handlers close once no trade fetch is left to
 * wait for.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.chart.LineChart;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.FenDian;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.entity.TradeHomeInfo;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.FendianInfoFetcher;
import com.bratelio.merchantandroidclient.provider.NewDataFetcher;
import com.bratelio.merchantandroidclient.provider.TradeHomeInfoFetcher;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.AChartUtil;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.DrawableUtil;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class HomeTradeFragment 
extends FragmentBase
{
	/**
	 * Shown in place of the branch button while no branch list with entries is known; hidden once
	 * one arrives.
	 */
	@ViewInject(id = R.id.textView)
	TextView textView;
	@ViewInject(id = R.id.home_trade_frag_cur_month_amount)
	TextView mHomeTradeFragCurMonthAmount;
	/**
	 * Shown once from onCreateView; every handler that dismisses it also sets it to null, so later
	 * handlers skip it.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Looked up by hand in onCreateView rather than injected.
	 */
	TextView mHomeTradeFragTodayAmount;
	GraphicalView mChartView;
	private View viewRoot;
	@ViewInject(click = "showFendian", id = R.id.fendian)
	Button fendianV;
	@ViewInject(click="search", id=R.id.action_bar_search)
	ImageButton action_bar_search;
	@ViewInject(click="action_bar_back", id=R.id.action_bar_back)
	ImageButton action_bar_back;
	@ViewInject(id=R.id.action_bar)
	RelativeLayout actionBar;
	/**
	 * Code of the selected branch, sent as MERC_ID and reused by pull-to-refresh; null until a
	 * branch list with at least one entry has been seen.
	 */
	private String curFenDianCode;
	private PopupWindow popup;
	private RelativeLayout dataChart2Wrapper;
	private TextView clickinfoDate;
	private TextView clickinfoValue;
	/**
	 * The click attribute makes a tap on the scroll view call refresh(View), the same path as
	 * pulling down.
	 */
	@ViewInject(click="refresh", id=R.id.scroll_root)
	PullToRefreshScrollView scroll_root;
	/**
	 * Bound through the ViewInject click attribute; closes the host activity.
	 */
	public void action_bar_back(View btn)
	{
		getActivity().finish();
	}
	public void search(View v)
	{
		Intent intent = new Intent(getActivity(), TradeSearchActivity.class);
		startActivity(intent);
	}
	TradeHomeInfoFetcher tradeHomeInfoFetcher;
	private FendianInfoFetcher fendianFetcher;
	/**
	 * Always reloads FendianInfo, on new fetchers; the last ones' answers are no longer taken. The
	 * trade fetch runs here only when code is non-empty. Otherwise it waits until the first
	 * FendianInfo result supplies a code, so tradeHomeInfoFetcher has to be assigned before that
	 * result arrives.
	 */
	public void refresh(View v, String code)
	{
		// Both fetchers are assigned together below, so a non-null fendianFetcher means
		// tradeHomeInfoFetcher is set too.
		if (fendianFetcher != null) {
			fendianFetcher.getEventBus().unregister(this);
			tradeHomeInfoFetcher.getEventBus().unregister(this);
		}
		fendianFetcher = new FendianInfoFetcher();
		fendianFetcher.getEventBus().register(this);
		fendianFetcher.execute();
		// The spinner stays until one of the handlers calls onRefreshComplete.
		scroll_root.setRefreshing(true);
		tradeHomeInfoFetcher = new TradeHomeInfoFetcher();
		tradeHomeInfoFetcher.getEventBus().register(this);
		if (!TextUtils.isEmpty(code)) {
			tradeHomeInfoFetcher.execute(code);
		}
	}
	/**
	 * Reuses the selected branch code, so with no branch selected only the branch list is
	 * reloaded.
	 */
	public void refresh(View v)
	{
		refresh(v, curFenDianCode);
	}
	/**
	 * Writes both totals in the standard money format, then rebuilds the chart from the same
	 * result.
	 */
	void updateViews(TradeHomeInfo homeBean) 
	{
		double todayAmount = homeBean.getDAYTRDE();
		mHomeTradeFragTodayAmount.setText(TextUtil.toStandardMoneyFormat(todayAmount));
		mHomeTradeFragCurMonthAmount.setText(TextUtil.toStandardMoneyFormat(homeBean.getMONTHTRDE()));
		createChart(homeBean);
	}
	/**
	 * True until the first FendianInfo result is handled; after that, branch lists from later
	 * refreshes no longer change the selected branch, so a user's pick survives a refresh.
	 */
	private boolean isInit=true;
	
	/**
	 * On the first result with at least one entry, the first entry becomes current and the trade
	 * fetch starts with its code, unless a refresh with a stored code has started it already. An
	 * empty or null result leaves the button state unchanged.
	 */
	public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<FendianInfo> event) {
		if(isInit) {
			FendianInfo fendianInfo = event.result;
			if (fendianInfo != null && fendianInfo.RESULTLIST.size() >=1) {
				fendianV.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				fendianV.setText(fendianInfo.RESULTLIST.get(0).NAME);
				curFenDianCode = fendianInfo.RESULTLIST.get(0).CODE;
				if (tradeHomeInfoFetcher.getStatus() == AsyncTask.Status.PENDING)
					tradeHomeInfoFetcher.execute(curFenDianCode);
			}
			// Cleared even for an empty or null result, so a non-empty list from a later refresh
			// will not select a branch automatically.
			isInit = false;
		}
		// PENDING means execute was never called on the current trade fetcher, so no trade result
		// will come to end the wait; the dialog and spinner are closed here instead.
		if (tradeHomeInfoFetcher.getStatus() == AsyncTask.Status.PENDING) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			scroll_root.onRefreshComplete();
		}
	}
	/**
	 * A failed FendianInfo fetch ends the wait only when no trade fetch has started; otherwise the
	 * trade result or error handler does.
	 */
	public void onEventMainThread(DataFetcher.ErrorEvent event) {
		if (tradeHomeInfoFetcher.getStatus() == AsyncTask.Status.PENDING) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			scroll_root.onRefreshComplete();
			ExceptionHandler.toastShort(getActivity(), event.e);
		}
	}
	public void onEventMainThread(NewDataFetcher.ExecuteCompletedEvent<TradeHomeInfo> event) {
		
		// Recorded before the null check, so the time is stored even when the result is null.
		Database.setHomeTradeTime(System.currentTimeMillis());
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		scroll_root.onRefreshComplete();
		// A null result keeps the previous figures and chart.
		if (event.result != null) {
			updateViews(event.result);
		}
		
	}
	
	/**
	 * Unlike the FendianInfo error handler, this one always closes the wait and shows the error as
	 * a toast.
	 */
	public void onEventMainThread(NewDataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		scroll_root.onRefreshComplete();
		ExceptionHandler.toastShort(getActivity(), event.e);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment keeps one inflated view across onCreateView calls. It must be detached from
		// its old parent first, because a view can have only one parent and adding it again would
		// throw. On reuse nothing is re-injected and no fetch starts.
		if (viewRoot != null) {
			ViewGroup parent = (ViewGroup) viewRoot.getParent();
			if (parent != null)
				parent.removeView(viewRoot);
			return viewRoot;
		}
		viewRoot = inflater.inflate(R.layout.home_trade_frag, null);
		clickinfoDate = (TextView)viewRoot.findViewById(R.id.clickinfodate);
		clickinfoValue = (TextView)viewRoot.findViewById(R.id.clickinfopoint);
		mHomeTradeFragTodayAmount = (TextView) viewRoot.findViewById(R.id.home_trade_frag_today_amount);
		// Fills the ViewInject fields and binds their click methods, so fendianV, textView and
		// scroll_root are usable only after this call.
		FinalActivity.initInjectedView(this, viewRoot);
		
		dataChart2Wrapper =  (RelativeLayout) viewRoot.findViewById(R.id.dataChart2Wrapper);
		RelativeLayout home_trade_frag_today_detail = (RelativeLayout) viewRoot.findViewById(R.id.home_trade_frag_today_detail);
		RelativeLayout home_trade_frag_cur_month_list = (RelativeLayout) viewRoot.findViewById(R.id.home_trade_frag_cur_month);
		home_trade_frag_cur_month_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Disabling the tile for 1000 ms keeps a quick double tap from opening two list
				// screens; MERC_ID is null if no branch has been selected yet.
				v.setClickable(false);
				v.postDelayed(new Runnable(){
					@Override
					public void run() {
						if (v != null)
							v.setClickable(true);
					}
				}, 1000);
				
				Intent intent = new Intent(getActivity(), TradeListActivity.class);
				// Both ranges are passed as plain yyyyMMdd values; TradeListActivity appends the times.
				intent.putExtra("STARTDATE", DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(), "yyyyMMdd"));
				intent.putExtra("ENDDATE", DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(), "yyyyMMdd"));
				intent.putExtra("MERC_ID", curFenDianCode);
				startActivity(intent);
			}
		});
		home_trade_frag_today_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				v.setClickable(false);
				v.postDelayed(new Runnable(){
					@Override
					public void run() {
						if (v != null)
							v.setClickable(true);
					}
				}, 1000);
				Intent intent = new Intent(getActivity(), TradeListActivity.class);
				// Today only: the start and end dates are both the current day.
				intent.putExtra("STARTDATE", DateUtil.toDateStr(new Date(), "yyyyMMdd"));
				intent.putExtra("ENDDATE", DateUtil.toDateStr(new Date(), "yyyyMMdd"));
				intent.putExtra("MERC_ID", curFenDianCode);
				startActivity(intent);
			}
		});
		scroll_root.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh(null, curFenDianCode);
			}
		});
		
		// Dismissed by the first trade result or error handler, or when no trade fetch starts.
		loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
		loadingDialog.show();
		// A ParserException is printed and treated the same as a missing branch list.
		FendianInfo fendianInfo = null;
		try {
			fendianInfo = AuthInfo.getCurrentAuthInfo().getFendianinfo();
		} catch (EntityParser.ParserException e) {
			e.printStackTrace();
		}
		// With a non-empty cached list, the first branch is selected and both fetches start at
		// once. Otherwise the button is hidden and only the branch list is fetched, and the first
		// result of that fetch picks the branch.
		if (fendianInfo != null && fendianInfo.RESULTLIST.size() >= 1) {
			fendianV.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			fendianV.setText(fendianInfo.RESULTLIST.get(0).NAME);
			curFenDianCode = fendianInfo.RESULTLIST.get(0).CODE;
			refresh(null, fendianInfo.RESULTLIST.get(0).CODE);
		} else {
			fendianV.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			refresh(null, null);
		}
		return viewRoot;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Relies on refresh having run from onCreateView, which assigns both fetchers.
		fendianFetcher.getEventBus().unregister(this);
		tradeHomeInfoFetcher.getEventBus().unregister(this);
		super.onDestroy();
	}
	/**
	 * Opens a full-screen picker listing the branches from the cached FendianInfo in AuthInfo, not
	 * from the latest fetch; returns without a popup when that list is missing or fails to parse.
	 */
	public void showFendian(View v)
	{
		FendianInfo fendianInfo = null;
		try {
			fendianInfo = AuthInfo.getCurrentAuthInfo().getFendianinfo();
		} catch (EntityParser.ParserException e) {
			e.printStackTrace();
		}
		if (fendianInfo == null || fendianInfo.RESULTLIST == null) return;
		View fendianView = LayoutInflater.from(getActivity()).inflate(R.layout.fendianselector, null);
		fendianView.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		TextView fenDian = (TextView)fendianView.findViewById(R.id.fendian);
		// The button's current text goes to the adapter, which marks the entry with the same name
		// as selected.
		fenDian.setText(fendianV.getText().toString());
		ListView listView = (ListView)fendianView.findViewById(R.id.fendianlistview);
		listView.setAdapter(new FendianAdapter(fendianV.getText().toString(), fendianInfo.RESULTLIST));
		popup = new PopupWindow(fendianView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());          
		popup.showAtLocation(viewRoot, Gravity.TOP, 0, 0);
	}
	/**
	 * Converts TRDELIST into chart items, shows the notrade layout when there are none, and
	 * otherwise draws a fresh chart and fills the click labels.
	 */
	private void createChart(final TradeHomeInfo homeBean) {
		final LinkedList<AChartUtil.ChartDataItem> dataItems = new LinkedList<AChartUtil.ChartDataItem>();
		final List<TradeHomeInfo.ListItem> list = homeBean.getTRDELIST();
		for (TradeHomeInfo.ListItem listItem : list) {
			AChartUtil.ChartDataItem dataItem = new AChartUtil.ChartDataItem();
			dataItem.key = listItem.getACDT();
			dataItem.value = listItem.getBLANCE();
			// addFirst reverses the order: TRDELIST [d1, d2, d3] gives dataItems [d3, d2, d1].
			dataItems.addFirst(dataItem);
		}
		// With no entries the wrapper's content is replaced by the notrade layout, and the click
		// labels keep their old text.
		if (dataItems == null || dataItems.size() <= 0){
			dataChart2Wrapper.removeAllViews();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.END_OF);
			View view = getActivity().getLayoutInflater().inflate(R.layout.notrade, null);
			dataChart2Wrapper.addView(view, lp);
			
		} else {
			// The labels start on the TRDELIST entry at index size-1, for example 2 when there are
			// three entries; the same index is passed as the chart's selected point.
			clickinfoDate.setText(DateUtil.formatDateStr("yyyyMMdd", "yyyy-MM-dd", list.get(dataItems.size()-1).getACDT()));
			clickinfoValue.setText(TextUtil.toStandardMoneyFormat(list.get(dataItems.size()-1).getBLANCE()));
			LineChart chart = AChartUtil.buildLineChart(getActivity(), "交易金额", dataItems, dataItems.size() - 1);
			// Clears the previous chart or notrade layout so the wrapper holds only the new chart.
			if (dataChart2Wrapper.getChildCount() > 0) {
				dataChart2Wrapper.removeAllViews();
			}
			chart.getPointsChart().setPointBitmap(DrawableUtil.drawableToBitmap(ApplicationEx.get().getResources().getDrawable(R.drawable.circle_grey)));
			mChartView = new GraphicalView(getActivity(), chart);
			dataChart2Wrapper.addView(mChartView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The listener keeps dataItems and homeBean so that a tap can redraw the chart with
			// another point selected.
			mChartView.setOnClickListener(new ChartClickListener(dataItems, homeBean));
		}
	}
	/**
	 * Redraws the chart with the tapped point highlighted and shows that point's date and amount
	 * in the labels.
	 */
	class ChartClickListener implements View.OnClickListener{
		LinkedList<AChartUtil.ChartDataItem> dataItems;
		TradeHomeInfo homeBean;
		ChartClickListener(LinkedList<AChartUtil.ChartDataItem> dataItems, TradeHomeInfo homeBean) {
			this.dataItems = dataItems;
			this.homeBean = homeBean;
		}
		@Override
		public void onClick(View v) {
			SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
			// getCurrentSeriesAndPoint returns null when the tap is not on a point, and then
			// nothing changes.
			if (seriesSelection != null) {
				int pointIndex = seriesSelection.getPointIndex();
				LineChart line = AChartUtil.buildLineChart(getActivity(),
						"结算金额", dataItems,
						pointIndex);
				line.getPointsChart().setPointBitmap(DrawableUtil.drawableToBitmap(ApplicationEx.get().getResources().getDrawable(R.drawable.circle_grey)));
				dataChart2Wrapper.removeAllViews();
				
				mChartView = new GraphicalView(getActivity(), line);
				dataChart2Wrapper.addView(mChartView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The old chart view was replaced rather than updated, so this listener is set on
				// the new view to keep later taps working.
				mChartView.setOnClickListener(this);
				// The date and amount are read from TRDELIST at pointIndex; the date is converted
				// from yyyyMMdd to yyyy-MM-dd.
				String dates = DateUtil.formatDateStr("yyyyMMdd", "yyyy-MM-dd", homeBean.getTRDELIST().get(seriesSelection.getPointIndex()).getACDT());
				clickinfoDate.setText(dates + " ");
				clickinfoValue.setText(TextUtil.toStandardMoneyFormat(homeBean.getTRDELIST().get(seriesSelection.getPointIndex()).getBLANCE()));
			}
		}
		
	};
	
	/**
	 * Backs the branch picker list. Selection is matched by name, so every entry whose NAME equals
	 * curName gets the selected icon.
	 */
	class FendianAdapter extends BaseAdapter {
		ArrayList<FenDian> fenDianList;
		String curName;
		FendianAdapter(String curName,ArrayList<FenDian> fenDianList) {
			this.fenDianList = fenDianList;
			this.curName = curName;
		}
		@Override
		public int getCount() {
			return fenDianList.size();
		}
		@Override
		public Object getItem(int position) {
			return fenDianList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(R.layout.fendianitem, null);
			final FenDian fendian = fenDianList.get(position);
			final ImageButton img = (ImageButton) view.findViewById(R.id.img);
			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(fendian.NAME);
			if (curName.equals(fendian.NAME)) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.icon_select));
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.icon_unselect));
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_select));
					// refresh receives the code directly, so setting curFenDianCode afterwards
					// does not change which branch is fetched.
					refresh(null, fendian.CODE);
					fendianV.setText(fendian.NAME);
					curFenDianCode = fendian.CODE;
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
				}
			});
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same as the row click; setRefreshing(true) repeats what refresh has already
					// done.
					img.setImageDrawable(getResources().getDrawable(R.drawable.icon_select));
					refresh(null, fendian.CODE);
					fendianV.setText(fendian.NAME);
					curFenDianCode = fendian.CODE;
					scroll_root.setRefreshing(true);
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
				}
			});
			return view;
		}
	}
}
