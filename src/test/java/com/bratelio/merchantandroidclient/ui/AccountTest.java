/*
 * Drives the account overview through Robolectric, starting from a login: overview() taps the home
 * grid entry and waits until the balance, the name and the notice list are all filled, since three
 * requests answer on their own. The tests then read views by id, open a notice and the card list,
 * and cover a merchant on a first login, who must change the password before the home grid
 * appears. login, tap, next, type, back and until come from Screens; notice and noticeTitle index
 * past the list's header rows.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.entity.BankCardInfo;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 账户总览 from the home grid: profile, balances and notices (M113, M112, M114), then the bank cards (M111). */
public class AccountTest extends Screens {

	@Before
	public void notTheFirstRun() {
		// this device has run the app before (SplashActivity reads that at start)
		ApplicationEx.isFirstRun = false;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The overview once its three requests have answered. */
	static Activity overview(Activity home, Screens screens) throws Exception {
		Activity overview = screens.tap(home, "账户总览");
		// All three conditions are needed because each comes from its own request; waiting on one
		// alone could read the others before they arrive.
		until(() -> text(overview, R.id.home_acc_banlance).length() > 0 && text(overview, R.id.home_acc_name).length() > 0
				&& ((ListView) overview.findViewById(android.R.id.list)).getAdapter() != null);
		return overview;
	}

	/** The overview's notices as the list shows them, below its headers. */
	static NoticeMessage notice(Activity overview, int i) {
		ListView list = overview.findViewById(android.R.id.list);
		// getItemAtPosition counts header rows, so the offset maps notice i to its position in the
		// list.
		return (NoticeMessage) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** The row of the i-th notice, as the list makes it. */
	static TextView noticeTitle(Activity overview, int i) {
		ListView list = overview.findViewById(android.R.id.list);
		// Asking the adapter for the row with a null convertView gives the view the list would
		// build, without it having to be on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.notice_title);
	}

	@Test
	public void overviewShowsTheAccountAndTheLatestNotices() throws Exception {
		login("836100000000001", "shop123!"); // the login before, which the profile shows as the last one
		Activity overview = overview(login("836100000000001", "shop123!"), this);
		assertTrue(overview instanceof CommonActivity);
		assertEquals("晨光便利店", text(overview, R.id.home_acc_name));
		assertEquals("编号     836100000000001", text(overview, R.id.home_acc_no));
		// The time comes from the earlier login, so it is checked only by its format.
		assertTrue(text(overview, R.id.home_acc_lastest_login).matches("最后登录  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("T+1", text(overview, R.id.home_acc_sett_cycle));
		assertEquals("正常", text(overview, R.id.home_acc_sett_state));
		assertEquals("2", text(overview, R.id.home_acc_cards_count));
		assertEquals("账户余额", text(overview, R.id.home_acc_banlance_title));
		assertEquals("12580.50", text(overview, R.id.home_acc_banlance));
		assertEquals(View.VISIBLE, overview.findViewById(R.id.home_acc_wait_sett_amount).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.nonews).getVisibility());

		ListView list = overview.findViewById(android.R.id.list);
		String[] titles = {"商户信息核对通知", "清明节假期结算安排", "手续费优惠活动", "防范电信诈骗提示", "新版客户端上线"};
		// Taking away headers and footers leaves only the notice rows, so exactly five notices
		// must be shown.
		assertEquals(titles.length, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], notice(overview, i).getTITLE());
		}

		int first = list.getHeaderViewsCount();
		// Clicking the first notice row opens its detail screen, whose title is filled once the
		// notice has loaded.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Activity detail = next(overview);
		assertTrue(detail instanceof MessageDetailActivity);
		until(() -> text(detail, R.id.action_bar_title).length() > 0);
		assertEquals("商户信息核对通知", text(detail, R.id.action_bar_title));

		// the refresh button and a pull from the top ask again: the profile is shown anew
		((TextView) overview.findViewById(R.id.home_acc_name)).setText("");
		// The name was cleared first, so the wait below passes only once the refresh has set it
		// again, not on the old text.
		overview.findViewById(R.id.action_bar_refresh).performClick();
		until(() -> text(overview, R.id.home_acc_name).length() > 0);
		((TextView) overview.findViewById(R.id.home_acc_name)).setText("");
		// The name is checked straight after the pull with no until, so the pull helper must
		// return with the reply applied.
		MessagesTest.pull(overview, R.id.home_acc_frag_notice_list, false);
		assertEquals("晨光便利店", text(overview, R.id.home_acc_name));
	}

	@Test
	public void cardsRowListsWithdrawalAndSettlementCards() throws Exception {
		Activity overview = overview(login("836100000000001", "shop123!"), this);
		// Tapping the cards row opens the card list when the merchant has cards.
		overview.findViewById(R.id.linearLayout).performClick();
		Activity cards = next(overview);
		assertTrue(cards instanceof BankCardListActivity);
		// The wrapper turns visible once the card request has answered, so the adapters are read
		// only after that.
		until(() -> cards.findViewById(R.id.tixian_cards_wrapper).getVisibility() == View.VISIBLE);
		ListAdapter withdrawal = ((ListView) cards.findViewById(R.id.bank_card_list_tixian)).getAdapter();
		ListAdapter settlement = ((ListView) cards.findViewById(R.id.bank_card_list_jiesuan)).getAdapter();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.jiesuan_cards_wrapper).getVisibility());
		assertEquals(1, withdrawal.getCount());
		assertEquals(1, settlement.getCount());
		assertEquals("招商银行", ((BankCardInfo) withdrawal.getItem(0)).getBANKNAME());
		// Building the settlement row with no parent checks the bank, holder and number as the
		// adapter binds them.
		View row = settlement.getView(0, null, null);
		assertEquals("中国农业银行", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
		assertEquals("王晨光", ((TextView) row.findViewById(R.id.bank_acc_name)).getText().toString());
		assertEquals("6228480012345670018", ((TextView) row.findViewById(R.id.bank_acc_no)).getText().toString());
		// the bank has no logo to fetch: FinalBitmap shows the empty logo
		assertNotNull(((ImageView) row.findViewById(R.id.bank_logo)).getDrawable());
	}

