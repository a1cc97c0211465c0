/*
 * Tests the trade screens, using the merchant server's fixture trades and a POS host that the void
 * flow reaches through the payment plugin. overview logs in, opens 交易记录 and waits for today's
 * total; todaysList goes on to today's list. rows, row, count and tapRow address trade rows past
 * the list's header and footer views. pullUp drags the list to load the next page. pickDate, pick
 * and found drive the search screen's pickers through next and back, then read how many trades the
 * search found.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.achartengine.GraphicalView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import stubs.pos.PosHost;

/**
 * Trades from the home grid (交易记录) of merchant 836100000000001, whose fixture trades today are 23 (4845.80,
 * fee 29.07), yesterday 2 (300.00), three days ago 1 (150.00); its branch 二分店 has 200.00 today.
 */
public class TradesTest extends Screens {

	/**
	 * JUnit runs the superclass's startServer first, so both servers are up before any test.
	 */
	@BeforeClass
	public static void startPosHost() throws Exception {
		PosHost.start();
	}

	/**
	 * Unlike SettlementTest.text, this does not trim, so an assertion that needs trimming has to
	 * do it itself.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	Activity overview() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		until(() -> LoginTest.branches() != null);
		Activity overview = tap(home, "交易记录");
		// The total is empty until the server answers.
		until(() -> text(overview, R.id.home_trade_frag_today_amount).length() > 0);
		return overview;
	}

	Activity todaysList() throws Exception {
		Activity overview = overview();
		overview.findViewById(R.id.home_trade_frag_today_detail).performClick();
		Activity list = next(overview);
		until(() -> text(list, R.id.trade_list_trade_count).length() > 0);
		return list;
	}

	static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.trade_list_view)).getRefreshableView();
	}

	/** Trade row i of the list, under its headers. */
	static View row(ListView rows, int i) {
		// The adapter position counts headers: with one header view, row 0 is position 1.
		return rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
	}

	static int count(ListView rows) {
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	static void tapRow(ListView rows, int i) {
		// The click position includes the headers, the same as the positions the list's listener
		// receives.
		rows.performItemClick(row(rows, i), rows.getHeaderViewsCount() + i, 0);
	}

	@Test
	public void overviewShowsTotalsChartAndBranches() throws Exception {
		Activity overview = overview();
		int day = LocalDate.now().getDayOfMonth();
		assertEquals("4845.80", text(overview, R.id.home_trade_frag_today_amount));
		// The month total includes yesterday's 300.00 only when yesterday is in this month, and
		// the 150.00 from three days ago only when that day is too. For example, on day 2 the
		// total is 4845.80 + 300.00 = 5145.80.
		assertEquals(day > 3 ? "5295.80" : day > 1 ? "5145.80" : "4845.80", text(overview, R.id.home_trade_frag_cur_month_amount));
		assertEquals(LocalDate.now().toString(), text(overview, R.id.clickinfodate));

		// tap yesterday's point: the sixth of the seven days
		ViewGroup wrapper = overview.findViewById(R.id.dataChart2Wrapper);
		until(() -> wrapper.getChildAt(0).getWidth() > 0);
		GraphicalView chart = (GraphicalView) wrapper.getChildAt(0);
		// The labelled break leaves both loops once a touch selects point index 5, yesterday;
		// today is index 6.
		search: for (int x = 0; x < chart.getWidth(); x += 4) {
			for (int y = 0; y < chart.getHeight(); y += 4) {
				chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				if (chart.getCurrentSeriesAndPoint() != null && chart.getCurrentSeriesAndPoint().getPointIndex() == 5) {
					break search;
				}
			}
		}
		chart.performClick();
		// The trim is needed because this text helper does not trim.
		assertEquals(LocalDate.now().minusDays(1).toString(), text(overview, R.id.clickinfodate).trim());
		assertEquals("300.00", text(overview, R.id.clickinfopoint));

		overview.findViewById(R.id.fendian).performClick();
		// The branch list appears in a popup, found through the latest popup window shown by the
		// application.
		ListView branches = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fendianlistview);
		branches.getAdapter().getView(1, null, branches).performClick();
		// Choosing the branch reloads the overview with that branch's figure.
		until(() -> "200.00".equals(text(overview, R.id.home_trade_frag_today_amount)));
		assertEquals("晨光便利店二分店", text(overview, R.id.fendian));
	}

