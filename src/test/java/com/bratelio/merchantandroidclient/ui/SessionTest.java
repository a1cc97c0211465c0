/*
 * Tests the two ways a logged-in session ends up at the login screen. The first test takes the
 * home screen through pause and stop, back-dates the launch time and brings it back, so the check
 * runs on return. The second test swaps in a token the server rejects and sends a request. Both
 * tests expect the stored password to be cleared.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.server.AuthInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Session expiry: 36 hours after the launch, or a request the server answers 1004, lead to login. */
public class SessionTest extends Screens {

	@Test
	public void homeAfter36HoursGoesToLogin() throws Exception {
		// The controller comes from Screens.screens, which is filled by next, so the home screen
		// can be driven through its lifecycle.
		ActivityController<? extends Activity> home = screens.get(login("836100000000001", "shop123!"));
		home.pause().stop();
		// 37 hours is 133,200,000 ms before now, one hour past the 36-hour limit.
		Database.setLaunchTime(new Date(System.currentTimeMillis() - 37 * 3600 * 1000L));
		// The expiry is checked when home comes back to the foreground, so the restart, start and
		// resume calls must follow the new launch time.
		home.restart().start().resume();
		assertTrue(next(home.get()) instanceof LoginActivity);
		assertTrue(home.get().isFinishing());
		assertEquals("", AuthInfo.getCurrentAuthInfo().getPASS());
	}

	@Test
	public void tokenTheServerNoLongerKnowsGoesToLogin() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		Activity modify = tap(home, "修改密码");
		AuthInfo auth = AuthInfo.getCurrentAuthInfo();
		// Only the token is changed, so the password change request itself is what the server
		// refuses.
		auth.setTOKEN_ID("0123456789abcdef0123456789abcdef");
		AuthInfo.updateCurrentAuthInfo(auth);
		type(modify, R.id.original_psw, "shop123!");
		type(modify, R.id.new_psw, "shop#1234");
		type(modify, R.id.new_psw_again, "shop#1234");
		modify.findViewById(R.id.confirm).performClick();
		assertTrue(next(modify) instanceof LoginActivity);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		assertEquals("", AuthInfo.getCurrentAuthInfo().getPASS());
	}
}
