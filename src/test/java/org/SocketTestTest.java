/*
 * Runs SocketTest.main against the stub POS host with stdout captured and echoes the output. It
 * passes only when the output shows a response carrying CPSCOD=00 and TRM_NO=10000003.
 */
package org;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubs.pos.PosHost;

/** SocketTest.main against the POS host; the Robolectric host only because Iso8583Composer logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketTestTest {

	@Test
	public void mainSendsACompressedSignInAndParsesTheCompressedReply() throws Exception {
		PosHost.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// UTF-8 here and when decoding keeps any Chinese text printed intact.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			SocketTest.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String out = printed.toString("UTF-8");
		System.out.print(out);
		// The whole output is the failure message, so a miss shows what was printed.
		assertTrue(out, out.contains("response:") && out.contains("CPSCOD=00") && out.contains("TRM_NO=10000003"));
	}
}