	/** Two refreshes, and the overview is left before they answer: neither answer reaches the closed screen. */
	@Test
	public void leavingTheOverviewWhileTwoRefreshesLoadIsQuiet() throws Exception {
		Activity overview = overview();
		HomeTradeFragment fragment = (HomeTradeFragment) overview.getFragmentManager().findFragmentById(R.id.body);
		fragment.refresh(null);
		// The first task is kept because the second refresh replaces tradeHomeInfoFetcher.
		AsyncTask<?, ?, ?> first = fragment.tradeHomeInfoFetcher;
		fragment.refresh(null);
		// The screen is destroyed before either fetch has been answered.
		screens.get(overview).pause().stop().destroy();
		// The test waits for both tasks to finish, so both answers arrive after the screen has
		// gone.
		until(() -> first.getStatus() == AsyncTask.Status.FINISHED && fragment.tradeHomeInfoFetcher.getStatus() == AsyncTask.Status.FINISHED);
		// the fetchers' bus logs, under "Event", an answer its subscriber failed on
		assertEquals(0, ShadowLog.getLogsForTag("Event").stream().filter(log -> log.type == Log.ERROR).count());
	}

	/** Drags the list up from its last row, as far as its pull needs. */
	static void pullUp(PullToRefreshListView pull) throws InterruptedException {
		ListView rows = pull.getRefreshableView();
		// The list scrolls half its height at a time until its last row shows; the loop runs at
		// most getCount() times.
		for (int i = 0; i < rows.getCount() && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		float x = pull.getWidth() / 2f;
		float y = pull.getHeight() - 10;
		// The drag goes down 10 px above the bottom, moves up in six 50 px steps over 60 ms, and
		// lifts 300 px above where it started.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	@Test
	public void listPagesThroughTodaysTrades() throws Exception {
		Activity list = todaysList();
		assertEquals("23", text(list, R.id.trade_list_trade_count));
		assertEquals("4845.80", text(list, R.id.trade_list_balance));
		assertEquals("29.07", text(list, R.id.trade_list_charge));
		// The net amount is 4845.80 - 29.07 fee = 4816.73.
		assertEquals("4816.73", text(list, R.id.trade_list_net_amount));
		ListView rows = rows(list);
		// The first page holds 20 of the 23 trades.
		assertEquals(20, count(rows));
		View newest = row(rows, 0);
		assertEquals("622202******3381", ((TextView) newest.findViewById(R.id.trade_list_item_title)).getText().toString());
		assertEquals(LocalDate.now() + " 17:45:06", ((TextView) newest.findViewById(R.id.trade_list_item_date)).getText().toString());
		assertEquals("99.90", ((TextView) newest.findViewById(R.id.trade_list_item_amount)).getText().toString());
		assertEquals("消费", ((TextView) newest.findViewById(R.id.trade_list_item_type)).getText().toString());

		PullToRefreshListView pull = list.findViewById(R.id.trade_list_view);
		pullUp(pull);
		// The second pull loads the last 3 trades.
		until(() -> count(rows) == 23);
		View oldest = row(rows, 22);
		assertEquals("120.00", ((TextView) oldest.findViewById(R.id.trade_list_item_amount)).getText().toString());
		pullUp(pull);
		// After the last page, the list turns its pull mode off.
		until(() -> pull.getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(list.getString(R.string.error_no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(23, count(rows));
	}

	/** A signed card trade's detail and receipt; its 撤销 runs through the plugin on reader M35-0001 to the POS host, once. */
	@Test
	public void detailShowsReceiptAndVoidsThroughPlugin() throws Exception {
		Activity list = todaysList();
		tapRow(rows(list), 4);
		Activity detail = next(list);
		until(() -> text(detail, R.id.trade_detail_jiaoyijine).length() > 0);
		assertEquals("15.00", text(detail, R.id.trade_detail_jiaoyijine));
		assertEquals("100000000119", text(detail, R.id.trade_detail_jiansuocankaohao));
		assertEquals("非会员", text(detail, R.id.trade_detail_xiaofeirenqun));
		assertEquals("晨光便利店", text(detail, R.id.trade_detail_shanghumingcheng));

		detail.findViewById(R.id.dianzipingdan).performClick();
		Activity receipt = next(detail);
		WebView web = receipt.findViewById(R.id.webview);
		until(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The receipt is fetched from the loaded URL so its HTML can be checked.
		try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<td>参考号</td><td>100000000119</td>"));
		}

		detail.findViewById(R.id.cancel).performClick();
		Activity plugin = next(detail);
		Intent cancel = plugin.getIntent();
		assertEquals(PluginMainActivity.class.getName(), cancel.getComponent().getClassName());
		assertEquals("GatheringCancel", cancel.getStringExtra("KEY"));
		assertEquals("100000000119", cancel.getStringExtra("RET_RE_NO_37"));
		assertEquals("000119", cancel.getStringExtra("CSEQ_NO_11"));
		assertEquals("000001", cancel.getStringExtra("Batch_No"));
		assertEquals("15.00", cancel.getStringExtra("TTXN_AMT_4"));
		assertEquals("836100000000001", cancel.getStringExtra("MERC_CD"));

		// the magnetic test card, as the POS host keeps it for this trade; the first time the reader is chosen
		System.clearProperty("reader.card");
		// The first void shows the reader chooser; choosing a reader and passing the result back
		// lets the plugin go on.
		Activity chooser = next(plugin);
		ListView readers = chooser.findViewById(R.id.listview);
		until(() -> readers.getAdapter().getCount() == 2);
		shadowOf(readers).performItemClick(0);
		back(chooser);
		// The signature screen is two starts past the plugin.
		Activity signature = next(next(plugin));
		assertEquals("消费撤销", text(signature, R.id.title_content));
		// The host's answer is read from ApplicationEx.mPOSData.
		assertEquals("撤销成功", ApplicationEx.mPOSData.RSP_INF_82);

		detail.findViewById(R.id.cancel).performClick();
		// A second 撤销 on the same trade ends, three starts later, at a result screen with the
		// host's refusal.
		Activity again = next(next(next(detail)));
		assertEquals("原交易已撤销", text(again, R.id.result_text));

		// a trade without an e-signature has no receipt and can't be voided
		tapRow(rows(list), 15);
		Activity unsigned = next(list);
		until(() -> "36.80".equals(text(unsigned, R.id.trade_detail_jiaoyijine)));
		assertEquals(View.GONE, unsigned.findViewById(R.id.dianzipingdan).getVisibility());
		unsigned.findViewById(R.id.cancel).performClick();
		assertEquals("该交易无电子签名无法发起撤销", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No screen has been started, so the void did not begin.
		assertNull(shadowOf(unsigned).peekNextStartedActivityForResult());
	}

	/** A trade whose detail did not come (no such serial number): 撤销 then does nothing. */
	@Test
	public void cancelOnADetailThatDidNotLoadDoesNothing() throws Exception {
		login("836100000000001", "shop123!");
		// Serial 999999 is not in the fixtures, so the detail never loads.
		Activity detail = Robolectric.buildActivity(TradeDetailActivity.class, new Intent()
				.putExtra(TradeDetailActivity.KEY_LOGNO, "999999").putExtra("MERC_ID", "836100000000001")).setup().get();
		until(() -> "没有该交易".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.cancel).performClick();
		assertNull(shadowOf(detail).peekNextStartedActivityForResult());
	}

	@Test
	public void sumsByType() throws Exception {
		Activity list = todaysList();
		list.findViewById(R.id.action_bar_trade_sum).performClick();
		Activity sums = next(list);
		until(() -> text(sums, R.id.trade_sum_xiaofei_jinge).length() > 0);
		// The pairs follow the rows of ids. Their counts add up to 19 + 4 = 23 trades, and their
		// amounts to 4993.80 - 88.00 + 500.00 - 500.00 - 60.00 = 4845.80, today's total.
		String[][] expected = { { "4993.80", "19" }, { "-88.00", "1" }, { "500.00", "1" }, { "-500.00", "1" }, { "-60.00", "1" } };
		int[][] ids = { { R.id.trade_sum_xiaofei_jinge, R.id.trade_sum_xiaofei_bishu }, { R.id.trade_sum_chexiao_jinge, R.id.trade_sum_chexiao_bishu },
				{ R.id.trade_sum_yushouquanwancheng_jinge, R.id.trade_sum_yushouquanwancheng_bishu },
				{ R.id.trade_sum_ysqwccx_jinge, R.id.trade_sum_ysqwccx_bishu }, { R.id.trade_sum_tuihuo_jinge, R.id.trade_sum_tuihuo_bishu } };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i][0], text(sums, ids[i][0]));
			assertEquals(expected[i][1], text(sums, ids[i][1]));
		}
	}

	Activity search() throws Exception {
		Activity overview = overview();
		overview.findViewById(R.id.action_bar_search).performClick();
		return next(overview);
	}

	/** Picks a date on the wheel that the start or end panel opens. */
	void pickDate(Activity search, int panel, LocalDate date) throws Exception {
		search.findViewById(panel).performClick();
		Activity selector = next(search);
		((NumberPicker) selector.findViewById(R.id.year)).setValue(date.getYear());
		((NumberPicker) selector.findViewById(R.id.month)).setValue(date.getMonthValue());
		((NumberPicker) selector.findViewById(R.id.day)).setValue(date.getDayOfMonth());
		selector.findViewById(R.id.selector_ok).performClick();
		back(selector);
	}

	/** Picks the item of that label in the picker that the panel opens. */
	void pick(Activity search, int panel, String label) throws Exception {
		search.findViewById(panel).performClick();
		Activity picker = next(search);
		ListView items = picker.findViewById(R.id.listView);
		// Each item's text is compared with the label, and every item that matches is clicked.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			if (((TextView) item.findViewById(R.id.text)).getText().toString().equals(label)) {
				items.performItemClick(item, i, 0);
			}
		}
		picker.findViewById(R.id.confirm).performClick();
		back(picker);
	}

	/** The number of trades the search finds, as its list shows. */
	String found(Activity search) throws Exception {
		// Each call opens a new list, and the search screen keeps its filters between calls.
		search.findViewById(R.id.action_bar_confirm).performClick();
		Activity list = next(search);
		until(() -> text(list, R.id.trade_list_trade_count).length() > 0);
		return text(list, R.id.trade_list_trade_count);
	}

	@Test
	public void searchSendsDatesAndFilters() throws Exception {
		Activity search = search();
		assertEquals("晨光便利店", text(search, R.id.mendian));
		pickDate(search, R.id.start_time_panel, LocalDate.now().minusDays(1));
		// Starting from yesterday adds its 2 trades to today's 23, giving 25.
		assertEquals("25", found(search));

		pick(search, R.id.jiaoyileixing_panel, "消费撤销");
		assertEquals("消费撤销", text(search, R.id.jiaoyileixing));
		assertEquals("1", found(search));

		// "all" sends no type; card kind and terminal narrow it down to two foreign cards
		pick(search, R.id.jiaoyileixing_panel, "全部");
		pick(search, R.id.kazhong_panel, "外卡");
		type(search, R.id.zhongduanhao, "10000002");
		assertEquals("2", found(search));

		pick(search, R.id.mengdian_panel, "晨光便利店二分店");
		pick(search, R.id.kazhong_panel, "全部");
		type(search, R.id.zhongduanhao, "");
		assertEquals("3", found(search));
	}

	@Test
	public void searchRangeIsAtMostThreeMonths() throws Exception {
		Activity search = search();
		String today = text(search, R.id.start_time);
		// Four months back exceeds the limit, so the start is not changed.
		pickDate(search, R.id.start_time_panel, LocalDate.now().minusMonths(4));
		assertEquals("最多只能查询3个月的数据", ShadowToast.getTextOfLatestToast());
		pickDate(search, R.id.start_time_panel, LocalDate.now().plusDays(1));
		assertEquals(search.getString(R.string.trade_search_start_time_invalid_alert), ShadowToast.getTextOfLatestToast());
		// An end date before the start date, which is still today, is rejected.
		pickDate(search, R.id.end_time_panel, LocalDate.now().minusDays(1));
		assertEquals(search.getString(R.string.trade_search_end_time_invalid_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(search, R.id.start_time));
		assertEquals(today, text(search, R.id.end_time));

		LocalDate start = LocalDate.now().minusMonths(2);
		pickDate(search, R.id.start_time_panel, start);
		// The %02d fields pad the month and day, so month 3 and day 5 show as 03月05日.
		assertEquals(String.format("%d年%02d月%02d日", start.getYear(), start.getMonthValue(), start.getDayOfMonth()), text(search, R.id.start_time));
	}
}
