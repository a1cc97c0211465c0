/*
 * Runs the plugin's balance query, credit card repayment, bank transfer and home grid flows under
 * Robolectric, against the POS host started once for the class. Every job is started through
 * PaymentTest's plugin helper with a "KEY" extra naming it, and followed screen by screen with
 * PaymentTest's next, text and idleUntil. Each test starts with the same setup as PaymentTest: a
 * stored Bluetooth reader and no reader.card property. Failure tests break one link: a relay that
 * resets the query's connection, a reader closed part way through, or an IC card where the flow
 * takes none.
 */
package com.bratelio.suixingpayplugin;

import static com.bratelio.suixingpayplugin.PaymentTest.idleUntil;
import static com.bratelio.suixingpayplugin.PaymentTest.next;
import static com.bratelio.suixingpayplugin.PaymentTest.plugin;
import static com.bratelio.suixingpayplugin.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.shoushua.ui.ITReceiveMoneyActivity;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.ui.BankListActivity;
import com.bratelio.suixingpayplugin.ui.GatheringActivity;
import com.bratelio.suixingpayplugin.ui.HomeActivity;
import com.bratelio.suixingpayplugin.ui.ProcessingActivity;
import com.bratelio.suixingpayplugin.ui.SignatureActivity;
import com.bratelio.suixingpayplugin.ui.banktransfer.BankTransferInfoAffirmActivity;
import com.bratelio.suixingpayplugin.ui.banktransfer.BankTransferPaymentActivity;
import com.bratelio.suixingpayplugin.ui.creditcard.CreditcardInfoAffirmActivity;
import com.bratelio.suixingpayplugin.ui.creditcard.CreditcardPaymentActivity;
import com.bratelio.suixingpayplugin.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.pos.PosHost;

