package com.bratelio.merchantandroidclient.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubs.payment.PaymentServer;
import stubs.pos.PosHost;

/**
 * The start command (README): the stand-in servers on 127.0.0.1 with the settings pointed at them, then the launcher
 * screen; each screen the app opens is followed until one waits for the user, which is printed with its visible texts.
 * Not a test: run it by name, mvn -q test -Dtest=AppStart.
 */
public class AppStart extends Screens {

	@Test
	public void start() throws Exception {
		PaymentServer.start();
		PosHost.start();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (opensAnother(screen)) {
			screen = next(screen);
		}
		System.out.println(screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	/** Whether the app opens another screen within three seconds. */
	static boolean opensAnother(Activity screen) throws InterruptedException {
		for (int i = 0; i < 30; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
				return true;
			}
		}
		return false;
	}

	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
