/*
 * Logs in and works the home grid by label. Items that open app screens go through tap, while
 * press clicks items that open none, and the test then checks that nothing was started. Partner
 * screens are checked by parsing the URL their WebView loaded and recomputing its MD5 sign.
 * Services not yet offered are checked by the alert each one raises.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.HomeItem;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home grid items that open partner pages, the feedback agent, or the "not yet offered" dialog. */
public class HomeGridTest extends Screens {

	/** Taps the home grid's item of that label, for items that open no screen of the app. */
	static void press(Activity home, String label) {
		// Clearing first means a later getNextStartedActivity sees only what this tap started.
		shadowOf(home).clearNextStartedActivities();
		GridView grid = home.findViewById(R.id.home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every item whose label matches is clicked, not just the first; an unknown label
			// clicks nothing.
			if (((HomeItem) grid.getAdapter().getItem(i)).text.equals(label)) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	/** The page a partner screen loads, its sign checked against the other parameters. */
	static Uri signedPage(Activity partner, int webView, String page) {
		Uri url = Uri.parse(shadowOf((WebView) partner.findViewById(webView)).getLastLoadedUrl());
		assertEquals("loan", url.getQueryParameter("service"));
		assertEquals(page, url.getQueryParameter("url"));
		assertEquals("836100000000001", url.getQueryParameter("vbill_sn"));
		// The sign is the MD5 hex of the parameters in name order, joined as name=value with '&',
		// with a fixed string appended directly after the last value; a missing, changed or
		// reordered parameter gives a different sign.
		assertEquals(DigestUtils.md5Hex("service=loan&timestamp=" + url.getQueryParameter("timestamp") + "&url=" + page
				+ "&vbill_sn=836100000000001SIGN_SECRET_PLACEHOLDER"), url.getQueryParameter("sign"));
		return url;
	}

	@Test
	public void partnerPagesLoadTheSignedUrl() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		Activity suiYiCun = tap(home, "随易存");
		assertTrue(suiYiCun instanceof HomeSuiYiCunActivity);
		assertEquals("随易存", ((TextView) suiYiCun.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("www.bank.example", signedPage(suiYiCun, R.id.home_sui_yi_cun, "syc").getHost());

		Activity autoBid = tap(home, "自动投资");
		assertTrue(autoBid instanceof HomeAutoBidActivity);
		assertEquals("/vbill", signedPage(autoBid, R.id.home_auto_bid, "autoInvestMobile").getPath());
	}

	@Test
	public void feedbackOpensNoScreenOfTheApp() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		press(home, "建议反馈");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void servicesNotYetOfferedSayTheyAreComing() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		// Each of the six labels must raise the same dialog. The positive button closes it, and
		// the loop waits for that before checking that no screen started and moving to the next
		// label.
		for (String label : new String[] {"收款", "转账", "信用卡还款", "手机充值", "QQ充值", "查询余额"}) {
			press(home, label);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(label, dialog.isShowing());
			assertEquals("尚未开通，敬请期待", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> !dialog.isShowing());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}
}