/** Balance, repayment, transfer and the plugin's own grid, each started from PluginMainActivity, against the reader and POS host stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@BeforeClass
	public static void startHost() throws Exception {
		PosHost.start();
	}

	@Before
	public void chooseReader() {
		AipSharedPreferences.getInstance(RuntimeEnvironment.getApplication())
				.setDeviceInfo(new DeviceInfo("M35-0001", "88:1B:99:00:00:01", DeviceInfo.DevChannel.BLUETOOTH));
		System.clearProperty("reader.card");
	}

	@Test
	public void anIcCardsBalanceIsShown() throws Exception {
		// The balance is read from an IC card; the pan is shown masked, first six and last four
		// digits kept.
		System.setProperty("reader.card", "ic");
		Activity processing = next(plugin(new Intent().putExtra("KEY", "balance")),
				com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class);
		Activity result = next(processing, com.bratelio.suixingpayplugin.ui.balance.ResultActivity.class);
		assertEquals("查询成功", text(result, R.id.result_text));
		assertEquals("621700*********0123", text(result, R.id.pan));
		assertEquals("500.00", text(result, R.id.sum));
	}

	@Test
	public void aBalanceIsShownAfterAQueryWhoseConnectionWasReset() throws Exception {
		// Same loopback relay as in PaymentTest, but it never reaches the host.
		ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String port = System.getProperty("pos.port");
		new Thread(() -> {
			try (ServerSocket server = relay; Socket app = server.accept()) {
				// The host's port is restored as soon as the app connects, so only this first
				// query goes to the relay.
				System.setProperty("pos.port", port);
				// Reads up to 2048 bytes of the query once and never answers.
				app.getInputStream().read(new byte[2048]);
				// A linger time of zero makes the close send a reset instead of a normal shutdown.
				app.setSoLinger(true, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		// the plugin signs in first, straight to the host; the first query goes to the relay
		PluginMainActivity main = plugin(new Intent().putExtra("KEY", "balance"));
		// Waits for sign-in to finish and the main screen to start its next screen before
		// redirecting the port.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		System.setProperty("pos.port", String.valueOf(relay.getLocalPort()));
		Activity failed = next(next(main, com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.balance.ResultActivity.class);
		// The reset connection is reported with the same communication-timeout text as a lost
		// reply.
		assertEquals("通信超时(001)", text(failed, R.id.result_text));

		// A second balance job connects straight to the host and succeeds.
		Activity result = next(next(plugin(new Intent().putExtra("KEY", "balance")), com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.balance.ResultActivity.class);
		assertEquals("查询成功", text(result, R.id.result_text));
	}

	@Test
	public void anIcBalanceIsAskedWithTodaysDate() throws Exception {
		System.setProperty("reader.card", "ic");
		Activity processing = next(plugin(new Intent().putExtra("KEY", "balance")),
				com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class);
		next(processing, com.bratelio.suixingpayplugin.ui.balance.ResultActivity.class);
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// Tag 9A in the IC data of field 55 is the EMV transaction date in YYMMDD form, so it must
		// equal today's date in that format.
		assertEquals(today, TlvUtils.builderTlvMap(ApplicationEx.mPOSData.IC_DAT_55).get("9A").value);
	}

	@Test
	public void aBalanceWithTheReaderGoneShowsTheFailure() throws Exception {
		PluginMainActivity main = plugin(new Intent().putExtra("KEY", "balance"));
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Closes the reader after sign-in has started the next screen, so the balance query finds
		// no reader; the callback does nothing.
		PluginMainActivity.reader.closeDevice(() -> { });
		Activity processing = next(main, com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class);
		Activity result = next(processing, com.bratelio.suixingpayplugin.ui.balance.ResultActivity.class);
		assertEquals("通信超时(001)", text(result, R.id.result_text));
	}

	@Test
	public void aCreditCardIsRepaidWithTheHostsFee() throws Exception {
		Activity payment = next(plugin(new Intent().putExtra("KEY", "creditcard")), CreditcardPaymentActivity.class);
		Activity affirm = next(fill(payment), CreditcardInfoAffirmActivity.class);
		// Waits for the host's fee, 2.0, to appear; the total is then 100 + 2.0 = 102.0.
		idleUntil(() -> "2.0".equals(text(affirm, R.id.poundage)));
		assertEquals("102.0", text(affirm, R.id.total_sum));
		affirm.findViewById(R.id.next).performClick();
		Activity result = next(next(affirm, com.bratelio.suixingpayplugin.ui.creditcard.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.creditcard.ResultActivity.class);
		assertEquals("交易成功", text(result, R.id.result_text));
		// The number shown is the swiped card's, not the one typed in fill.
		assertEquals("6228480012345678901", text(result, R.id.pay_apn));
	}

	@Test
	public void aTransferGoesFromTheSwipedCard() throws Exception {
		Activity payment = next(plugin(new Intent().putExtra("KEY", "banktransfer")), BankTransferPaymentActivity.class);
		Activity affirm = next(fill(payment), BankTransferInfoAffirmActivity.class);
		idleUntil(() -> "2.0".equals(text(affirm, R.id.poundage)));
		affirm.findViewById(R.id.next).performClick();
		Activity result = next(next(affirm, com.bratelio.suixingpayplugin.ui.banktransfer.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.banktransfer.ResultActivity.class);
		assertEquals("交易成功", text(result, R.id.result_text));
		assertEquals("6228480012345678901", text(result, R.id.pay_apn));
	}

	@Test
	public void aTransferWithTheReaderGoneShowsTheFailure() throws Exception {
		Activity payment = next(plugin(new Intent().putExtra("KEY", "banktransfer")), BankTransferPaymentActivity.class);
		Activity affirm = next(fill(payment), BankTransferInfoAffirmActivity.class);
		idleUntil(() -> "2.0".equals(text(affirm, R.id.poundage)));
		// Closes the reader while the affirm screen is open, before next is clicked.
		PluginMainActivity.reader.closeDevice(() -> { });
		affirm.findViewById(R.id.next).performClick();
		Activity result = next(next(affirm, com.bratelio.suixingpayplugin.ui.banktransfer.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.banktransfer.ResultActivity.class);
		assertEquals("交易受理失败!", text(result, R.id.result_text));
	}

	@Test
	public void aChipCardInsertedForATransferOrARepaymentShowsTheFailure() throws Exception {
		// With an IC card presented, both the transfer and the repayment end with the same failure
		// text.
		System.setProperty("reader.card", "ic");
		Activity transfer = next(fill(next(plugin(new Intent().putExtra("KEY", "banktransfer")), BankTransferPaymentActivity.class)),
				BankTransferInfoAffirmActivity.class);
		idleUntil(() -> "2.0".equals(text(transfer, R.id.poundage)));
		transfer.findViewById(R.id.next).performClick();
		Activity result = next(next(transfer, com.bratelio.suixingpayplugin.ui.banktransfer.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.banktransfer.ResultActivity.class);
		assertEquals("交易受理失败!", text(result, R.id.result_text));

		Activity repayment = next(fill(next(plugin(new Intent().putExtra("KEY", "creditcard")), CreditcardPaymentActivity.class)),
				CreditcardInfoAffirmActivity.class);
		idleUntil(() -> "2.0".equals(text(repayment, R.id.poundage)));
		repayment.findViewById(R.id.next).performClick();
		result = next(next(repayment, com.bratelio.suixingpayplugin.ui.creditcard.ProcessingActivity.class),
				com.bratelio.suixingpayplugin.ui.creditcard.ResultActivity.class);
		assertEquals("交易受理失败!", text(result, R.id.result_text));
	}

	@Test
	public void eachItemOfThePluginsGridOpensItsFlow() throws Exception {
		HomeActivity home = next(plugin(new Intent()), HomeActivity.class);
		GridView grid = home.findViewById(R.id.home);
		// Pairs of grid position and the screen each should start; positions not listed are not
		// checked.
		Object[][] items = { { 5, GatheringActivity.class }, { 8, com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class },
				{ 9, CreditcardPaymentActivity.class }, { 10, ProcessingActivity.class }, { 12, SignatureActivity.class },
				{ 13, ITReceiveMoneyActivity.class } };
		for (Object[] item : items) {
			// Clicks by position with a null view and id 0.
			grid.performItemClick(null, (Integer) item[0], 0);
			// Taking the intent here leaves none behind for the next item's check.
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Card number, the bank from the bank list, holder, amount in yuan and phone, then next. */
	private static Activity fill(Activity payment) throws Exception {
		((EditText) payment.findViewById(R.id.card_num)).setText("6225880012345678");
		// The bank field starts the bank list, which is built from that intent.
		payment.findViewById(R.id.bank).performClick();
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, shadowOf(payment).getNextStartedActivity()).setup().get();
		ListView list = banks.findViewById(R.id.list);
		// Clicks the item at position 5, then passes the list's result code and intent back to the
		// payment screen as if it had returned.
		list.performItemClick(null, 5, 5);
		shadowOf(payment).receiveResult(new Intent(payment, BankListActivity.class), shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// The bank label is set from the returned result, so the check shows the result reached
		// the payment screen.
		assertEquals("招商银行", text(payment, R.id.bank));
		((EditText) payment.findViewById(R.id.name)).setText("王芳");
		((EditText) payment.findViewById(R.id.sum)).setText("100");
		((EditText) payment.findViewById(R.id.phone)).setText("13800138000");
		// Clicks next after the fields are filled, and the screen is returned so the caller can
		// wait for the screen it starts.
		payment.findViewById(R.id.next).performClick();
		return payment;
	}
}
