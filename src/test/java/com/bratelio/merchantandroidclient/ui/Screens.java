package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.HomeItem;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.merchant.MerchantServer;

/** The app's screens as a user meets them, against the merchant server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	/** For a screen started for a result: how it was started, and the screen that asked. */
	private final Map<Activity, IntentForResult> callers = new HashMap<Activity, IntentForResult>();
	private final Map<Activity, Activity> askers = new HashMap<Activity, Activity>();
	/** Each screen created here, to take it through its lifecycle. */
	final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<Activity, ActivityController<? extends Activity>>();

	@BeforeClass
	public static void startServer() throws Exception {
		MerchantServer.start();
	}

	/** Runs the main looper, its delayed posts included, until the condition holds while background work answers. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Creates the screen that the given one started, once it has. */
	Activity next(Activity from) throws Exception {
		until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
		Activity to = controller.get();
		screens.put(to, controller);
		if (started.requestCode >= 0) {
			callers.put(to, started);
			askers.put(to, from);
		}
		return to;
	}

	/** Hands the result of a screen that has closed to the screen, or its fragment, that asked for it. */
	void back(Activity closed) throws Exception {
		until(closed::isFinishing);
		shadowOf(askers.get(closed)).receiveResult(callers.get(closed).intent, shadowOf(closed).getResultCode(),
				shadowOf(closed).getResultIntent());
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Taps the home grid's item of that label and gives the screen it opens. */
	Activity tap(Activity home, String label) throws Exception {
		GridView grid = home.findViewById(R.id.home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((HomeItem) grid.getAdapter().getItem(i)).text.equals(label)) {
				grid.performItemClick(null, i, i);
			}
		}
		return next(home);
	}

	/** Logs in from the login screen and gives the home screen. */
	Activity login(String name, String password) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, name);
		type(login, R.id.login_psw, password);
		login.findViewById(R.id.login_submit).performClick();
		return next(login);
	}
}
