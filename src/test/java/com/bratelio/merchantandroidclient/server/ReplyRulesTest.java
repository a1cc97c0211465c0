/*
 * Checks two reply rules without a network: the AuthInfo adapter turns absent or null login fields
 * into defaults, and checkResultIsError passes RETURNCODE "0000" but raises a
 * UserFriendlyException carrying the code and RETURNCON for "2001".
 */
package com.bratelio.merchantandroidclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.parser.AuthInfoAdapter;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth.MEAuthFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the app reads the merchant server's replies. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {

	@Test
	public void missingLoginFieldsGetDefaults() throws Exception {
		AuthInfo info = new EntityParser<AuthInfo>(new AuthInfoAdapter())
				.fromJson("{\"RETURNCODE\":\"0000\",\"TOKEN_ID\":\"t1\",\"MERC_ID\":null}", AuthInfo.class);
		assertEquals("t1", info.getTOKEN_ID());
		// MERC_ID arrives as null and InMno, tag and ISFIRST are absent, yet the strings come back
		// as "" and ISFIRST as -1, not null.
		assertEquals("", info.getMERC_ID());
		assertEquals("", info.getInMno());
		assertEquals("", info.getTag());
		assertEquals(-1, info.getISFIRST());
	}

	@Test
	public void returnCodeDecidesTheOutcome() throws Exception {
		HttpClientWithAuth client = new HttpClientWithAuth();
		assertFalse(client.checkResultIsError("{\"RETURNCODE\":\"0000\",\"RETURNCON\":\"成功\"}"));
		try {
			client.checkResultIsError("{\"RETURNCODE\":\"2001\",\"RETURNCON\":\"无此交易\"}");
			fail();
		} catch (UserFriendlyException e) {
			// 2001 is an ordinary failure, so the exception must be the plain type and not the
			// auth-failure subclass.
			assertFalse(e instanceof MEAuthFailedException);
			assertEquals("2001", e.getErrorCode());
			assertEquals("无此交易", e.getErrorInfo());
		}
	}

}
