/*
 * Drives the payment plugin's purchase, void, result query and signature flows under Robolectric.
 * Each job starts by building PluginMainActivity with an intent whose "KEY" extra names the job,
 * and runs against a POS host started once for the class. Before each test, a Bluetooth reader's
 * device info is stored in preferences and the reader.card property is cleared, so a test gets an
 * IC card only when it sets "ic". next waits for the screen the previous one starts and builds it,
 * press clicks views by their label, and idleUntil runs the main looper alongside the app's
 * threads. The two-argument purchase sends the purchase through a local relay that corrupts the
 * reply's last byte or drops the reply. ServicesTest reuses plugin, next, idleUntil and text.
 */
package com.bratelio.suixingpayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.ui.GatheringActivity;
import com.bratelio.suixingpayplugin.ui.InputPhoneActivity;
import com.bratelio.suixingpayplugin.ui.ProcessingActivity;
import com.bratelio.suixingpayplugin.ui.ResultActivity;
import com.bratelio.suixingpayplugin.ui.SignatureActivity;
import com.bratelio.suixingpayplugin.ui.SignatureAffirmActivity;
import com.bratelio.suixingpayplugin.ui.SignatureResultActivity;
import com.bratelio.suixingpayplugin.ui.SignatureUploadActivity;
import com.bratelio.suixingpayplugin.util.MyPreference;
import com.bratelio.suixingpayplugin.util.Utils;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.oblario.mpos.view.PaintView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.pos.PosHost;

