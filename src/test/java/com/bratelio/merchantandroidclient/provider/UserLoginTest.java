package com.bratelio.merchantandroidclient.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth.FirstLoginException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.merchant.MerchantServer;

/** The login job as LoginActivity drives it: UserLogin against the merchant server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
	private Object outcome;

	@BeforeClass
	public static void startServer() throws Exception {
		MerchantServer.start();
	}

	public void onEventMainThread(ExecuteCompletedEvent<Boolean> event) {
		outcome = event.result;
	}

	public void onEventMainThread(ErrorEvent event) {
		outcome = event.e;
	}

	private Object login(String name, String password) throws InterruptedException {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		authInfo.setUSER_NAME(name);
		authInfo.setPASS(password);
		AuthInfo.updateCurrentAuthInfo(authInfo);
		UserLogin userLogin = new UserLogin();
		userLogin.getEventBus().register(this);
		userLogin.login();
		for (long end = System.currentTimeMillis() + 60000; outcome == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return outcome;
	}

	@Test
	public void goodPasswordStoresTheToken() throws Exception {
		assertEquals(Boolean.TRUE, login("836100000000001", "shop123!"));
		AuthInfo stored = AuthInfo.getCurrentAuthInfo();
		assertEquals(32, stored.getTOKEN_ID().length());
		assertEquals("836100000000001", stored.getMERC_ID());
		assertEquals("IN0000000001", stored.getInMno());
		assertEquals(0, stored.getISFIRST());
	}

	@Test
	public void firstLoginEndsInFirstLoginException() throws Exception {
		assertTrue(login("836100000000002", "first123!") instanceof FirstLoginException);
		assertEquals(1, AuthInfo.getCurrentAuthInfo().getISFIRST());
		assertEquals(32, AuthInfo.getCurrentAuthInfo().getTOKEN_ID().length());
	}

	@Test
	public void wrongPasswordBringsTheServersMessage() throws Exception {
		UserFriendlyException e = (UserFriendlyException) login("836100000000001", "shop124!");
		assertEquals("用户名或密码错误", e.getErrorInfo());
		assertEquals("", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
	}
}
