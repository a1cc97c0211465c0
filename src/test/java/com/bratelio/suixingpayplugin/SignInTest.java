/*
 * Drives a device sign-in under Robolectric. The plugin's main activity starts the reader chooser
 * for a result. The test builds that chooser from the captured intent, clicks a reader and hands
 * the chooser's result code back. It then waits for the refusal dialog and checks that nothing was
 * saved.
 */
package com.bratelio.suixingpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.linkpos.ChooseBluActivity;
import com.bratelio.suixingpayplugin.util.MyPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.pos.PosHost;

/** Device sign-in as 更多服务 starts it, through the reader chooser, with a reader the POS host does not know. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void startHost() throws Exception {
		PosHost.start();
	}

	/** Starts the sign-in and picks the reader at position in the chooser the plugin opens. */
	private PluginMainActivity signInWith(int position) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginMainActivity.class)
				.putExtra("KEY", "mpos_sign").putExtra("MERC_CD", "836100000000001")
				.putExtra(PluginMainActivity.IS_JUST_SIGN, true);
		// The chooser must have been started during setup(), since the next line reads it off
		// right after.
		PluginMainActivity main = Robolectric.buildActivity(PluginMainActivity.class, intent).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ChooseBluActivity chooser = Robolectric.buildActivity(ChooseBluActivity.class, request.intent).setup().get();
		final ListView readers = chooser.findViewById(R.id.listview);
		// The list fills after setup, so the test waits for exactly two entries, making positions
		// 0 and 1 both valid before the click.
		PaymentTest.idleUntil(() -> readers.getAdapter().getCount() == 2);
		shadowOf(readers).performItemClick(position);
		assertTrue(chooser.isFinishing());
		// The two activities were built separately, so the chooser's result code is delivered to
		// main by hand, with null data.
		shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), null);
		return main;
	}

	@Test
	public void aRefusedSignInShowsTheHostsText() throws Exception {
		signInWith(1);
		PaymentTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("签到失败 终端未登记", shadowOf(dialog).getMessage().toString());
		// A refused sign-in must leave TRM_NO unset.
		assertEquals(null, MyPreference.get("TRM_NO"));
	}
}