	@Test
	public void firstLoginWithoutCardsOrCashAccount() throws Exception {
		// loginFirst returns the home grid that opens after the password change.
		Activity start = loginFirst("836100000000006", "bread666!", "bread#666");
		Activity overview = overview(start, this);
		// the first login hides the last login, though the server knows one
		assertEquals(View.GONE, overview.findViewById(R.id.home_acc_lastest_login).getVisibility());
		assertEquals("北桥面包房", text(overview, R.id.home_acc_name));
		// For this merchant the name carries a drawable on its left side.
		assertNotNull(((TextView) overview.findViewById(R.id.home_acc_name)).getCompoundDrawables()[0]);
		assertEquals("T+3", text(overview, R.id.home_acc_sett_cycle));
		assertEquals("暂停", text(overview, R.id.home_acc_sett_state));
		// no cash account: the amount waiting for settlement, 300.00 - 1.80 + 150.00 - 0.90, takes the balance's place
		assertEquals("待结算金额", text(overview, R.id.home_acc_banlance_title));
		assertEquals("447.30", text(overview, R.id.home_acc_banlance));
		assertEquals(View.INVISIBLE, overview.findViewById(R.id.home_acc_wait_sett_amount).getVisibility());
		assertEquals(View.VISIBLE, overview.findViewById(R.id.nonews).getVisibility());
		assertEquals("0", text(overview, R.id.home_acc_cards_count));
		overview.findViewById(R.id.linearLayout).performClick();
		// With no cards the row shows a toast instead of opening the list; ShadowToast gives the
		// text of the last toast shown.
		assertEquals("您还没有绑定银行卡", ShadowToast.getTextOfLatestToast());
	}

	/** A first login: the password is changed, then the home grid opens. */
	Activity loginFirst(String name, String password, String newPassword) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, name);
		type(login, R.id.login_psw, password);
		login.findViewById(R.id.login_submit).performClick();
		Activity modify = next(login);
		type(modify, R.id.original_psw, password);
		type(modify, R.id.new_psw, newPassword);
		type(modify, R.id.new_psw_again, newPassword);
		modify.findViewById(R.id.confirm).performClick();
		// The home grid is taken as the next screen started from login, once the password screen
		// has been left.
		back(modify);
		return next(login);
	}
}
