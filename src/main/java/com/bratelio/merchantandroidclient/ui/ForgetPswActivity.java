/*
 * Collects a merchant number, an ID number and a mobile number, checks them locally, then requests
 * password recovery through FindPassWordFetcher. confirm, bound to the button by view injection,
 * runs checkNull and, if the input passes, shows a LoadingDialog, subscribes this activity to the
 * fetcher's event bus and calls findPsd. The result comes back through one of the two
 * onEventMainThread overloads. Success opens FindPSDDialogActivity for a result and closes this
 * screen on RESULT_OK, and an error shows its message in tip. onDestroy removes the subscription.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.FindPassWordFetcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ForgetPswActivity extends BaseActivity {
	/**
	 * Non-null only while a request is pending; both event handlers dismiss it and reset it to
	 * null.
	 */
	LoadingDialog loadingDialog;

	@ViewInject(id = R.id.bianhao)
	EditText bianhao;

	@ViewInject(id = R.id.zhanghu)
	EditText zhanghu;

	@ViewInject(id = R.id.shoujihao)
	EditText shoujihao;

	@ViewInject(id = R.id.tip)
	TextView tip;

	@ViewInject(click = "confirm", id = R.id.confirm)
	View confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psw);
		// Runs after setContentView so the injected ids resolve and the confirm click is bound to
		// confirm(View).
		FinalActivity.initInjectedView(this);
		initActionBar();
	}

	FindPassWordFetcher findPassWordFetcher;

	public void confirm(View v) {
		if (checkNull())
			return;
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// Each accepted tap creates a new fetcher and overwrites this field, and onDestroy
		// unregisters from whichever fetcher the field holds at that point.
		findPassWordFetcher = new FindPassWordFetcher();
		// Subscribing before findPsd makes sure this activity is already listening when the result
		// is posted.
		findPassWordFetcher.getEventBus().register(this);
		findPassWordFetcher.findPsd(bianhao.getText().toString(),
				zhanghu.getText().toString(), shoujihao.getText().toString());
	}

	/**
	 * Returns true when the input is invalid and false when it passes. The checks stop at the
	 * first failure, so only one tip is shown at a time.
	 */
	private boolean checkNull() {
		// The merchant number must start with "836" and be exactly 15 characters:
		// "836123456789012" passes, while "83612345" fails on length.
		if (TextUtils.isEmpty(bianhao.getText().toString())) {
			return showTip("商户编号不能为空");
		} else if (!TextUtils.isEmpty(bianhao.getText().toString())
				&& (!bianhao.getText().toString().startsWith("836") || (bianhao
						.getText().toString().length() != 15)))
			return showTip("商户编号不对，可在POS小票上查看");
		else if (TextUtils.isEmpty(zhanghu.getText().toString())) {
			return showTip("证件号码不能为空");
		} else if (TextUtils.isEmpty(shoujihao.getText().toString())) {
			return showTip("手机号不能为空");
		} else if (!TextUtils.isEmpty(shoujihao.getText().toString())
				&& !isMobileNO(shoujihao.getText().toString()))
			return showTip("手机号格式不对");

		// Every check passed, so confirm goes on to send the request.
		return false;
	}

	// 用户手机号正则
	public static boolean isMobileNO(String mobiles) {
		// Because matches() needs the whole string to match, this accepts exactly 11 digits that
		// start with 13, 14, 15 or 18. For example, "13812345678" passes and "17012345678" fails.
		Pattern p = Pattern
				.compile("^(13[0-9]{9})|(14[0-9]{9})|(18[0-9]{9})|(15[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 查找密码成功后
	 * 
	 * @param event
	 */
	public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<Boolean> event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		tip.setVisibility(View.INVISIBLE);
		View v = LayoutInflater.from(this).inflate(R.layout.findpswok, null);
		v.findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		// Request code 1 is the case handled in onActivityResult.
		Intent intent = new Intent(this, FindPSDDialogActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Always returns true so that checkNull can return its result directly to signal a failed
	 * check.
	 */
	public boolean showTip(String tipStr) {
		tip.setVisibility(View.VISIBLE);
		tip.setText(tipStr);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only RESULT_OK closes the form; any other result leaves it open for another attempt.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * 查找密码错误时
	 * 
	 * @param event
	 */
	public void onEventMainThread(DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		tip.setVisibility(View.VISIBLE);
		// Shows the message of the exception carried by the event.
		tip.setText(event.e.getMessage());
	}

	@Override
	protected void onDestroy() {
		// The field is null when no input ever passed validation, so there is nothing to
		// unregister.
		if (findPassWordFetcher != null) {
			findPassWordFetcher.getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
