/*
 * Tests where the splash screen sends the user. The first-run flag in shared preferences decides
 * whether the guide is shown. Once that flag is false, a stored token and a launch time within 36
 * hours lead to home, and an older launch time leads to login. The first test returns the guide's
 * result to the splash screen through back, and only then does the splash screen start login.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.server.AuthInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

/** The start: the first run shows the guide, later runs go by the token and the launch time. */
public class StartTest extends Screens {

	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity welcome = next(splash);
		assertTrue(welcome instanceof WelcomeActivity);
		ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
		pager.setCurrentItem(3);
		welcome.findViewById(R.id.welcome_start_btn).performClick();
		// The splash screen waits for the guide's result, so the result has to be delivered before
		// login can be started.
		back(welcome);
		assertTrue(next(splash) instanceof LoginActivity);
	}

	@Test
	public void laterRunsGoByTokenAndLaunchTime() throws Exception {
		// Clearing the first-run flag makes the splash screen skip the guide.
		Database.getSharedPreferences().edit().putBoolean(ApplicationEx.KEY_ISFIRSTRUN, false).commit();
		AuthInfo auth = AuthInfo.getCurrentAuthInfo();
		auth.setTOKEN_ID("a-token");
		auth.setPASS("shop123!");
		AuthInfo.updateCurrentAuthInfo(auth);
		// 35 hours is inside the 36-hour limit, so the stored token is enough to reach home.
		Database.setLaunchTime(new Date(System.currentTimeMillis() - 35 * 3600 * 1000L));
		assertTrue(next(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof HomeActivity);

		Database.setLaunchTime(new Date(System.currentTimeMillis() - 37 * 3600 * 1000L));
		assertTrue(next(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof LoginActivity);
		// An expired launch also clears the stored password.
		assertEquals("", AuthInfo.getCurrentAuthInfo().getPASS());
	}
}
