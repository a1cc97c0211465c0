package com.bratelio.shoushua;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratelio.shoushua.encryption.Des3;
import com.bratelio.shoushua.encryption.MD5;
import com.bratelio.shoushua.model.ITPicSignatureRes;
import com.bratelio.shoushua.net.ITNetServer;
import com.bratelio.shoushua.utils.ImageUtils;
import com.google.gson.Gson;

import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.payment.PaymentServer;

/** The envelope EncryPtionUtils seals, as the payment server opens it and answers. */
@RunWith(RobolectricTestRunner.class)
public class PaymentEnvelopeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		PaymentServer.start();
	}

	private static String signature() {
		Bitmap pad = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
		Paint ink = new Paint();
		ink.setStrokeWidth(5);
		new Canvas(pad).drawLine(40, 200, 560, 40, ink);
		return new String(Base64.encode(ImageUtils.getBitmapByte(ImageUtils.smallSignImage(pad))));
	}

	@Test
	public void aSealedReplyOpensOnlyWithTheSessionKeyAndMatchesItsDigest() throws Exception {
		String key = Des3.generate32Key();
		String[] reply = ITNetServer.getSignatureInfo(signature(), "836100000000001", key).split("\\|");

		assertEquals("1", reply[0]);
		String json = Des3.decode(reply[1], key);
		assertEquals(MD5.encode(json), new String(Base64.decode(reply[2]), "UTF-8"));
		assertEquals("0000", new Gson().fromJson(json, ITPicSignatureRes.class).getReqCode());
	}
}
