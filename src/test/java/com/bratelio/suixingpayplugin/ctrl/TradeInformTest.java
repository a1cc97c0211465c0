package com.bratelio.suixingpayplugin.ctrl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bratelio.suixingpayplugin.PaymentTest;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

import stubs.pos.PosHost;

/**
 * TradeInform, which nothing in the app starts, called directly after a device sign-in. It runs in the
 * Robolectric host all the same: it is an AsyncTask of an Activity, and its MAC comes from the reader's
 * callbacks on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeInformTest {

	@Test
	public void theHostAcknowledgesATradeInform() throws Exception {
		PosHost.start();
		AipSharedPreferences.getInstance(RuntimeEnvironment.getApplication())
				.setDeviceInfo(new DeviceInfo("M35-0001", "88:1B:99:00:00:01", DeviceInfo.DevChannel.BLUETOOTH));
		PluginMainActivity main = Robolectric.buildActivity(PluginMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PluginMainActivity.class).putExtra("KEY", "mpos_sign").putExtra(PluginMainActivity.IS_JUST_SIGN, true)).setup().get();
		PaymentTest.idleUntil(() -> "设备签到成功！".equals(ShadowToast.getTextOfLatestToast()));

		TradeInform inform = new TradeInform(main, PluginMainActivity.reader);
		FutureTask<Object> sent = new FutureTask<Object>(() -> inform.doInBackground());
		new Thread(sent).start();
		PaymentTest.idleUntil(sent::isDone);
		assertEquals(true, sent.get());
	}
}
