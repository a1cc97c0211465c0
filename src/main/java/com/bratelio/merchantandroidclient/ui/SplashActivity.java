/*
 * Splash screen. It reads the first-run flag, then asks the Umeng update agent to check for a new
 * version. When the check finishes, or an update dialog's later or ignore button is pressed,
 * yindaoye waits one second and routes the user. A first run goes to WelcomeActivity. Later runs
 * go to HomeActivity if the session is under 36 hours old and has a token, otherwise to
 * LoginActivity. onStop stores that the first run is over.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Date;

public class SplashActivity extends Activity {
	
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The flag must be loaded into ApplicationEx before yindaoye reads it through isFirstRun.
		setSaveFirstLoad();

		
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            	
            	switch (updateStatus) {
				case 0: // has update
					 
					// If the update is not ignored, the dialog is shown and routing waits for its
					// button listener. If it is ignored, routing goes on at once.
					if (!UmengUpdateAgent.isIgnore(SplashActivity.this, updateInfo)) {
						UmengUpdateAgent.showUpdateDialog(SplashActivity.this, updateInfo);
					} else {
						//不需要更新
						yindaoye();
					}
					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

						@Override
						public void onClick(int status) {
							// Only button statuses 5 and 6 go on to routing. Status 6 also records
							// the version as ignored first.
							switch (status) {
							case 5:
								//稍后更新
								yindaoye();
								break;
							case 6:
								//忽略此版本
								UmengUpdateAgent.ignoreUpdate(SplashActivity.this, updateInfo);
								yindaoye();
								break;
							default:
								break;
							}
						}
					});

					break;
				case 1: // has no update
				    yindaoye(); 

					break;
				case 3: // time out
					//不需要更新
					yindaoye();
					break;
				default:
					break;
				}
            }
        });
        // The check may run on any network. Auto popup is off so the listener above decides
        // whether to show a dialog.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(this);
	}
	
	private void yindaoye(){
		handler.postDelayed(new Runnable(){
			
			@Override
			public void run(){
				if (ApplicationEx.isFirstRun()) {
					Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
					intent.putExtra("KEY_WITH_START_BTN", true);
					startActivityForResult(intent, 0);
				} else {
					//没有Token 或者 时限超过36小时，就需要重新登录
					AuthInfo mauth = AuthInfo.getCurrentAuthInfo();
					Date last = new Date();
					// This test uses strict less-than against the same 36-hour limit as the detail
					// page. A valid session also resets the launch time to now, which restarts the
					// 36-hour window.
					if (last.getTime() - Database.getLaunchTime().getTime() < 36 * 60 * 60 * 1000 && mauth.getTOKEN_ID().length() > 0) {
						Database.setLaunchTime(new Date());
						Intent s = new Intent(SplashActivity.this, HomeActivity.class);
						startActivity(s);
						
						finish();
					} else {
						// As on the detail page, the saved password is cleared before the user is
						// sent to login.
						mauth.setPASS("");
						AuthInfo.updateCurrentAuthInfo(mauth);
						Intent s = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(s);
						finish();
					}
				}
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result the welcome screen returns, the splash closes and opens the login
		// screen.
		finish();
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// On a first run, false is written under isFirstRun. commit is called every time, even
		// with no change.
		setSaveNoFirstLoad();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}	
	
	public void setSaveFirstLoad() {
		ApplicationEx.isFirstRun = getSharedPreferences("share", MODE_PRIVATE).getBoolean("isFirstRun", true);
		boolean one = ApplicationEx.isFirstRun;

	}

	public void setSaveNoFirstLoad() {
		SharedPreferences settings = getSharedPreferences("share", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (ApplicationEx.isFirstRun) {
			editor.putBoolean("isFirstRun", false);

		}
		editor.commit();
	}
}
