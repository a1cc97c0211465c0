/*
 * Backs the settings screen. Its rows open other screens, run a manual app update check, start the
 * plugin in sign-only mode or log the merchant out. Views and click handlers are bound by afinal
 * injection, which calls the public method named in each @ViewInject click attribute. Logout goes
 * through a confirmation activity. When the user confirms, onActivityResult starts a location
 * lookup whose fix is reported. It then clears the stored password and token and calls the server
 * logout in a background task. It opens the login screen at once, without waiting for that task.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.LocationReporter;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.LocationHelper;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.codec.digest.DigestUtils;

public class HomeMoreFragment extends FragmentBase implements View.OnClickListener {

  /**
   * Extra key that mpos_sign uses to tell the plugin activity which action to run.
   */
  public static final String KEY = "KEY";

  @ViewInject(id = R.id.action_bar_back, click = "action_bar_back")
  ImageButton action_bar_back;

  /**
   * Root view cached across onCreateView calls, so the layout is inflated and injected only once
   * per fragment instance.
   */
  private View viewRoot;

  @ViewInject(id = R.id.to_update, click = "to_update")
  View to_update;
  @ViewInject(id = R.id.to_welcome, click = "to_welcome")
  View to_welcome;
  @ViewInject(id = R.id.to_about_us, click = "to_about_us")
  View to_about_us;

  @ViewInject(id = R.id.exit, click = "exit")
  Button exit;
  @ViewInject(id = R.id.mpos_sign, click = "mpos_sign")
  View mpos_sign;
  @ViewInject(id = R.id.to_help_center, click = "to_help_center")
  View to_help_center;
  @ViewInject(id = R.id.to_modi_psw, click = "to_modi_psw")
  View to_modi_psw;

  public void action_bar_back(View btn) {
    getActivity().finish();
  }

  public void exit(View v) {
    Intent exitDialog = new Intent(getActivity(), ExitDialogActivity.class);
    // Request code 0 is not checked in onActivityResult. Only the result code returned by the exit
    // dialog decides whether to log out.
    startActivityForResult(exitDialog, 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == ExitDialogActivity.RESULT_EXIT) {
      // The values are copied into finals before the background task clears PASS and TOKEN_ID, so
      // the server logout still gets the old credentials. The password is sent as its SHA-1 hex
      // digest.
      AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
      final String user_id = authInfo.getMERC_ID();
      String psw = DigestUtils.shaHex(authInfo.getPASS());
      final String token_id = authInfo.getTOKEN_ID();

      try {
        // A failure to start the location lookup is only logged and never stops the logout steps
        // below.
        LocationHelper.asyncGetLocation(getActivity(), new LocationListener() {

          @Override
          public void onStatusChanged(String provider, int status, Bundle extras) {
          }

          @Override
          public void onProviderEnabled(String provider) {
          }

          @Override
          public void onProviderDisabled(String provider) {
          }

          @Override
          public void onLocationChanged(Location location) {

            // The fix can arrive after this screen's activity has been finished below. In that
            // case getActivity() is null and nothing is reported. A fix at exactly 0.0, 0.0 is
            // also skipped.
            if (getActivity() != null) {
              if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
                TelephonyManager tm = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
                // The TelephonyManager device id is sent to the reporter along with the location.
                String IMEI = tm.getDeviceId();
                LocationReporter reporter = new LocationReporter();
                reporter.report(location, IMEI);
              }
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Locaton failed");
      }

      // Read here while getActivity() is still non-null, because the fragment may be detached once
      // finish() runs below.
      final Context appContext = getActivity().getApplicationContext();
      // 在后台线程登出
      new DataFetcher<Void>() {

        @Override
        protected Void doInBackground(Integer... params) {
          // Local credentials are cleared here, after the location report queued before this task
          // has sent them. MERC_ID is kept, so only the password and token are lost.
          authInfo.setPASS("");
          authInfo.setTOKEN_ID("");
          AuthInfo.updateCurrentAuthInfo(authInfo);
          // Both the alias reset and the server logout use the application context, so they still
          // run after the host activity has been finished.
          if (appContext != null) {
            try {
              // 退出登录时清除极光推送别名
              JPushInterface.setAlias(appContext, "", new TagAliasCallback() {
                @Override
                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                }
              });
              // Errors are printed and sent to analytics. The login screen below does not wait
              // for this task or depend on its outcome.
              Api.getMerchant().logout(user_id, psw, token_id);
            } catch (Exception e) {
              e.printStackTrace();
              MobclickAgent.reportError(appContext, e);
            }
          }
          return null;
        }

      }.execute();
      // The login screen starts right after the task is queued, not when it ends. finish() then
      // closes this activity, so Back does not return to it.
      Intent loginActivity = new Intent(getActivity(), LoginActivity.class);
      startActivity(loginActivity);
      getActivity().finish();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onResult() {

  }

  /**
   * Opens the plugin activity in sign-only mode. KEY names the action, MERC_CD carries the current
   * merchant id and is_just_sign is true.
   */
  public void mpos_sign(View v) {
    Intent intent = new Intent(getActivity(), PluginMainActivity.class);
    intent.putExtra(KEY, "mpos_sign");
    LogUtil.i("AuthInfo.getCurrentAuthInfo().getMERC_ID()", AuthInfo.getCurrentAuthInfo().getMERC_ID());
    intent.putExtra("MERC_CD",
        AuthInfo.getCurrentAuthInfo().getMERC_ID());
    intent.putExtra("is_just_sign", true);
    startActivity(intent);
  }

  public void to_msg_center(View v) {
    Intent intent = new Intent(getActivity(), MessageListActivity.class);
    startActivity(intent);
  }

  public void to_help_center(View v) {
    Intent intent = new Intent(getActivity(), HelpCenterActivity.class);
    startActivity(intent);
  }

  public void to_modi_psw(View v) {
    Intent intent = new Intent(getActivity(), ModifyPswActivity.class);
    startActivity(intent);
  }

  /**
   * Starts a manual version check on any network, not only Wi-Fi. Auto popup is off, so the
   * listener below decides what the user sees.
   */
  public void to_update(View v) {
    Toast.makeText(getActivity(), R.string.setting_alert_checking_version, Toast.LENGTH_SHORT)
        .show();
    UmengUpdateAgent.setUpdateOnlyWifi(false);
    UmengUpdateAgent.setUpdateAutoPopup(false);
    UmengUpdateAgent.forceUpdate(getActivity());// 手动检查新版本弹出Dialog
    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

      @Override
      public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
        // Status codes other than 0 and 1 are dropped without any feedback to the user.
        switch (updateStatus) {
          case 0: // has update
            // 以Dialog的形式弹出提示
            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
            // 设置对话框button点击的监听器
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

              @Override
              public void onClick(int status) {
                // Only dialog status 6 has an effect: it marks this update response as ignored.
                // Every other button status does nothing.
                switch (status) {
                  case 6:
                    UmengUpdateAgent.ignoreUpdate(getActivity(), updateInfo);
                    break;
                  default:
                    break;
                }
              }
            });
            break;
          case 1: // has no update
            Toast.makeText(getActivity(), "您当前的版本已是最新版本", Toast.LENGTH_SHORT).show();
            break;
          default:
            break;
        }
      }
    });
  }

  public void to_welcome(View v) {
    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
    startActivity(intent);
  }

  public void to_about_us(View v) {
    Intent intent = new Intent(getActivity(), AboutActivity.class);
    startActivity(intent);
  }

  public void to_contact(View v) {
    FeedbackAgent agent = new FeedbackAgent(getActivity());
    agent.startFeedbackActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // A view can have only one parent. The cached root is detached from its old container before
    // it is returned again, and a new root is inflated and injected only on the first call.
    if (this.viewRoot != null) {
      ViewGroup parent = (ViewGroup) this.viewRoot.getParent();
      if (parent != null) {
        parent.removeView(this.viewRoot);
      }
    } else {
      this.viewRoot = inflater.inflate(R.layout.home_more_frag, null);
      FinalActivity.initInjectedView(this, viewRoot);
    }

    return viewRoot;
  }

  @Override
  public void onClick(View v) {

  }
}
