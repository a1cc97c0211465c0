/*
 * Test screen with a pull-to-refresh list that has no adapter. It only allows pulling from the
 * end. A pull-up logs a message and ends the refresh after one second through a Handler. The
 * pull-down callback only logs. A default empty view is attached using the shared list-empty text.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.util.ListViewUtil;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test);
		
		final Handler mHandler = new Handler();
		
		final PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.test_list_view);

		listview.getRefreshableView().setHeaderDividersEnabled(false);
		// setPadding takes pixels, so this is 20 px on each side regardless of screen density.
		listview.getRefreshableView().setPadding(20, 20, 20, 20);
		listview.setMode(Mode.PULL_FROM_END);
		listview.setPullToRefreshOverScrollEnabled(true);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("onpulldown");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("onpullup");

				// Completion is delayed 1000 ms so the loading indicator stays visible before the
				// refresh ends.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listview.onRefreshComplete();
					}
				}, 1000);

			}
		});

		ListViewUtil.EmptyViewConfig emptyConfig = new ListViewUtil.EmptyViewConfig();
		emptyConfig.emptyTitle = this.getResources().getString(R.string.list_empty);
		ListViewUtil.setDefaultEmptyView(listview, emptyConfig);
	}
}
