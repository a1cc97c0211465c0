/*
 * Logs merchants in through the login screen and checks where each attempt leads. A normal login
 * reaches the home grid and stores the branch list, and a missing or wrong password leaves login
 * open. A first login goes through the password change before home. branches() polls the stored
 * login data until it can be read.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.server.AuthInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Logging in: the home grid, the saved name and branch list, the refusals, and the first login. */
public class LoginTest extends Screens {

	@Test
	public void loginOpensTheHomeGrid() throws Exception {
		Activity home = login("836100000000001", "shop123!");
		assertTrue(home instanceof HomeActivity);
		assertEquals(19, ((GridView) home.findViewById(R.id.home)).getAdapter().getCount());
		// The branch list arrives after home opens, so the test polls until branches() returns it.
		// This merchant has two branches, with its own code first.
		until(() -> branches() != null);
		FendianInfo branches = branches();
		assertEquals(2, branches.RESULTLIST.size());
		assertEquals("836100000000001", branches.RESULTLIST.get(0).CODE);

		// A fresh login screen is prefilled with the user name saved by the last successful login.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("836100000000001", ((TextView) again.findViewById(R.id.login_user_name)).getText().toString());
	}

	/** The branch list stored at login, once it has come. */
	static FendianInfo branches() {
		try {
			return AuthInfo.getCurrentAuthInfo().getFendianinfo();
		} catch (Exception notYet) {
			return null;
		}
	}

	@Test
	public void emptyOrWrongPasswordIsRefused() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, "836100000000001");
		login.findViewById(R.id.login_submit).performClick();
		// The empty password is caught on the spot. The wrong one is only answered once the server
		// replies, hence the wait.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_psw, "shop124!");
		login.findViewById(R.id.login_submit).performClick();
		until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivityForResult());
	}

	@Test
	public void firstLoginChangesThePasswordThenOpensHome() throws Exception {
		// this device last logged in two days ago
		Database.setLaunchTime(new Date(System.currentTimeMillis() - 48 * 3600 * 1000L));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, "836100000000003");
		type(login, R.id.login_psw, "first333!");
		login.findViewById(R.id.login_submit).performClick();
		Activity modify = next(login);
		assertTrue(modify instanceof ModifyPswActivity);
		assertEquals("第一次登录请修改密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.original_psw, "first333!");
		type(modify, R.id.new_psw, "fruit#333");
		type(modify, R.id.new_psw_again, "fruit#333");
		modify.findViewById(R.id.confirm).performClick();
		// Once the change finishes the modify screen, the login screen goes on to open home, which
		// then stays open and starts nothing further.
		back(modify);
		Activity home = next(login);
		assertTrue(home instanceof HomeActivity);
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}
}
