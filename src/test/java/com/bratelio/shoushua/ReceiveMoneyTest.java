/*
 * Drives the merchant app's card receiving flow under Robolectric, from the amount keypad through
 * the card screen, signature pad, phone number and confirmation screens to whatever result screen
 * the app starts. The payment server is started once for the class, and a merchant is made the
 * current auth info before each test. The pay helper moves from screen to screen by taking the
 * intent the previous screen started and building that activity. Meanwhile idleUntil lets the main
 * looper's clock run while the app's background threads work. The tests check result texts, the
 * stored signature image, failure dialogs, amount formatting and a reader that is plugged in
 * again.
 */
package com.bratelio.shoushua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.ui.CommonActivity;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.ui.ITInputPhoneNumberActivity;
import com.bratelio.shoushua.ui.ITMakeSignatureActivity;
import com.bratelio.shoushua.ui.ITPayFailureNomal;
import com.bratelio.shoushua.ui.ITPayFailureTimeOut;
import com.bratelio.shoushua.ui.ITPaySuccess;
import com.bratelio.shoushua.ui.ITPayforActivity;
import com.bratelio.shoushua.ui.ITReceiveMoneyActivity;
import com.bratelio.shoushua.ui.ITSignatureConfirmActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.payment.PaymentServer;

/** Receiving money by card, screen by screen, against the swiper and payment server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMoneyTest {

	/**
	 * Resource ids of the ten digit keys; press matches each key by its label, not by its position
	 * here, so a pad whose labels are shuffled across these ids is still keyed correctly.
	 */
	private static final int[] DIGIT_KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once for the whole class, so every test's payments go to the same server and its
		// data file under target/payment builds up across tests.
		PaymentServer.start();
	}

	@Before
	public void logIn() {
		// A fresh merchant is made current before each test, before any screen is built, so every
		// screen that reads the auth info sees this merchant id.
		AuthInfo merchant = new AuthInfo();
		merchant.setMERC_ID("836100000000001");
		AuthInfo.updateCurrentAuthInfo(merchant);
	}

	@Test
	public void aSwipedCardPaysTheSuccessScreenShowsCardAndAmountAndTheSignatureItsStrokes() throws Exception {
		// Amount keys are in fen: "8800" gives 88.00, the value the success screen is checked for
		// below.
		Activity done = pay("8800", "123456");

		assertEquals(ITPaySuccess.class, done.getClass());
		// The card number is shown masked, with its first six and last four digits kept.
		assertEquals("622202*********0123", text(done, R.id.card_num_tv));
		assertEquals("88.00", text(done, R.id.cash_num_tv));
		// the payment server keeps the signature as a PNG, its path in the last signature record of its data
		String kept = Files.readAllLines(Paths.get("target/payment/payment.txt")).stream().filter(r -> r.startsWith("signature ")).reduce((a, b) -> b).get().split(" ")[2];
		// The line above keeps the last "signature" record, so this payment's record wins over
		// earlier tests'; its third space-separated field starts with a path separator and is
		// appended to target/payment as it stands.
		BufferedImage signature = ImageIO.read(new File("target/payment" + kept));
		// Counts every pixel whose ARGB value is exactly opaque black, alpha 0xFF with zero red,
		// green and blue.
		int inked = 0;
		for (int x = 0; x < signature.getWidth(); x++) {
			for (int y = 0; y < signature.getHeight(); y++) {
				inked += signature.getRGB(x, y) == 0xFF000000 ? 1 : 0;
			}
		}
		// A blank image counts 0, so more than 500 inked pixels shows the stroke drawn in pay
		// reached the stored image.
		assertTrue(inked > 500);
	}

	@Test
	public void aWrongPinIsRefusedWithTheServersMessage() throws Exception {
		// Same amount and flow as the success test; only the PIN differs, and the server refuses
		// 111111.
		Activity refused = pay("8800", "111111");

		assertEquals(ITPayFailureNomal.class, refused.getClass());
		// The failure screen shows the server's message text unchanged.
		assertEquals("密码错误", text(refused, R.id.msg_tv));
	}

	/** The slow card's bank answers after 100 s: at 90 s the result is unknown; the consume went out, so refresh points to the trade records. */
	@Test
	public void aPaymentUnansweredFor90sIsUnknownAndItsRefreshLeadsToTheTradeRecords() throws Exception {
		// This track-2 value makes the swiper read the slow card; it is cleared in finally so
		// later tests get the default card even if pay throws.
		System.setProperty("cswiper.track2", "6222020000444455556=49121011234");
		Activity unknown;
		try {
			unknown = pay("8800", "123456");
		} finally {
			System.clearProperty("cswiper.track2");
		}
		assertEquals(ITPayFailureTimeOut.class, unknown.getClass());
		// The timeout screen still shows the masked card and the amount, as the success screen
		// does.
		assertEquals("622202*********5556", text(unknown, R.id.card_num_tv));
		assertEquals("88.00", text(unknown, R.id.cash_num_tv));

		// Refresh opens an alert dialog instead of querying straight away; the test then reads its
		// message and clicks its positive button.
		unknown.findViewById(R.id.refresh_btn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请到交易记录内查看该笔交易否是成功", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any main-looper work left from the click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent records = shadowOf(unknown).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), records.getComponent().getClassName());
		// The records screen is started as CommonActivity, with the trade-records drawable id in
		// the "KEY" extra; 0 is the fallback if the extra is missing.
		assertEquals(R.drawable.home_trading_record, records.getIntExtra("KEY", 0));
	}

	@Test
	public void aPhoneWithoutAMobileRadioPaysOverWifi() throws Exception {
		// Removes the mobile network and reports a connected Wi-Fi network, so the app finds no
		// mobile network info and must still pay.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		assertEquals(ITPaySuccess.class, pay("8800", "123456").getClass());
	}

	@Test
	public void theAmountGoesOutWithoutGroupingCommasAndZeroStays() {
		// setupActivity creates, starts and resumes the screen, so its views are ready to click.
		ITReceiveMoneyActivity screen = Robolectric.setupActivity(ITReceiveMoneyActivity.class);
		// Tapping the amount field opens the keypad popup, which press then finds as the latest
		// popup window.
		screen.findViewById(R.id.input_sum_edtv).performClick();
		press("0");
		screen.findViewById(R.id.input_sure_btn).performClick();
		// A zero amount is rejected with a toast, and no next screen is started.
		assertEquals("消费金额不允许为0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.input_sum_edtv).performClick();
		// Seven keys in fen, "1234500", are shown as 12,345.00 with a grouping comma.
		press("1234500");
		assertEquals("￥：12,345.00", text(screen, R.id.input_sum_edtv));
		screen.findViewById(R.id.input_sure_btn).performClick();
		// The request travels as a serializable extra; its amount string carries the same value
		// without the comma.
		ITReveiveMoneyRequest request = (ITReveiveMoneyRequest) shadowOf(screen).getNextStartedActivity().getSerializableExtra(ITPayforActivity.RECEIVEMONEY_MODEL);
		assertEquals("12345.00", request.getTransAmt());
	}

	@Test
	public void anAmountInTheMillionsGoesOut() {
		ITReceiveMoneyActivity screen = Robolectric.setupActivity(ITReceiveMoneyActivity.class);
		screen.findViewById(R.id.input_sum_edtv).performClick();
		// Nine keys, "123456700", give 1,234,567.00 with two grouping commas on screen, and none
		// in the request.
		press("123456700");
		assertEquals("￥：1,234,567.00", text(screen, R.id.input_sum_edtv));
		screen.findViewById(R.id.input_sure_btn).performClick();
		ITReveiveMoneyRequest request = (ITReveiveMoneyRequest) shadowOf(screen).getNextStartedActivity().getSerializableExtra(ITPayforActivity.RECEIVEMONEY_MODEL);
		assertEquals("1234567.00", request.getTransAmt());
	}

	/** The reader waits for a card, is taken out of the audio jack and put back, and then reads the swipe. */
	@Test
	public void aReaderPluggedInAgainReadsTheSwipe() throws Exception {
		// Builds the card screen directly with an empty request, skipping the amount screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ITPayforActivity.class).putExtra(ITPayforActivity.RECEIVEMONEY_MODEL, new ITReveiveMoneyRequest());
		ITPayforActivity card = Robolectric.buildActivity(ITPayforActivity.class, intent).setup().get();
		// The swipe prompt lives in the dialog the card screen shows during setup, not in the
		// activity's own layout.
		TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.swipe_promot_tv);
		// Waits until the prompt asks for a swipe, so the unplug below happens while the reader is
		// waiting for a card.
		idleUntil(() -> "现在请刷卡!".equals(prompt.getText().toString()));
		// A headset-plug broadcast with state 0 reports the jack unplugged; the next one, with
		// state 1, reports it plugged in again.
		card.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		card.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		EditText cardNumber = card.findViewById(R.id.bank_card_edtv);
		// The card number field fills only once a swipe has been read, so this passes only if the
		// reader works after being plugged in again.
		idleUntil(() -> cardNumber.length() > 0);
	}

	/** Amount keys on the pay pad, a swipe, the PIN on the random pad, a signature, a phone number, confirm. */
	private Activity pay(String amountKeys, String pin) throws Exception {
		// Each screen in the chain is built from the intent its predecessor started, so the extras
		// pass along as in the app.
		ITReceiveMoneyActivity amount = Robolectric.setupActivity(ITReceiveMoneyActivity.class);
		amount.findViewById(R.id.input_sum_edtv).performClick();
		press(amountKeys);
		amount.findViewById(R.id.input_sure_btn).performClick();

		ITPayforActivity card = next(amount, ITPayforActivity.class);
		EditText cardNumber = card.findViewById(R.id.bank_card_edtv);
		// The card number appears only after the swiper's thread has read the swipe, so the PIN is
		// keyed after that.
		idleUntil(() -> cardNumber.length() > 0);
		// press finds keys by their labels, so any shuffled layout on the PIN pad is keyed
		// correctly.
		press(pin);
		card.findViewById(R.id.pay_sure_btn).performClick();

		ITMakeSignatureActivity sign = next(card, ITMakeSignatureActivity.class);
		// The signature pad is a dialog, so its views are looked up through the dialog, not the
		// activity.
		Dialog pad = ShadowDialog.getLatestDialog();
		View paper = pad.findViewById(R.id.input_signature_edtv);
		// One stroke from (40,150) through (200,60) to (300,120), at 0, 50 and 100 ms; all three
		// events share the same down time.
		long now = SystemClock.uptimeMillis();
		paper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 150, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 60, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 120, 0));
		pad.findViewById(R.id.clickmake_btn).performClick();

		ITInputPhoneNumberActivity phone = next(sign, ITInputPhoneNumberActivity.class);
		((EditText) phone.findViewById(R.id.phone_number_edtv)).setText("13800138000");
		phone.findViewById(R.id.next_btn).performClick();

		ITSignatureConfirmActivity confirm = next(phone, ITSignatureConfirmActivity.class);
		View ok = confirm.findViewById(R.id.confirm_btn);
		// The confirm button starts out disabled, so the test waits until the screen enables it.
		idleUntil(ok::isEnabled);
		ok.performClick();
		// and the last spinner gone: the app's network thread has its reply, or its own 90 s read time-out
		idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null && !ShadowDialog.getLatestDialog().isShowing());
		// Reading the intent removes it, so a later getNextStartedActivity on this screen sees the
		// next one.
		Intent result = shadowOf(confirm).getNextStartedActivity();
		// The result class differs by outcome (success, refusal, timeout), so it is resolved from
		// the intent's component name; the intent is passed so the screen gets its extras.
		return Robolectric.buildActivity(Class.forName(result.getComponent().getClassName()).asSubclass(Activity.class), result).setup().get();
	}

	/** Presses the keys on the pad that shows, then its OK. */
	private static void press(String keys) {
		// The keypad is whichever popup window the application showed last.
		View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// For each character, every digit button whose label equals it is clicked; a character no
		// label matches is skipped without error.
		for (char key : keys.toCharArray()) {
			for (int id : DIGIT_KEYS) {
				Button button = pad.findViewById(id);
				if (button.getText().toString().equals(String.valueOf(key))) {
					button.performClick();
				}
			}
		}
		// OK is pressed once, after all the keys.
		pad.findViewById(R.id.ok_button).performClick();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// If the screen started nothing, the intent is null and the next line throws a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main thread, with the swiper's, the network's and the app's timer threads alongside, until done (two minutes at most). */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The deadline is 120 s of real time. Each round moves the main looper's clock on 100 ms
		// and sleeps 50 ms so the other threads can run, so 90 s of app time takes 900 rounds,
		// about 45 s of sleep.
		for (long end = System.nanoTime() + 120_000_000_000L; System.nanoTime() < end && !done.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// The condition is checked once more, so running out of time fails the test instead of
		// returning quietly.
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity screen, int id) {
		// The view must be a TextView or a subclass of it; any other view throws
		// ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
