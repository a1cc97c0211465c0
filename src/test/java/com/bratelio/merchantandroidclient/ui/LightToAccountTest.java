/*
 * Works the light-to-account flow after login. A retrieval reference number picks a card trade,
 * and the withdrawal screen takes an amount through its pop-up pay pad and shows the fee. The
 * cardholder screen then wants a name, an ID number and three photos before the application is
 * submitted. Photos are made by answering the camera intent with a JPEG written to the requested
 * path. Records are read row by row from the two lists, and the name and ID rules are checked by
 * the toast each submission gets.
 */
package com.bratelio.merchantandroidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.QQRechargeResultInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import stubs.media.MediaStoreProvider;

/** Light-to-account: applying on a card trade with three photos, the records with a refusal's reason, and the rules. */
public class LightToAccountTest extends Screens {

	/**
	 * Pad digit buttons indexed by digit, so KEYS[key - '0'] finds the button for a digit
	 * character; any character other than 0-9 falls outside the array.
	 */
	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
			R.id.button7, R.id.button8, R.id.button9 };

	@Test
	public void applyOnATradeWithThreePhotos() throws Exception {
		Activity light = light();
		type(light, R.id.retReNo_et, "40150000001");
		light.findViewById(R.id.immediate_use).performClick();
		// An 11-digit reference is refused on the spot, since the lookup needs 12 digits.
		assertEquals("检索参考号应为12位数字", ShadowToast.getTextOfLatestToast());
		Activity withdrawals = withdrawals(light, "401500000001");
		assertEquals("6222********0123", text(withdrawals, R.id.light_trancrdno));
		assertEquals("2025-03-01 10:15", text(withdrawals, R.id.light_trantime));
		assertEquals("当前最大可提现金额11880.59", ((EditText) withdrawals.findViewById(R.id.with_dra_edittext)).getHint().toString());
		// Pad digits are in cents: "500000" is 5000.00, and its fee of 25.00 (0.5%) makes the
		// charged total 5025.00.
		pay(withdrawals, "500000");
		until(() -> "25.00".equals(text(withdrawals, R.id.light_tranfeeatm)));
		assertEquals("5025.00", text(withdrawals, R.id.light_koukuanjine));
		withdrawals.findViewById(R.id.withdrawals_button).performClick();

		Activity holder = next(withdrawals);
		assertEquals("请拍摄持卡人手持身份证银行卡照片", submit(holder, "李晓明", "11010519491231002X"));
		for (int tile : new int[] { R.id.light_hand_card, R.id.light_bank_card, R.id.light_ticket }) {
			holder.findViewById(tile).performClick();
			photograph(next(holder));
		}
		holder.findViewById(R.id.button_submit).performClick();
		// The third photo completes the set, and submitting opens a result screen saying the
		// application awaits review.
		assertEquals("已提交，待审核", text(next(holder), R.id.result_image_txet));

		type(light, R.id.retReNo_et, "401500000001");
		light.findViewById(R.id.immediate_use).performClick();
		// Asking again with the same reference is refused, since that trade already has an
		// application.
		until(() -> "该交易已申请闪电到账".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The system ends the photo screen while the camera is in front: the photo taken still uploads. */
	@Test
	public void aPhotoUploadsAfterItsScreenWasRecreated() throws Exception {
		light();
		Activity holder = cardholder();
		holder.findViewById(R.id.light_hand_card).performClick();
		Activity photo = next(holder);
		// Passing the controller makes photograph recreate the photo screen before the camera
		// result arrives. The next submit then asks for the second photo, which shows the first
		// one still counted.
		photograph(photo, screens.get(photo));
		assertEquals("请拍摄持卡人身份证银行卡照片", submit(holder, "李晓明", "11010519491231002X"));
		holder.findViewById(R.id.action_bar_back).performClick();
	}

	@Test
	public void recordsShowTheStatesAndARefusalsReason() throws Exception {
		Activity light = light();
		light.findViewById(R.id.lightaccount).performClick();
		Activity records = next(light);
		ListView applications = records.findViewById(R.id.light_list_shenqing);
		ListView settlements = records.findViewById(R.id.light_list_jiesuan);
		// Both lists fill asynchronously, so rows are read only once each list has an adapter.
		until(() -> applications.getAdapter() != null && settlements.getAdapter() != null);
		assertEquals("2025-03-02 10:00|9900.00|49.50|审核成功", row(applications, 0));
		assertEquals("2025-03-05 14:30|5600.00|28.00|审核拒绝", row(applications, 1));
		assertEquals("2025-03-02|9900.00|49.50|付款成功", row(settlements, 0));

		// Row 1 is the refused application. Clicking it opens a screen whose text becomes the
		// refusal's reason once that arrives.
		applications.performItemClick(null, 1, 1);
		Activity reason = next(records);
		until(() -> text(reason, R.id.trading_info_result).length() > 0);
		assertEquals("刷卡小票签名与持卡人姓名不符\n\n请持卡人在小票上正楷签名后重新申请", text(reason, R.id.trading_info_result));
	}

	@Test
	public void theAmountIsFrom4925UpToTheMaximum() throws Exception {
		Activity withdrawals = withdrawals(light(), "401500000002");
		// 4924.99 gets a fee of 24.62 (0.5% is 24.62495, rounded down) but is refused as below
		// 4925.00.
		pay(withdrawals, "492499");
		until(() -> "24.62".equals(text(withdrawals, R.id.light_tranfeeatm)));
		withdrawals.findViewById(R.id.withdrawals_button).performClick();
		assertEquals("提现金额需大于4925.00元", ShadowToast.getTextOfLatestToast());
		// 7920.40 is over this trade's maximum, which the pad already reports when the amount is
		// confirmed. Pressing the button then gives a second, different refusal and starts
		// nothing.
		pay(withdrawals, "792040");
		until(() -> "提现金额超过最大可提现金额".equals(ShadowToast.getTextOfLatestToast()));
		withdrawals.findViewById(R.id.withdrawals_button).performClick();
		assertEquals("提现金额需小于最大可提金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(withdrawals).peekNextStartedActivityForResult());

		// The bounds themselves pass: 4925.00 with fee 24.63 (24.625 rounded up) and 7920.39 with
		// fee 39.60. Each one starts the cardholder screen for a result.
		for (String[] amountAndFee : new String[][] { { "492500", "24.63" }, { "792039", "39.60" } }) {
			pay(withdrawals, amountAndFee[0]);
			until(() -> amountAndFee[1].equals(text(withdrawals, R.id.light_tranfeeatm)));
			withdrawals.findViewById(R.id.withdrawals_button).performClick();
			assertEquals(CardholderInfoActivity.class.getName(), shadowOf(withdrawals).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
	}

	@Test
	public void withdrawingAnAmountNotYetConfirmedOnThePadAsksToConfirmIt() throws Exception {
		Activity withdrawals = withdrawals(light(), "401500000002");
		// Text typed straight into the field, even a formatted amount, never went through the
		// pad's OK, so the button asks for the amount to be confirmed first.
		type(withdrawals, R.id.with_dra_edittext, "￥：5,000.00");
		withdrawals.findViewById(R.id.withdrawals_button).performClick();
		assertEquals("请先确认提现金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(withdrawals).peekNextStartedActivityForResult());
	}

	@Test
	public void theNameIsUpToTenChineseCharacters() {
		Activity holder = cardholder();
		// Refused in turn: an empty name, Latin letters, a digit and eleven Chinese characters. A
		// name with a middle dot passes on to the ID number check.
		assertEquals("持卡人姓名不能为空", submit(holder, "", ""));
		assertEquals("持卡人姓名格式有误", submit(holder, "Li Ming", ""));
		assertEquals("持卡人姓名格式有误", submit(holder, "李明2", ""));
		assertEquals("持卡人姓名格式有误", submit(holder, "欧阳晓明欧阳晓明欧阳晓", ""));
		assertEquals("身份证号不能为空", submit(holder, "阿依古丽·买买提", ""));
	}

	@Test
	public void theIdNumberHas18CharactersADateAndItsCheckCharacter() {
		Activity holder = cardholder();
		// Refused in turn: a wrong final check character, an impossible date, a different leading
		// pair of digits and a 15-character number. A lowercase x as the check character is
		// accepted, and the next complaint is the missing photo.
		assertEquals("身份证号格式错误", submit(holder, "李晓明", "110105194912310021"));
		assertEquals("身份证号格式错误", submit(holder, "李晓明", "110105194902300020"));
		assertEquals("身份证号格式错误", submit(holder, "李晓明", "990105194912310023"));
		assertEquals("身份证号格式错误", submit(holder, "李晓明", "110105491231002"));
		assertEquals("请拍摄持卡人手持身份证银行卡照片", submit(holder, "李晓明", "11010519491231002x"));
	}

	/** 闪电到账 on the home grid after logging in, once the screen has its merchant. */
	Activity light() throws Exception {
		Activity light = tap(login("836100000000001", "shop123!"), "闪电到账");
		// Nothing is typed until the screen's static merchant field has been set.
		until(() -> HomeLightToAccount.mInMno != null);
		return light;
	}

	/** The withdrawal screen of the trade of that reference number, once its accounts have come. */
	Activity withdrawals(Activity light, String reference) throws Exception {
		type(light, R.id.retReNo_et, reference);
		light.findViewById(R.id.immediate_use).performClick();
		Activity withdrawals = next(light);
		// The withdrawal screen is ready once its accounts list has an adapter; the hint and fee
		// fields are read after that.
		until(() -> ((ListView) withdrawals.findViewById(R.id.withdrawals_list)).getAdapter() != null);
		return withdrawals;
	}

	/** Types the amount on the pay pad that the amount field opens when it takes the focus, then the pad's OK. */
	static void pay(Activity withdrawals, String keys) {
		EditText amount = withdrawals.findViewById(R.id.with_dra_edittext);
		// Clearing the field, then moving the focus off and back on, makes the pad pop up again,
		// so each call starts from an empty amount on a fresh pad.
		amount.setText("");
		amount.clearFocus();
		amount.requestFocus();
		View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (char key : keys.toCharArray()) {
			pad.findViewById(KEYS[key - '0']).performClick();
		}
		pad.findViewById(R.id.ok_button).performClick();
	}

	/** The camera: a picture at the path the screen asked for, then RESULT_OK; waits until the upload closes the screen and its thread has ended. */
	static void photograph(Activity photo) throws Exception {
		photograph(photo, null);
	}

	/** As above; with a screen's controller, the system recreates that screen while the camera is in front. */
	static void photograph(Activity photo, ActivityController<? extends Activity> recreated) throws Exception {
		// The media provider is set up under MediaStore's authority before the camera is asked
		// for, so MediaStore calls the screen makes have a provider to reach.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		photo.findViewById(R.id.phone_demo_button).performClick();
		IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test itself writes a 1600x1200 solid-colour JPEG, at quality 90, to the file path of
		// the EXTRA_OUTPUT uri.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(120, 144, 156));
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (recreated != null) {
			// Recreating replaces photo with the new instance, so the result and the waits below
			// go to the recreated screen.
			photo = recreated.recreate().get();
		}
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		until(photo::isFinishing);
		// Waits until no thread's stack mentions PhotoIntoActivity, so an upload still running
		// cannot overlap the next step or test.
		until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(PhotoIntoActivity.class.getName())));
	}

	static Activity cardholder() {
		return Robolectric.buildActivity(CardholderInfoActivity.class,
				new Intent().putExtra("QQRechargeResultInfoAll", new QQRechargeResultInfo())).setup().get();
	}

	/** Submits the cardholder's name and ID number; gives the toast that answers. */
	static String submit(Activity holder, String name, String id) {
		type(holder, R.id.id_name, name);
		type(holder, R.id.edittext_idcard_number, id);
		holder.findViewById(R.id.button_submit).performClick();
		// The answer is the latest toast, so a submission that raises no toast returns the
		// previous toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of a list's row, trimmed and joined by '|'. */
	static String row(ListView list, int position) {
		// Builds the row view afresh from the adapter and reads each child as a TextView; a row
		// with a child of another kind throws ClassCastException.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			texts.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText().toString().trim());
		}
		return texts.toString();
	}
}
