// Stand-in for the itron swiper SDK: why a swipe could not be decoded.
package com.itron.cswiper4;

public enum DecodeResult {
	DECODE_SWIPE_FAIL
}
