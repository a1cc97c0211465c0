/*
 * Drives the forgot-password flow from the login screen. A first attempt with a phone number that
 * does not match is answered by a tip on the same screen. A second attempt with the matching
 * number opens the notice, and confirming it finishes the reset screen while login stays open.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgot password: the server checks merchant number, ID number and phone; the notice leads back to login. */
public class ForgetPswTest extends Screens {

	@Test
	public void matchingDataResetsThePasswordAndLeadsBackToLogin() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_psw).performClick();
		Activity forget = next(login);
		assertTrue(forget instanceof ForgetPswActivity);
		type(forget, R.id.bianhao, "836100000000004");
		type(forget, R.id.zhanghu, "11010519491231002X");
		type(forget, R.id.shoujihao, "13800000009");
		forget.findViewById(R.id.confirm).performClick();
		TextView tip = forget.findViewById(R.id.tip);
		// The mismatch is reported in the tip text, not a toast, and the screen stays open for
		// another try.
		until(() -> "商户编号、证件号码与手机号不符".equals(tip.getText().toString()));

		type(forget, R.id.shoujihao, "13800000004");
		forget.findViewById(R.id.confirm).performClick();
		Activity notice = next(forget);
		assertTrue(notice instanceof FindPSDDialogActivity);
		notice.findViewById(R.id.confirm).performClick();
		back(notice);
		assertTrue(forget.isFinishing());
		assertFalse(login.isFinishing());
	}
}
