/*
 * Shows a paged list of settlements for a start and end date taken from the intent, with total
 * amount and count above it. onCreate sets up a pull-to-refresh list that loads when pulled from
 * the end, shows a loading dialog and calls refresh for the first page. refresh stops once the
 * adapter holds as many items as the last response's COUNT. Otherwise it starts a new
 * SettListFetcher for the next page of 20, keyed by the last item's LAST_DATA_ID. The completion
 * handler updates the totals, adds the header once and appends the items. Tapping a row opens
 * SettlementDetailActivity for that settlement.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.SettList;
import com.bratelio.merchantandroidclient.entity.SettList.ListItem;
import com.bratelio.merchantandroidclient.provider.SettListFetcher;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.ListViewUtil;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettlementListActivity extends BaseActivity {

	public static final String KEY_STARTDATE = "STARTDATE";
	public static final String KEY_ENDDATE = "ENDDATE";
	
	@ViewInject(id=R.id.sett_list_jiesuan) TextView mSettListJiesuan;//结算金额
	@ViewInject(id=R.id.sett_list_bishu) TextView mSettListBishu;//笔数
	PullToRefreshListView sett_list_view;
	LinearLayout sett_list_header;
	private SettList settList;
	private SettListFetcher settListFetcher;
	/**
	 * The adapter is created once and grows with each page. Nothing clears it, so each response's
	 * items are appended after the ones already loaded.
	 */
	private SettListAdapter settListAdapter = new SettListAdapter();
	LoadingDialog loadingDialog;

	/**
	 * 数据适配器
	 */
	class SettListAdapter extends BaseAdapter {

		List<ListItem> dataSource = new ArrayList<ListItem>();

		/**
		 * Items are appended as given, with no check for duplicates, and the list is told to
		 * redraw.
		 */
		void addAll(List<ListItem> data) {
			dataSource.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing. The click handler relies on
			// this to ignore positions that are not item rows.
			return position >= 0 && position < dataSource.size() ? dataSource.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = (ListItem) getItem(position);
			ViewHolder vh;

			// A new row gets a ViewHolder whose fields are filled by annotation injection from the
			// row view. The holder is stored as the row's tag so recycled rows can reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettlementListActivity.this).inflate(R.layout.sett_list_item, null);
				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.sett_list_item_title.setText(item.getSTLID());

			// The same six-zero suffix as on the detail page is added before formatting, here with
			// the full year.
			vh.sett_list_item_date.setText(DateUtil.toDateStr(item.getSTLDATE() + "000000", "yyyy-MM-dd"));

			vh.sett_list_item_num.setText((TextUtil.toStandardMoneyFormat(item.getSTLBLANCE())));

			return convertView;
		}
	}

	class ViewHolder {
		@ViewInject(id = R.id.sett_list_item_date) TextView sett_list_item_date;
		@ViewInject(id = R.id.sett_list_item_title) TextView sett_list_item_title;
		@ViewInject(id = R.id.sett_list_item_num) TextView sett_list_item_num;
	}

	/**
	 * 刷新列表
	 */
	public void refresh(View view) {
		// settList holds the previous response, so before the first response a request is always
		// sent. For example, with COUNT 45 and 45 rows loaded, a toast is shown and nothing is
		// fetched.
		if (settList != null && settListAdapter.getCount() >= settList.getCOUNT()) {
			// onRefreshComplete is posted rather than called directly, so it runs after the
			// current refresh callback has returned.
			sett_list_view.post(new Runnable() {
				public void run() {
					sett_list_view.onRefreshComplete();
				}
			});

			Toast.makeText(this, R.string.error_no_more_data, Toast.LENGTH_SHORT).show();
		} else {
			sett_list_view.setRefreshing(true);

			// Each page request uses a new fetcher registered on this activity, and the field
			// keeps only the newest one.
			settListFetcher = new SettListFetcher();
			settListFetcher.getEventBus().register(this);

			String starttime = getIntent().getStringExtra(KEY_STARTDATE);
			String endtime = getIntent().getStringExtra(KEY_ENDDATE);

			// laid is the last loaded item's LAST_DATA_ID as text, or an empty string for the
			// first page.
			String laid = settListAdapter.getCount() > 0 ? ((ListItem) settListAdapter.getItem(settListAdapter
					.getCount() - 1)).getLAST_DATA_ID() + "" : "";

			// The page index is the loaded count divided by 20. With 40 rows loaded, it requests
			// page 2 with a page size of 20.
			settListFetcher.get(starttime, endtime, settListAdapter.getCount() / 20, 20, laid);
		}
	}

	public void onEventMainThread(
			com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent<SettList> event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// The pull indicator is reset on every completion, even when the result is null.
		sett_list_view.onRefreshComplete();

		if (event.result != null) {
			// The totals come from the newest response and overwrite earlier values.
			mSettListJiesuan.setText((TextUtil.toStandardMoneyFormat(event.result.getBELANCECOUNT())));//汇总结算
			settList = event.result;
			mSettListBishu.setText(settList.getCOUNT() + "");//汇总笔数
			// The header is added only for the first non-empty response. It is first detached from
			// its layout parent, because a view can have only one parent, and given AbsListView
			// layout params as a list header needs.
			if (settListAdapter.getCount() == 0 && event.result.getSTLLIST().size() > 0) {
				ViewGroup p = (ViewGroup) sett_list_header.getParent();
				if (p != null)
					p.removeView(sett_list_header);
				sett_list_header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				sett_list_view.getRefreshableView().addHeaderView(sett_list_header);
			}
			// An empty page turns off pulling. Otherwise pulling from the end stays on for the
			// next page.
			if (event.result.getSTLLIST().size() == 0) {
				sett_list_view.setMode(Mode.DISABLED);
			} else {
				sett_list_view.setMode(Mode.PULL_FROM_END);
			}

			settListAdapter.addAll(event.result.getSTLLIST());
		}
	}

	public void onEventMainThread(
			com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		sett_list_view.onRefreshComplete();

		ExceptionHandler.toastShort(SettlementListActivity.this, event.e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sett_list);
		initActionBar();

		FinalActivity.initInjectedView(this);

		// These two views are looked up by hand because they carry no ViewInject annotation.
		sett_list_view = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.sett_list_view);//列表
		sett_list_header = (LinearLayout) findViewById(R.id.sett_list_header);//列表头信息

		sett_list_view.setMode(Mode.PULL_FROM_END);
		sett_list_view.setAdapter(settListAdapter);
		sett_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position counts header rows, so the header count is subtracted before
				// reading the adapter. The header's own position maps to -1 and gives null.
				SettList.ListItem item = (SettList.ListItem) settListAdapter.getItem(position
						- sett_list_view.getRefreshableView().getHeaderViewsCount());
				// Only rows built by getView carry a ViewHolder tag, so the header and other
				// untagged views never open the detail page.
				if (item != null && view != null && view.getTag() != null) {
					Intent intent = new Intent(SettlementListActivity.this, SettlementDetailActivity.class);
					intent.putExtra(SettlementDetailActivity.KEY_STLID, item.getSTLID() + "");//流水号
					intent.putExtra(SettlementDetailActivity.KEY_MERC_ID, item.getMERC_ID() + "");//商户ID
					startActivity(intent);
				}
			}
		});
		sett_list_view.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the end loads the next page through the same path as the first load.
				refresh(null);
			}
		});

		sett_list_view.setPullLabel(getString(R.string.common_list_view_label_load_more));
		sett_list_view.setReleaseLabel(getString(R.string.common_list_view_label_release_to_load_more));

		ListViewUtil.EmptyViewConfig emptyConfig = new ListViewUtil.EmptyViewConfig();
		emptyConfig.emptyTitle = this.getResources().getString(R.string.list_empty);
		ListViewUtil.setDefaultEmptyView(sett_list_view, emptyConfig);

		// The dialog is shown only for the first load. Either result event dismisses it.
		loadingDialog = new LoadingDialog(SettlementListActivity.this);
		loadingDialog.show();
		refresh(null);
	}

	@Override
	protected void onDestroy() {
		if (settListFetcher != null) {
			settListFetcher.getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
