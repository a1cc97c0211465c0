/*
 * Runs a global layout listener once, by wrapping it in one that unregisters itself.
 */
package com.bratelio.merchantandroidclient.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

	/**
	 * Calls the listener on the view's next layout pass only.
	 */
	public static void onGlobalLayoutOnce(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The wrapper removes itself first, so it is already off the observer even if the
				// listener throws or causes another layout.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onGlobalLayout();
			}
		});
	}
}
