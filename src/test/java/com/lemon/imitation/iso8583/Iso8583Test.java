/*
 * Checks the ISO 8583 code two ways. One test turns what CreateMsgSignin.main prints into a frame
 * with AsciiCodec.ascStr2Bcd and parses it field by field. The other composes a 0810 from a map
 * and expects Iso8583Parser to give the same map back.
 */
package com.lemon.imitation.iso8583;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.CreateMsgSignin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Iso8583Composer logs through android.util.Log, so this runs in the Robolectric host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Iso8583Test {

	@Test
	public void createMsgSigninPrintsAFramedSignInThatParsesBack() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The buffer's stream autoflushes, and the finally block restores stdout even when main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			CreateMsgSignin.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		System.out.print(printed);
		byte[] frame = AsciiCodec.ascStr2Bcd(printed.toString().trim());
		// The first two bytes are a big-endian length of the rest: a 100-byte frame must start
		// 0x00 0x62, which is 98.
		assertEquals(frame.length - 2, (frame[0] & 0xFF) << 8 | frame[1] & 0xFF);
		// field 128 is flagged in the bitmap and left for the MAC a terminal appends
		byte[] withMac = Arrays.copyOfRange(frame, 2, frame.length + 8);
		// The eight bytes copyOfRange adds past the end are zeros, so MAC parses as sixteen 0
		// digits.
		Map<String, String> m = Iso8583Parser.parse("pos", withMac, true);
		assertEquals("6000010000", m.get("TPDU"));
		assertEquals("603100311431", m.get("HEAD"));
		assertEquals("0800", m.get("MSG_ID"));
		assertEquals("000163", m.get("CSEQ_NO"));
		assertEquals("00000007003005005", m.get("RESE_PRI_60"));
		assertEquals("01", m.get("RESE_PRI_63"));
		assertEquals("1000046002039764936510E2716A", m.get("TXN_RSV1"));
		assertEquals("A001000332056615", m.get("DEVISE_SN"));
		assertEquals("4000000000", m.get("INF_SYNC"));
		assertEquals("12", m.get("APP_NUM"));
		assertEquals("1.81", m.get("APP_VER"));
		assertEquals("0000000000000000", m.get("MAC"));
	}

	@Test
	public void packedTextAndBinaryFieldsSurviveTheRoundTrip() throws Exception {
		Map<String, String> body = new HashMap<String, String>();
		body.put("TPDU", "6000010000");
		body.put("HEAD", "600000941F94");
		body.put("PAN", "6222021234567890123");
		body.put("IN_MOD", "022");
		body.put("TRACK_2", "6222021234567890123D2512101");
		body.put("PIN_DATA", "0123456789ABCDEF");
		body.put("RESE_PRI_62", "9F0605A0000003339F220101");
		body.put("RSP_INF", "终端未登记");
		body.put("TRM_NO", "1000");
		body.put("MAC", "A1B2C3D4E5F60718");
		byte[] msg = new Iso8583Composer().compose("2|22|35|41|52|62|82|128", null, "0810", body, "pos", true);
		Map<String, String> m = Iso8583Parser.parse("pos", msg, true);
		// MSG_ID went in as compose's argument but comes out as a parsed field, so the expected
		// map needs it too.
		body.put("MSG_ID", "0810");
		// Whole-map equality catches dropped or altered fields. PAN's 19 digits and TRACK_2's 27
		// characters are odd lengths, so no packing pad may show in the values.
		assertEquals(body, m);
	}
}
