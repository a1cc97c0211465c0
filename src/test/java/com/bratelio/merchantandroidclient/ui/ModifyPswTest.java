/*
 * Changes a merchant's password from the home grid through submit, which fills the three fields
 * and confirms. A repeat that differs and a new password that fails the format are both refused,
 * with the screen left open. A valid change finishes the screen, updates the stored password and
 * works at the next login.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.server.AuthInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password from the home grid: the repeat and format checks, then M104; the new password logs in. */
public class ModifyPswTest extends Screens {

	void submit(Activity modify, String old, String psw, String again) {
		type(modify, R.id.original_psw, old);
		type(modify, R.id.new_psw, psw);
		type(modify, R.id.new_psw_again, again);
		modify.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void newPasswordWorksAtTheNextLogin() throws Exception {
		Activity modify = tap(login("836100000000005", "shop555!"), "修改密码");
		assertTrue(modify instanceof ModifyPswActivity);
		submit(modify, "shop555!", "flower#5", "flower#6");
		assertEquals(modify.getString(R.string.modify_psw_alert_reinput), ShadowToast.getTextOfLatestToast());
		// flower55 differs from the accepted flower#5 only in having no symbol character, and is
		// refused for its format.
		submit(modify, "shop555!", "flower55", "flower55");
		assertEquals(modify.getString(R.string.modify_psw_alert_pswformat_error), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());

		submit(modify, "shop555!", "flower#5", "flower#5");
		until(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_psw_alert_success), ShadowToast.getTextOfLatestToast());
		assertEquals("flower#5", AuthInfo.getCurrentAuthInfo().getPASS());
		assertTrue(login("836100000000005", "flower#5") instanceof HomeActivity);
	}
}
