/*
 * Opens 更多服务 from the home grid and checks each entry in turn. open taps a view and gives the
 * screen it started. text reads a TextView under any view, so it works on a dialog screen's decor
 * view or on a list row. The POS host is started once for the whole class, before any test runs.
 * The log-out test ends by checking that the old token is refused by the server.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth.MEAuthFailedException;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.bratelio.suixingpayplugin.util.MyPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.merchant.MerchantServer;
import stubs.pos.PosHost;

/** 更多服务 from the home grid: update check, guide, password, about, help, device sign-in and log out. */
public class MoreServicesTest extends Screens {

	@BeforeClass
	public static void startPosHost() throws Exception {
		PosHost.start();
	}

	/** Logs in and opens 更多服务 from the home grid. */
	Activity more() throws Exception {
		Activity more = tap(login("836100000000001", "shop123!"), "更多服务");
		assertTrue(more instanceof CommonActivity);
		return more;
	}

	/** Taps the view and gives the screen it opens. */
	Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return next(from);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	@Test
	public void updateCheckSaysThisVersionIsTheLatest() throws Exception {
		Activity more = more();
		more.findViewById(R.id.to_update).performClick();
		// The checking toast appears at once, and the answer replaces it when the server replies.
		assertEquals(more.getString(R.string.setting_alert_checking_version), ShadowToast.getTextOfLatestToast());
		until(() -> "您当前的版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guideHasNoStartButtonAndPasswordCanBeChanged() throws Exception {
		Activity more = more();
		Activity welcome = open(more, R.id.to_welcome);
		assertTrue(welcome instanceof WelcomeActivity);
		((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(3);
		// Opened from settings, the guide shows no start button even on page index 3.
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_start_btn).getVisibility());
		assertTrue(open(more, R.id.to_modi_psw) instanceof ModifyPswActivity);
	}

	@Test
	public void aboutShowsTheVersionAndEachContact() throws Exception {
		Activity about = open(more(), R.id.to_about_us);
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.version));

		Activity call = open(about, R.id.phone);
		assertEquals("客服电话 4000123456", text(call.getWindow().getDecorView(), R.id.content));
		call.findViewById(R.id.confirm).performClick();
		// Confirming the phone dialog starts a call intent to the number shown, and finishes the
		// dialog.
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
		assertTrue(call.isFinishing());

		Activity weibo = open(about, R.id.weibo);
		weibo.findViewById(R.id.confirm).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(weibo).getNextStartedActivity().getAction());

		Activity qq = open(about, R.id.qq);
		// The QQ dialog has no confirm button, only cancel, which closes it.
		assertEquals(View.GONE, qq.findViewById(R.id.confirm).getVisibility());
		qq.findViewById(R.id.cancel).performClick();
		assertTrue(qq.isFinishing());
	}

	@Test
	public void helpAnswerOpensAndClosesOnATap() throws Exception {
		Activity help = open(more(), R.id.to_help_center);
		ListView questions = help.findViewById(R.id.help_list);
		// Idling the main looper lets the list lay out its rows, so getChildAt(0) exists.
		shadowOf(Looper.getMainLooper()).idle();
		// Eight questions, plus one further row.
		assertEquals(8 + 1, questions.getCount());
		View first = questions.getChildAt(0);
		assertEquals("我的交易款一直未结算到账怎么办？", text(first, R.id.help_item_title));
		View answer = first.findViewById(R.id.help_item_detail_panel);
		assertEquals(View.GONE, answer.getVisibility());
		// Tapping the item opens the answer panel, and the ctrl view closes it again.
		first.findViewById(R.id.help_item).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		first.findViewById(R.id.help_item_ctrl).performClick();
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void deviceSignInForTheLoggedInMerchant() throws Exception {
		Activity plugin = open(more(), R.id.mpos_sign);
		assertTrue(plugin instanceof PluginMainActivity);
		Activity chooser = next(plugin);
		ListView readers = chooser.findViewById(R.id.listview);
		// The chooser lists two readers once its search ends. Picking the first and returning lets
		// the plugin sign in and finish.
		until(() -> readers.getAdapter().getCount() == 2);
		shadowOf(readers).performItemClick(0);
		back(chooser);
		until(() -> "设备签到成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(plugin.isFinishing());
		// Sign-in stores the merchant, terminal, batch, IC key version and IC parameter version in
		// the plugin's preferences.
		assertEquals("836100000000001", MyPreference.get("MERC_CD"));
		assertEquals("10000001", MyPreference.get("TRM_NO"));
		assertEquals("000001", MyPreference.get("Batch_No"));
		assertEquals("005", MyPreference.get("icPukVer"));
		assertEquals("005", MyPreference.get("icParaVer"));
	}

	@Test
	public void logOutEndsTheTokenAndGoesToLogin() throws Exception {
		Activity more = more();
		String token = AuthInfo.getCurrentAuthInfo().getTOKEN_ID();
		// A GPS fix is simulated before logging out, and the server later holds these coordinates
		// for the merchant.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(121.47);
		here.setLatitude(31.23);
		shadowOf((LocationManager) more.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		Activity dialog = open(more, R.id.exit);
		// Cancelling the exit dialog keeps the screen open and the same token.
		dialog.findViewById(R.id.cancel).performClick();
		back(dialog);
		assertFalse(more.isFinishing());
		assertEquals(token, AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

		dialog = open(more, R.id.exit);
		dialog.findViewById(R.id.confirm).performClick();
		back(dialog);
		assertTrue(next(more) instanceof LoginActivity);
		assertTrue(more.isFinishing());
		new DataFetcher<Void>().execute().get(); // runs after the background logout
		AuthInfo auth = AuthInfo.getCurrentAuthInfo();
		// After the logout the stored token and password are empty, while the merchant id is kept.
		assertEquals("", auth.getTOKEN_ID());
		assertEquals("", auth.getPASS());
		assertEquals("836100000000001", auth.getMERC_ID());
		assertNotNull(MerchantServer.running.record("locations", "MERC_ID", "836100000000001", "LONGITUDE", "121.47", "LATITUDE", "31.23"));

		// Putting the old token back locally and posting a location fails authentication, which
		// shows the logout also ended the token on the server.
		auth.setTOKEN_ID(token);
		auth.setPASS("shop123!");
		AuthInfo.updateCurrentAuthInfo(auth);
		assertThrows(MEAuthFailedException.class, () -> Api.getMerchant().postLocation(121.47, 31.23, "000000000000000"));
	}
}
