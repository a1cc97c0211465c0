/*
 * Lets the user change their password. confirm checks three text fields, then starts a UserLogin
 * request, and its outcome arrives through that request's event bus in one of the two
 * onEventMainThread handlers. The activity registers on the bus of each new UserLogin and
 * unregisters from the previous one and again in onDestroy, so only the latest request reaches it.
 * On success the stored AuthInfo password is replaced and the screen closes through finish, which
 * hides the soft keyboard and delays the real close by 300 ms.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.UserLogin;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyPswActivity extends BaseActivity {

	@ViewInject(id = R.id.original_psw)
	EditText original_psw;

	@ViewInject(id = R.id.new_psw)
	EditText new_psw;

	@ViewInject(id = R.id.new_psw_again)
	EditText new_psw_again;

	/**
	 * The in-page button and the action bar button both route to confirm through the injection
	 * library's click binding.
	 */
	@ViewInject(click = "confirm", id = R.id.confirm)
	Button confirm;

	@ViewInject(click = "confirm", id = R.id.action_bar_confirm)
	Button actBarconfirm;

	/**
	 * Checks run in order. The two new entries must match first, so a mismatch is reported even
	 * when fields are empty. Then the empty original, new and confirmation fields are reported one
	 * at a time, then the format rule. Example: "abc!23" passes, since it has a listed symbol, a
	 * letter, a non-digit and 6 characters; "abcdef" fails for lack of a symbol.
	 */
	public void confirm(View v) {
		String originalPwd = original_psw.getText().toString();
		String inputNewPsw = new_psw.getText().toString();
		String inputNewPswAgain = new_psw_again.getText().toString();

		if (new_psw_again.getText().toString().equals(inputNewPsw)) {
			
			// Full-width punctuation is listed alongside ASCII symbols, so symbols typed with a
			// Chinese input method also count.
			String regEx = "[~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			String regEx2="[a-zA-Z]";
			String regEx3="[^0-9]";

			Pattern p1 = Pattern.compile(regEx);
			Matcher m1 = p1.matcher(inputNewPsw);
			
			Pattern p2 = Pattern.compile(regEx2);
			Matcher m2 = p2.matcher(inputNewPsw);
			
			Pattern p3 = Pattern.compile(regEx3);
			Matcher m3 = p3.matcher(inputNewPsw);

			
			if (TextUtils.isEmpty(originalPwd)) 
                Toast.makeText(this, "原密码不能为空",Toast.LENGTH_LONG).show();
			else if (!TextUtils.isEmpty(originalPwd)&& TextUtils.isEmpty(inputNewPsw)) 
                Toast.makeText(this, "新密码不能为空",Toast.LENGTH_LONG).show();
			else if (!TextUtils.isEmpty(originalPwd)&& !TextUtils.isEmpty(inputNewPsw)&& TextUtils.isEmpty(inputNewPswAgain)) 
                Toast.makeText(this, "确认密码不能为空",Toast.LENGTH_LONG).show();	
			// new password needs a special character and a letter, 6 to 16 characters long
			else if ((m1.find())&&(m2.find())&&(m3.find())&&(inputNewPsw.length()<=16)&&(inputNewPsw.length()>=6)){
				// If the dialog is cancelled, the listener cancels the request. It reads userLogin
				// when invoked, by which time the new instance below is assigned.
				loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						userLogin.cancel(true);
					}
				});

				// Detach from the previous request's bus so a late result from it is not delivered
				// to this screen.
				if (userLogin != null) {
					userLogin.getEventBus().unregister(this);
				}
				userLogin = new UserLogin();
				userLogin.getEventBus().register(this);
				// The arguments are the new password, the confirmation and the original password,
				// read again from the fields.
				userLogin.modifyPsw(inputNewPsw, new_psw_again.getText().toString(),
						original_psw.getText().toString());
			} 
			else
				Toast.makeText(this, R.string.modify_psw_alert_pswformat_error,
						Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.modify_psw_alert_reinput,
					Toast.LENGTH_LONG).show();
		}
	}

	LoadingDialog loadingDialog;

	UserLogin userLogin;

	/**
	 * Receives the Boolean completion posted on UserLogin's bus, on the main thread. A false
	 * result only dismisses the dialog and leaves the screen open with no message.
	 */
	public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<Boolean> event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (event.result) {
			AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			// Keeps the stored AuthInfo password in step with the one just sent.
			authInfo.setPASS(new_psw.getText().toString());
			AuthInfo.updateCurrentAuthInfo(authInfo);
			Toast.makeText(this, R.string.modify_psw_alert_success,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Errors only dismiss the dialog and show a short toast; the form stays filled so the user can
	 * retry.
	 */
	public void onEventMainThread(DataFetcher.ErrorEvent event) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		ExceptionHandler.toastShort(this, event.e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw);
		// Binds the @ViewInject fields and click handlers; the layout must already be set, and all
		// later field access depends on this call.
		FinalActivity.initInjectedView(this);
		initActionBar();
		// Only wires the back button when the layout contains one.
		if (findViewById(R.id.action_bar_back) != null){
			findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// While a hardware keyboard is exposed, back toggles the soft input instead of leaving.
		// The activity closes on back only when no hardware keyboard is exposed.
		Configuration config = getResources().getConfiguration();
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.toggleSoftInput(
						InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else
			super.onBackPressed();
	}

	@Override
	public void finish() {
		// Hides the soft keyboard from each of the three fields' windows.
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(
					new_psw.getApplicationWindowToken(), 0);
			mInputMethodManager.hideSoftInputFromWindow(
					original_psw.getApplicationWindowToken(), 0);
			mInputMethodManager.hideSoftInputFromWindow(
					new_psw_again.getApplicationWindowToken(), 0);
		}
		// give the soft keyboard time to close before the activity goes away
		confirm.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ModifyPswActivity.this != null)
					realFinish();
			}
		}, 300);
	}

	/**
	 * Called from the delayed runnable to reach Activity.finish, since this class's finish only
	 * schedules the close.
	 */
	public void realFinish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so a result that arrives after destruction does not touch this activity's
		// views.
		if (userLogin != null) {
			userLogin.getEventBus().unregister(this);
		}
		super.onDestroy();
	}
}
