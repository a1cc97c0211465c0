/*
 * Login screen. The entered name and password are written into the shared AuthInfo, then UserLogin
 * runs and answers on its event bus to the two onEventMainThread handlers. Success saves the
 * launch time and user name, starts a FendianInfoFetcher and opens HomeActivity. A
 * FirstLoginException does the same saving but goes through ModifyPswActivity, whose return opens
 * HomeActivity with "isfirstlogin". A LoadingDialog covers the request, and a Timer shows the
 * keyboard about a second after creation.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent;
import com.bratelio.merchantandroidclient.provider.FendianInfoFetcher;
import com.bratelio.merchantandroidclient.provider.UserLogin;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth.FirstLoginException;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends BaseActivity {
  public static final String TAG = LoginActivity.class.getSimpleName();

  /**
   * Current login request, kept so its bus registration can be dropped before a new attempt and in
   * onDestroy.
   */
  private UserLogin userLogin;
  LoadingDialog loadingDialog;
  private Timer timer;

  @ViewInject(id = R.id.login_user_name)
  EditText login_user_name;
  @ViewInject(id = R.id.login_psw)
  EditText login_psw;

  @ViewInject(id = R.id.login_forget_psw, click = "login_forget_psw")
  TextView login_forget_psw;
  @ViewInject(id = R.id.login_submit, click = "login")
  Button login_submit;

  public void login_forget_psw(View v) {
    Intent intent = new Intent(this, ForgetPswActivity.class);
    startActivity(intent);
  }

  public void login(View v) {
    // Only the password is checked for emptiness; an empty user name is still submitted.
    if (TextUtils.isEmpty(login_psw.getText().toString())) {
      Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
    } else {
      // The credentials go into the shared AuthInfo before login() runs, since login() itself
      // takes no arguments.
      AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
      authInfo.setUSER_NAME(login_user_name.getText().toString());
      authInfo.setPASS(login_psw.getText().toString());
      AuthInfo.updateCurrentAuthInfo(authInfo);

      // Unregistering the previous request keeps its late result from reaching this screen once a
      // new attempt has started.
      if (userLogin != null) {
        userLogin.getEventBus().unregister(this);
      }
      userLogin = new UserLogin();
      userLogin.getEventBus().register(this);
      // Cancelling the dialog finishes the whole login screen, not just the request.
      loadingDialog = new LoadingDialog(this, R.style.LoadingDialog, true, new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          dialog.dismiss();
          finish();
        }
      });
      loadingDialog.show();
      // The bus registration above comes before login(), so the completion event cannot arrive
      // unobserved.
      userLogin.login();

      Log.d(TAG, "开始登录了。。。");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    FinalActivity.initInjectedView(this);

    String username = Database.getLoginUserName();
    // The field is filled with the last saved login name, falling back to MERC_ID when none was
    // saved.
    login_user_name.setText(TextUtils.isEmpty(username) ? AuthInfo.getCurrentAuthInfo().getMERC_ID() : username);
    login_user_name.requestFocus();
    // The cursor moves to the end only when MERC_ID is non-empty, even if the text came from the
    // saved name.
    if (!TextUtils.isEmpty(AuthInfo.getCurrentAuthInfo().getMERC_ID())) {
      login_user_name.setSelection(login_user_name.getText().toString().length());
    }

    timer = new Timer();
    // The task runs on the Timer's own thread after 998 ms; onDestroy cancels the timer so a
    // pending run does not fire after the screen is gone.
    timer.schedule(new TimerTask() {
      public void run() {
        InputMethodManager inputManager =
            (InputMethodManager) login_user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(login_user_name, 0);
      }
    }, 998);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(ExecuteCompletedEvent<Boolean> event) {
    Log.d(TAG, "登录成功");
    // The launch time is stored before event.result is checked, so a false result still updates it
    // and leaves the screen open for another try.
    Database.setLaunchTime(new Date());

    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    Log.d(TAG, "关闭进度条");
    if (event.result) {

      // No listener is attached to this fetcher's result here.
      judgefendian();
      Database.setLoginUserName(login_user_name.getText().toString());
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);

      finish();
    }
  }



  @SuppressWarnings("unused")
  public void onEventMainThread(ErrorEvent event) {
    Log.d(TAG, "登录失败");
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    Log.d(TAG, "关闭进度条");
    // FirstLoginException counts as a successful login that needs a new password. The launch time
    // and the name are saved and ModifyPswActivity is opened.
    if (event.e instanceof FirstLoginException) {
      Database.setLaunchTime(new Date());
      judgefendian();
      Database.setLoginUserName(login_user_name.getText().toString());
      Toast.makeText(this, "第一次登录请修改密码" , Toast.LENGTH_LONG).show();
      Intent intent = new Intent(this, ModifyPswActivity.class);
      startActivityForResult(intent, 0);
    } else {
      ExceptionHandler.toastShort(this, event.e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // This runs for any request and result code, including a cancelled password change, and always
    // opens HomeActivity with isfirstlogin set to true.
    Intent intent = new Intent(this, HomeActivity.class);
    intent.putExtra("isfirstlogin", true);
    startActivity(intent);
    finish();
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    if (userLogin != null) {
      userLogin.getEventBus().unregister(this);
    }
    // Cancelling stops the keyboard task if its 998 ms delay has not yet passed.
    if (timer != null) {
      timer.cancel();
    }

    super.onDestroy();
  }
  
  public void judgefendian(){
	  FendianInfoFetcher fendianFetcher = new FendianInfoFetcher();
	  fendianFetcher.execute();
  }
}
