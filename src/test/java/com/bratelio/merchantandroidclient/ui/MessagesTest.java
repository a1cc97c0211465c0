/*
 * Opens the message centre after login and reads its history list through the pull-to-refresh
 * view. That view wraps a ListView with header and footer rows, so rows and row offset by those
 * and indexes count messages only. pull simulates a finger drag to page or refresh, and open taps
 * a row and waits for the detail screen's title. The read-state tests compare title colours in the
 * history and in the account overview.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;
import com.bratelio.merchantandroidclient.provider.MsgReadStatusChecker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 消息中心 from the home grid: the history (M101) pages and refreshes; a message (M115) opens and is read in both lists. */
public class MessagesTest extends Screens {

	static int rows(ListView list) {
		// Header and footer rows are excluded, so the count is of messages only, for example 20 on
		// the first page.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static NoticeMessage row(ListView list, int i) {
		return (NoticeMessage) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** Pulls a list down from its top, or up from its end, as a finger does, and waits until it has answered. */
	static void pull(Activity screen, int id, boolean fromEnd) throws InterruptedException {
		PullToRefreshListView ptr = screen.findViewById(id);
		if (fromEnd) {
			ListView list = ptr.getRefreshableView();
			// Before pulling up, the list is scrolled until its last message row is visible, the
			// position from which an upward drag pages.
			list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
			until(() -> list.getLastVisiblePosition() >= list.getCount() - list.getFooterViewsCount() - 1);
		}
		// The drag is ten moves of 40 pixels from the middle, 400 pixels in 100 milliseconds,
		// downward from the top or upward from the end, and then the finger lifts.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = fromEnd ? -40 : 40;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
		// The view must be refreshing right after the finger lifts, and the wait lasts until the
		// answer has been applied.
		assertTrue(ptr.isRefreshing());
		until(() -> !ptr.isRefreshing());
	}

	/** Opens the i-th message of a list and gives its detail once shown. */
	Activity open(Activity screen, ListView list, int i) throws Exception {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Activity detail = next(screen);
		// The detail counts as shown once its action bar title has text.
		until(() -> ((TextView) detail.findViewById(R.id.action_bar_title)).getText().length() > 0);
		return detail;
	}

	@Test
	public void historyPagesRefreshesAndOpensAMessage() throws Exception {
		Activity messages = tap(login("836100000000001", "shop123!"), "消息中心");
		assertTrue(messages instanceof MessageListActivity);
		ListView list = messages.findViewById(android.R.id.list);
		until(() -> rows(list) == 20);
		assertEquals("商户信息核对通知", row(list, 0).getTITLE());
		assertEquals("结算款到账通知（6）", row(list, 19).getTITLE());

		pull(messages, R.id.msg_list_history_list, true);
		// Paging up adds five older messages, making 25. The next page is empty, which raises a
		// toast and leaves the list unchanged.
		assertEquals(25, rows(list));
		assertEquals("结算款到账通知（1）", row(list, 24).getTITLE());
		pull(messages, R.id.msg_list_history_list, true);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(list));

		// The action bar's refresh reloads only the first page, back to 20, and pulling down from
		// the top keeps it at 20.
		messages.findViewById(R.id.action_bar_refresh).performClick();
		until(() -> rows(list) == 20);
		pull(messages, R.id.msg_list_history_list, false);
		assertEquals(20, rows(list));

		Activity detail = open(messages, list, 1);
		assertTrue(detail instanceof MessageDetailActivity);
		assertEquals("结算款到账通知（24）", ((TextView) detail.findViewById(R.id.action_bar_title)).getText().toString());
		String page = shadowOf((WebView) detail.findViewById(R.id.msg_detail_content)).getLastLoadData().data;
		// The detail's WebView gets the message body with its font size set to 16px.
		assertEquals("<p style=\"font-size: 16px;\">第24笔结算款已划入您的结算卡，请注意查收。</p>", page);
	}

	@Test
	public void onlyTheFontSizeIsReplacedNotTheMarkupAndTextAfterIt() {
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class).get();
		// replaceBlank swaps only the font-size declaration, here 10pt for 16px, and leaves the
		// entity &amp; and the closing markup untouched.
		assertEquals("<p style=\"font-size: 16px;\">结算&amp;提现</p>", detail.replaceBlank("<p style=\"font-size:10pt;\">结算&amp;提现</p>"));
	}

	@Test
	public void aMessageReadInTheHistoryIsGreyInTheOverviewToo() throws Exception {
		ApplicationEx.isFirstRun = false;
		Activity home = login("836100000000001", "shop123!");
		Activity messages = tap(home, "消息中心");
		ListView history = messages.findViewById(android.R.id.list);
		until(() -> rows(history) == 20);
		int read = 3;
		assertEquals("清明节假期结算安排", row(history, read).getTITLE());
		// An unread title is blue (#2b7fbd) and turns grey (#c9c9c9) once opened. The next row
		// stays blue, so only the opened message changed.
		assertEquals(Color.parseColor("#2b7fbd"), title(history, read).getCurrentTextColor());
		open(messages, history, read);
		assertEquals(Color.parseColor("#c9c9c9"), title(history, read).getCurrentTextColor());
		assertEquals(Color.parseColor("#2b7fbd"), title(history, read + 1).getCurrentTextColor());

		// The same message sits at position 1 of the account overview's notice list and is grey
		// there too.
		Activity overview = AccountTest.overview(home, this);
		assertEquals("清明节假期结算安排", AccountTest.notice(overview, 1).getTITLE());
		assertEquals(Color.parseColor("#c9c9c9"), AccountTest.noticeTitle(overview, 1).getCurrentTextColor());
		assertEquals(Color.parseColor("#2b7fbd"), AccountTest.noticeTitle(overview, 2).getCurrentTextColor());
	}

	/** The row of the i-th message, as the list makes it. */
	static TextView title(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		// The row is built afresh from the adapter, so its colour reflects the current read state
		// rather than an older view.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.notice_title);
	}

	@Test
	public void readStateIsKeptPerMessageAndMerchant() {
		// Read state is keyed by message id and merchant together: marking one pair leaves other
		// merchants and other ids unread.
		assertFalse(MsgReadStatusChecker.isReaded("9001", "836100000000001"));
		MsgReadStatusChecker.markReaded("9001", "836100000000001");
		assertTrue(MsgReadStatusChecker.isReaded("9001", "836100000000001"));
		assertFalse(MsgReadStatusChecker.isReaded("9001", "836100000000005"));
		assertFalse(MsgReadStatusChecker.isReaded("9002", "836100000000001"));
		// an id with a quote stays a value
		MsgReadStatusChecker.markReaded("9'003", "836100000000001");
		assertTrue(MsgReadStatusChecker.isReaded("9'003", "836100000000001"));
		// A quoted, condition-like id matches nothing, so ids are compared as plain values.
		assertFalse(MsgReadStatusChecker.isReaded("9' or '1'='1", "836100000000001"));
	}
}
