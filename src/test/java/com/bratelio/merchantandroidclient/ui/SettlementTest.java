/*
 * Tests the settlement screens reached from the home grid, using the merchant server's fixture
 * settlements for one merchant. overview logs in, taps the grid and waits for today's figure, and
 * every test starts from that screen. text reads trimmed text from either a screen or a row view.
 * day formats dates counted back from today, so the expected values follow the current date. pick
 * opens the date wheel through next, sets a date, and returns the result to the search screen
 * through back, which is where the search accepts or rejects the date.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Settlements from the home grid (结算记录): the overview with its chart, the month's list, a detail, the search. */
public class SettlementTest extends Screens {

	/**
	 * Rows and panel children are Views rather than Activities, so both kinds are accepted;
	 * trimming removes padding around the displayed values.
	 */
	static String text(Object screen, int id) {
		View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) view).getText().toString().trim();
	}

	/**
	 * For example, day(5, "yyyy-MM-dd") gives the date five days before today, which is the first
	 * of the chart's seven points.
	 */
	static String day(int daysAgo, String pattern) {
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** The settlement overview of merchant 836100000000001, once its figures have come. */
	Activity overview() throws Exception {
		Activity common = tap(login("836100000000001", "shop123!"), "结算记录");
		// Today's amount is empty until the server answers, so waiting on it means the screen has
		// its data.
		until(() -> !text(common, R.id.home_sett_frag_today_amount).isEmpty());
		return common;
	}

	@Test
	public void overviewShowsTodayTheMonthAndTheChart() throws Exception {
		Activity common = overview();
		// today: 2658.99 traded - 15.95 fee + 20.00 other income - 48.50 other pay
		assertEquals("2614.54", text(common, R.id.home_sett_frag_today_amount));
		assertEquals(day(0, "yyyy-MM-dd"), text(common, R.id.clickinfodate));
		assertEquals("2614.54", text(common, R.id.clickinfopoint));

		// the first of the seven points is the settlement of five days ago
		ViewGroup wrapper = common.findViewById(R.id.dataChart2Wrapper);
		// The chart has no width until it is laid out, and touches made before then hit no point.
		until(() -> wrapper.getChildAt(0).getWidth() > 0);
		GraphicalView chart = (GraphicalView) wrapper.getChildAt(0);
		// This scans every fourth position in column order: x = at / height and y = at % height.
		// With a height of 300, at = 1204 gives x = 4 and y = 4. The scan stops at point index 0,
		// and the assertion fails once every position has been tried.
		for (int at = 0; chart.getCurrentSeriesAndPoint() == null || chart.getCurrentSeriesAndPoint().getPointIndex() != 0; at += 4) {
			assertTrue("no point 0", at < chart.getWidth() * chart.getHeight());
			chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
					at / chart.getHeight(), at % chart.getHeight(), 0));
		}
		// The click copies the selected point into the date and amount fields below the chart.
		chart.performClick();
		assertEquals(day(5, "yyyy-MM-dd"), text(common, R.id.clickinfodate));
		assertEquals("2812.05", text(common, R.id.clickinfopoint));
	}

	@Test
	public void monthRowListsTheMonthNewestFirstWithItsTotal() throws Exception {
		Activity common = overview();
		common.findViewById(R.id.home_sett_frag_cur_month).performClick();
		Activity list = next(common);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sett_list_view)).getRefreshableView();
		until(() -> !text(list, R.id.sett_list_bishu).isEmpty());
		assertEquals(text(common, R.id.home_sett_frag_cur_month_amount), text(list, R.id.sett_list_jiesuan));
		int count = Integer.parseInt(text(list, R.id.sett_list_bishu));
		// A page holds at most 20 rows, so a month of 26 settlements shows 20; header and footer
		// views are not counted.
		assertEquals(Math.min(count, 20), rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The first data row sits after the header views and is today's settlement, because the
		// list is newest first.
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals(day(0, "yyyy-MM-dd"), text(first, R.id.sett_list_item_date));
		assertEquals("S1010025", text(first, R.id.sett_list_item_title));
		assertEquals("2614.54", text(first, R.id.sett_list_item_num));
	}

	@Test
	public void todaysDetailShowsItsOtherIncomeAndPay() throws Exception {
		Activity common = overview();
		common.findViewById(R.id.home_sett_frag_today_detail).performClick();
		Activity detail = next(common);
		until(() -> !text(detail, R.id.sett_detail_jiesuanjinge).isEmpty());
		assertEquals("2614.54", text(detail, R.id.sett_detail_jiesuanjinge));
		assertEquals("15.95", text(detail, R.id.sett_detail_shouxufei));
		assertEquals("自动", text(detail, R.id.sett_detail_jiesuanfangshi));
		// The detail shows the date as MM-dd, where the list uses yyyy-MM-dd.
		assertEquals(day(0, "MM-dd"), text(detail, R.id.sett_detail_jiesuanriqi));

		detail.findViewById(R.id.sett_detail_other_gain).performClick();
		LinearLayout gain = detail.findViewById(R.id.sett_detail_other_gain_panel);
		LinearLayout pay = detail.findViewById(R.id.sett_detail_other_pay_panel);
		// The panels are filled after the server answers, so the test waits for one income row and
		// two pay rows.
		until(() -> gain.getChildCount() == 1 && pay.getChildCount() == 2);
		assertEquals("营销返现", text(gain.getChildAt(0), R.id.name));
		assertEquals("20.00", text(gain.getChildAt(0), R.id.sum));
		assertEquals("机具租金", text(pay.getChildAt(0), R.id.name));
		assertEquals("45.50", text(pay.getChildAt(0), R.id.sum));
		assertEquals("短信服务费", text(pay.getChildAt(1), R.id.name));
	}

	/** Picks the date on the wheel the panel opens, and hands it back to the search. */
	void pick(Activity search, int panel, int monthsAgo, int daysAgo) throws Exception {
		search.findViewById(panel).performClick();
		// The cast is needed to reach wheelMain, a field of DateSelectorActivity.
		DateSelectorActivity selector = (DateSelectorActivity) next(search);
		LocalDate date = LocalDate.now().minusMonths(monthsAgo).minusDays(daysAgo);
		// The wheel takes a zero-based month, so March is passed as 2.
		selector.wheelMain.initDateTimePicker(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		selector.findViewById(R.id.selector_ok).performClick();
		// The search validates the picked date only when the selector's result is delivered to it.
		back(selector);
	}

	@Test
	public void searchListsTheRangeAPageAtATime() throws Exception {
		Activity common = overview();
		common.findViewById(R.id.action_bar_search).performClick();
		Activity search = next(common);
		pick(search, R.id.start_time_panel, 2, 0);
		assertEquals(LocalDate.now().minusMonths(2).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(search, R.id.start_time));
		search.findViewById(R.id.action_bar_confirm).performClick();
		Activity list = next(search);
		PullToRefreshListView pull = list.findViewById(R.id.sett_list_view);
		ListView rows = pull.getRefreshableView();
		until(() -> !text(list, R.id.sett_list_bishu).isEmpty());
		// The two-month range holds 26 settlements, so the first page shows 20 of them.
		assertEquals("26", text(list, R.id.sett_list_bishu));
		int headers = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
		assertEquals(20, rows.getAdapter().getCount() - headers);

		TradesTest.pullUp(pull);
		// The second page adds the remaining 6, giving 20 + 6 = 26.
		until(() -> rows.getAdapter().getCount() - headers == 26);
		// Index 25 is the last row, the oldest settlement in the range.
		View last = rows.getAdapter().getView(rows.getHeaderViewsCount() + 25, null, rows);
		assertEquals("S1010001", text(last, R.id.sett_list_item_title));
		TradesTest.pullUp(pull);
		// A further pull finds nothing more, and the list reports that with a toast.
		until(() -> list.getString(R.string.error_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchRangeIsAtMostThreeMonthsAndInOrder() throws Exception {
		Activity common = overview();
		common.findViewById(R.id.action_bar_search).performClick();
		Activity search = next(common);
		String today = text(search, R.id.start_time);
		// Three months and one day back is past the three-month limit.
		pick(search, R.id.start_time_panel, 3, 1);
		assertEquals("最多只能查询3个月的数据", ShadowToast.getTextOfLatestToast());
		// A negative daysAgo moves forward, so this picks tomorrow, which is rejected as a start.
		pick(search, R.id.start_time_panel, 0, -1);
		assertEquals(search.getString(R.string.trade_search_start_time_invalid_alert), ShadowToast.getTextOfLatestToast());
		// Both rejected picks leave the start date at today.
		assertEquals(today, text(search, R.id.start_time));

		pick(search, R.id.start_time_panel, 1, 0);
		// An end date one day before the start date is rejected, and the end stays at today.
		pick(search, R.id.end_time_panel, 1, 1);
		assertEquals(search.getString(R.string.trade_search_end_time_invalid_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(search, R.id.end_time));
	}
}