/** Purchase, void, result query and signature, each started from PluginMainActivity, against the reader and POS host stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@BeforeClass
	public static void startHost() throws Exception {
		PosHost.start();
	}

	@Before
	public void chooseReader() {
		// Stored before each test, so the plugin links this reader whenever a job starts.
		AipSharedPreferences.getInstance(RuntimeEnvironment.getApplication())
				.setDeviceInfo(new DeviceInfo("M35-0001", "88:1B:99:00:00:01", DeviceInfo.DevChannel.BLUETOOTH));
		// Cleared so a test that set "ic" doesn't leave an IC card for the next test.
		System.clearProperty("reader.card");
	}

	@Test
	public void aSwipedCardPaysItsSignatureIsUploadedWithItsStrokesAndConfirmCloses() throws Exception {
		// Keys 12 yuan, and the purchase goes through to the signature screen.
		Activity signature = next(purchase("12"), SignatureActivity.class);
		assertEquals("622848*********8901", text(signature, R.id.sigature_card_num));
		PaintView pad = signature.findViewById(R.id.tablet_view);
		// the pad's image before the strokes, the reference number only, as the host would keep it
		String blank = Utils.byte2HexStr(pad.getBitmapByte(), false);
		// Read from the shared ApplicationEx.mPOSData right after the purchase, before any later
		// job can change it.
		String rrn = ApplicationEx.mPOSData.RET_RE_NO_37;
		long now = SystemClock.uptimeMillis();
		// One stroke from (20,20) through (120,60) to (200,30), at 0, 50 and 100 ms.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 30, 0));
		signature.findViewById(R.id.signature_sure).performClick();

		InputPhoneActivity phone = next(signature, InputPhoneActivity.class);
		((EditText) phone.findViewById(R.id.input_phone_et)).setText("13800138000");
		// Calls the screen's next handler directly with a null view, in place of a click.
		phone.next(null);
		SignatureAffirmActivity affirm = next(phone, SignatureAffirmActivity.class);
		// Moves the main looper's clock on six seconds before the button's label is checked and it
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("确认无误", text(affirm, R.id.signature_sure));
		affirm.findViewById(R.id.signature_sure).performClick();
		// The affirm screen starts the upload screen, which then starts the result screen.
		Activity done = next(next(affirm, SignatureUploadActivity.class), SignatureResultActivity.class);
		assertEquals("交易成功！", text(done, R.id.result_text));
		// the host keeps the JBIG image with the trade of that reference number
		String kept = PosHost.running.trades.values().stream().filter(t -> rrn.equals(t[3])).findFirst().get()[8];
		// Compares hex strings case-insensitively; a match would mean the host kept the blank
		// pad's image.
		assertFalse(kept.equalsIgnoreCase(blank));

		// 确认 closes the screens of the trade; the keypad and the plugin's main screen stay
		done.findViewById(R.id.sure).performClick();
		// Runs the finish calls the click set off before the finishing flags are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.isFinishing() && affirm.isFinishing() && phone.isFinishing() && signature.isFinishing());
	}

	@Test
	public void anIcPurchaseIsVoidedOnceAndNotTwice() throws Exception {
		// Makes the reader present an IC card for this test's purchase and voids.
		System.setProperty("reader.card", "ic");
		next(purchase("25"), SignatureActivity.class);
		// The purchase's data is kept here, because the void's own data replaces
		// ApplicationEx.mPOSData later.
		POSData paid = ApplicationEx.mPOSData;
		// The void names the original amount, reference number, sequence number and the batch
		// number stored in preferences.
		Intent cancel = new Intent().putExtra("KEY", "GatheringCancel").putExtra("TTXN_AMT_4", "25.00")
				.putExtra("RET_RE_NO_37", paid.RET_RE_NO_37).putExtra("CSEQ_NO_11", paid._CSEQ_NO_11)
				.putExtra("Batch_No", MyPreference.get("Batch_No"));

		// The first void is approved and reaches the signature screen, titled as a void with a
		// negative shown amount.
		Activity voided = next(next(plugin(cancel), ProcessingActivity.class), SignatureActivity.class);
		assertEquals("消费撤销", text(voided, R.id.title_content));
		assertEquals("-25.00", ApplicationEx.mPOSData.TTXN_AMT_4_SHOW);

		// The same void intent sent again ends on the result screen, with the host's message that
		// the trade is already voided.
		Activity again = next(next(plugin(cancel), ProcessingActivity.class), ResultActivity.class);
		assertEquals("原交易已撤销", text(again, R.id.result_text));
	}

	@Test
	public void theResultQueryFindsAPurchaseWhoseReplyWasLost() throws Exception {
		// false makes the relay drop the reply, so the result screen shows a communication timeout
		// and offers to refresh the result.
		Activity result = next(purchase("30", false), ResultActivity.class);
		assertEquals("通信超时(001)", text(result, R.id.result_text));
		assertEquals("刷新交易结果", text(result, R.id.sure));
		// The refresh query finds the trade the host did approve, so the flow goes on to the
		// signature screen.
		result.findViewById(R.id.sure).performClick();
		next(result, SignatureActivity.class);
	}

	@Test
	public void aDeclinedPurchaseShowsTheHostsText() throws Exception {
		// An amount of 2000 is declined by the host; its text is shown, and the button only
		// confirms.
		Activity result = next(purchase("2000"), ResultActivity.class);
		assertEquals("余额不足", text(result, R.id.result_text));
		assertEquals("确认", text(result, R.id.sure));
	}

	@Test
	public void aReplyWithAWrongMacIsNotTakenForApproval() throws Exception {
		// true makes the relay forward the reply with its last byte changed, and the plugin treats
		// the trade as unresolved and offers a refresh.
		Activity result = next(purchase("40", true), ResultActivity.class);
		assertEquals("刷新交易结果", text(result, R.id.sure));
	}

	@Test
	public void aDoubleZeroPastNineDigitsIsNotKeyed() throws Exception {
		GatheringActivity keypad = next(plugin(new Intent().putExtra("KEY", "gathering")), GatheringActivity.class);
		// Nine digits followed by the double-zero key.
		for (String key : new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "00" }) {
			press(keypad.getWindow().getDecorView(), key);
		}
		// An empty amount presses only the confirm key on what is already keyed.
		Activity result = next(purchaseOn(keypad, ""), ResultActivity.class);
		// The field is twelve digits in fen, zero-padded: 123456789 yuan is 12345678900 fen,
		// padded to 012345678900, so the trailing 00 was not taken.
		assertEquals("012345678900", ApplicationEx.mPOSData.TTXN_AMT_4);
		assertEquals("余额不足", text(result, R.id.result_text));
	}

	/** Keys the amount in yuan on the plugin's purchase keypad and confirms it. */
	private static ProcessingActivity purchase(String amount) throws Exception {
		return purchaseOn(next(plugin(new Intent().putExtra("KEY", "gathering")), GatheringActivity.class), amount);
	}

	private static ProcessingActivity purchaseOn(GatheringActivity keypad, String amount) throws Exception {
		// Each character is pressed as its own key label, then the confirm label.
		for (char key : amount.toCharArray()) {
			press(keypad.getWindow().getDecorView(), String.valueOf(key));
		}
		press(keypad.getWindow().getDecorView(), "确定");
		return next(keypad, ProcessingActivity.class);
	}

	/** A purchase whose reply passes a relay on its way back: with its MAC made wrong, or lost. */
	private static ProcessingActivity purchase(String amount, boolean wrongMac) throws Exception {
		// Port 0 binds any free port on loopback, with a backlog of one connection.
		ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The host's port is read here, before it is redirected to the relay below.
		String port = System.getProperty("pos.port");
		new Thread(() -> {
			// Accepts the one app connection, then opens its own connection to the host.
			try (ServerSocket server = relay; Socket app = server.accept(); Socket host = new Socket("127.0.0.1", Integer.parseInt(port))) {
				// The host's port is restored as soon as the app has connected, so later
				// connections go straight to the host.
				System.setProperty("pos.port", port);
				DataInputStream in = new DataInputStream(app.getInputStream());
				// Messages are framed by a two-byte unsigned length followed by the body, which
				// readFully reads completely.
				byte[] request = new byte[in.readUnsignedShort()];
				in.readFully(request);
				new DataOutputStream(host.getOutputStream()).writeShort(request.length);
				host.getOutputStream().write(request);
				DataInputStream back = new DataInputStream(host.getInputStream());
				byte[] reply = new byte[back.readUnsignedShort()];
				back.readFully(reply);
				// Flips the lowest bit of the reply's last byte.
				reply[reply.length - 1] ^= 1;
				// Only the wrong-MAC case forwards the reply; otherwise nothing is written, and
				// the app's socket closes when the try block ends.
				if (wrongMac) {
					new DataOutputStream(app.getOutputStream()).writeShort(reply.length);
					app.getOutputStream().write(reply);
				}
			} catch (Exception e) {
				// Any I/O failure ends the relay thread with an unchecked exception.
				throw new RuntimeException(e);
			}
		}).start();
		// the plugin signs in first, straight to the host; the purchase goes through the relay
		PluginMainActivity main = plugin(new Intent().putExtra("KEY", "gathering"));
		// Waits until the main screen starts its next screen, after sign-in, before pointing the
		// port at the relay.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		System.setProperty("pos.port", String.valueOf(relay.getLocalPort()));
		ProcessingActivity processing = purchaseOn(next(main, GatheringActivity.class), amount);
		// The try-with-resources closes the relay's server socket when the thread finishes, so
		// this waits until the reply has been forwarded or dropped.
		idleUntil(relay::isClosed);
		return processing;
	}

	/** Starts the plugin as the merchant app does for a job; it links the stored reader and signs in when needed. */
	static PluginMainActivity plugin(Intent job) {
		// Sets PluginMainActivity as the target and adds the merchant code extra; the job's other
		// extras stay as given.
		job.setClass(RuntimeEnvironment.getApplication(), PluginMainActivity.class).putExtra("MERC_CD", "836100000000001");
		return Robolectric.buildActivity(PluginMainActivity.class, job).setup().get();
	}

	private static void press(View view, String key) {
		// Walks the view tree depth first, clicking every TextView whose text equals the key,
		// Buttons included.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				press(((ViewGroup) view).getChildAt(i), key);
			}
		} else if (view instanceof TextView && key.equals(((TextView) view).getText().toString())) {
			view.performClick();
		}
	}

	/** The screen the given one starts, once it does, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Waits for the start with peek, then takes the intent, so the same intent is not read
		// twice.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main thread, with the reader's and the network's threads alongside, until done. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1200 rounds with a 50 ms sleep each, about 60 s; idle runs only main-looper work
		// already due and does not move the clock on.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more, so running out of rounds fails the test.
		assertTrue(done.getAsBoolean());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
