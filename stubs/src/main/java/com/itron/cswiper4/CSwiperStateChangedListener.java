// Stand-in for the itron swiper SDK: the callbacks a swipe session plays to the app.
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {

	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate, String cardHolderName, String mac, int cardType,
			byte[] cardSeriNo, byte[] ic55Data);

	void onDecodeError(DecodeResult result);

	void onDecodingStart();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int code, String message);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void EmvOperationWaitiing();

	void onICResponse(int result, byte[] data, byte[] extra);
}
