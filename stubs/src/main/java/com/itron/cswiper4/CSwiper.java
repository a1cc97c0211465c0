// Device stand-in for the itron audio-jack card swiper: plays a swipe of the card in cswiper.track2 on the main thread.
package com.itron.cswiper4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The swiped card is the track 2 text of the system property cswiper.track2 (PAN '=' YYMM and
 * service data); an empty one is no swipe, so the session times out. The tracks go out 3DES-encrypted
 * under a key that the payment server derives from the swiper's KSN (HMAC-SHA256 of the KSN under the
 * base derivation key, first 24 bytes).
 */
public class CSwiper {

	private static final String DEFAULT_TRACK2 = "6222021234567890123=49121011234";
	private static final byte[] BASE_DERIVATION_KEY = "stand-in swiper base key 0001".getBytes(StandardCharsets.US_ASCII);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CSwiperStateChangedListener listener;
	private final String ksn = System.getProperty("cswiper.ksn", "FFFF9876543210E00001");

	private CSwiper(CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiper(listener);
	}

	public void startCSwiper(int mode, final byte[] random, byte[] extra, int timeoutSeconds) throws Exception {
		handler.removeCallbacksAndMessages(null);
		final String track2 = System.getProperty("cswiper.track2", DEFAULT_TRACK2);
		handler.post(new Runnable() {
			public void run() {
				listener.onWaitingForDevice();
			}
		});
		handler.postDelayed(new Runnable() {
			public void run() {
				listener.onDevicePlugged();
				listener.onWaitingForCardSwipe();
			}
		}, 300);
		if (track2.isEmpty()) {
			handler.postDelayed(new Runnable() {
				public void run() {
					listener.onTimeout();
				}
			}, timeoutSeconds * 1000L);
			return;
		}
		final int separator = track2.indexOf('=');
		final String encTracks = separator < 12 || track2.length() < separator + 5 ? null : encrypt(track2);
		handler.postDelayed(new Runnable() {
			public void run() {
				listener.onCardSwipeDetected();
				listener.onDecodingStart();
				if (encTracks == null) {
					listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
					return;
				}
				String pan = track2.substring(0, separator);
				StringBuilder masked = new StringBuilder(pan.substring(0, 6));
				while (masked.length() < pan.length() - 4) {
					masked.append('*');
				}
				masked.append(pan.substring(pan.length() - 4));
				listener.onDecodeCompleted("32", ksn, encTracks, 0, track2.length(), 0, hex(random), masked.toString(), null,
						track2.substring(separator + 1, separator + 5), null, null, 0, null, null);
			}
		}, 1300);
	}

	public void registerServiceReceiver() {
	}

	public void unregisterServiceReceiver() {
	}

	public void deleteCSwiper() {
		handler.removeCallbacksAndMessages(null);
	}

	public String getKSN() {
		return ksn;
	}

	private String encrypt(String track2) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(BASE_DERIVATION_KEY, "HmacSHA256"));
		byte[] key = new byte[24];
		System.arraycopy(mac.doFinal(ksn.getBytes(StandardCharsets.US_ASCII)), 0, key, 0, 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return hex(cipher.doFinal(track2.getBytes(StandardCharsets.US_ASCII)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
