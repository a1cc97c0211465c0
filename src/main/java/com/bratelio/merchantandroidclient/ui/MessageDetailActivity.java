/*
 * Shows one notice message. Its id arrives as the "key" extra, and a DataFetcher loads the detail
 * through Api in the background. The completion handler puts the title in the action bar and the
 * HTML body in a WebView, after replaceBlank has forced every font size to 16px. A successful load
 * marks the message read for the current merchant via MsgReadStatusChecker. A stale session sends
 * the user to LoginActivity instead.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.MSGDetailInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent;
import com.bratelio.merchantandroidclient.provider.MsgReadStatusChecker;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

import java.util.Date;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageDetailActivity extends BaseActivity {
  
  @ViewInject(id=R.id.action_bar_title)
  TextView action_bar_title;
  @ViewInject(id=R.id.msg_detail_time)
  TextView msg_detail_time;
  @ViewInject(id=R.id.msg_detail_time2)
  TextView msg_detail_time2;
  @ViewInject(id=R.id.msg_detail_content)
  WebView msg_detail_content;
  
  
  LoadingDialog loadingDialog;  
  DataFetcher<MSGDetailInfo> fetcher;
  private String mid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.msg_detail);
    initActionBar();
    FinalActivity.initInjectedView(this);
    // JavaScript is on, zoom and the wide viewport are off, and the plain WebViewClient keeps link
    // navigation inside this WebView.
    msg_detail_content.getSettings().setJavaScriptEnabled(true);
    msg_detail_content.getSettings().setSupportZoom(false);
    msg_detail_content.getSettings().setBuiltInZoomControls(false);
    msg_detail_content.getSettings().setUseWideViewPort(false);
    msg_detail_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    msg_detail_content.setWebViewClient(new WebViewClient());
    load();
  }  
  
  void load() {
	  
	  // The session counts as stale after 2160 minutes (2160*60*1000 = 129,600,000 ms, which still
	  // fits in an int) since the stored launch time, or when the token is empty; the password is
	  // then cleared so the login screen asks for it again.
	  if(new Date().getTime() - Database.getLaunchTime().getTime() > 2160 * 60 * 1000 || AuthInfo.getCurrentAuthInfo().getTOKEN_ID().length() <= 0){
			AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			authInfo.setPASS("");
			AuthInfo.updateCurrentAuthInfo(authInfo);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			
			finish();
		}else{
		    
		    loadingDialog = new LoadingDialog(this);
		    loadingDialog.show();
		    // mid is read before the fetcher is built because both doInBackground and the
		    // completion handler use it.
		    mid = getIntent().getStringExtra("key");
		    fetcher = new DataFetcher<MSGDetailInfo>() {
		      @Override
		      protected MSGDetailInfo doInBackground(Integer... params) {
		        try {
		          return Api.getMerchant().getMsgDetail(mid);
		        }
		        catch (Exception e) {
		          // The exception is handed back through exceptionInDoBackground, with null
		          // returned in its place.
		          exceptionInDoBackground = e;
		          return null;
		        }
		      }
		    };
		    // Registering before execute() means the completion event cannot be missed.
		    fetcher.getEventBus().register(this);
		    fetcher.execute();
		}
  }
  
  @SuppressWarnings("unused")
  public void onEventMainThread(ExecuteCompletedEvent<MSGDetailInfo> event) {
    if(loadingDialog != null){
      loadingDialog.dismiss();   
      loadingDialog = null;
    }
    // A null result only closes the dialog, so the page stays empty and nothing is marked read.
    if (event.result != null) {
      action_bar_title.setText(event.result.getTITLE());
      msg_detail_content.getSettings().setDefaultTextEncodingName("UTF-8");
      msg_detail_content.loadData(replaceBlank(event.result.getMESSAGECONTENT()), "text/html; charset=UTF-8", null);     
      MsgReadStatusChecker.markReaded(mid, AuthInfo.getCurrentAuthInfo().getMERC_ID());
    }
  }
  /**
   * Replaces every "font-size:...;" value with 16px. For example, "font-size:12pt;color:red"
   * becomes "font-size: 16px;color:red". The value runs to the first ';', so only the font-size
   * declaration itself is replaced.
   */
  public String replaceBlank(String str) {

	  // The value must contain no ':' or ';' and must be closed by ';'. A declaration with no
	  // trailing semicolon, such as "font-size:14px" at the end of a style attribute, is left
	  // unchanged.
	  Pattern pt = Pattern.compile("(font-size:)[^:;]+(;)");
      return pt.matcher(str).replaceAll("font-size: 16px;");
      }  
  @SuppressWarnings("unused")
  public void onEventMainThread(ErrorEvent event) {
    if(loadingDialog != null){
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    ExceptionHandler.toastShort(this, event.e);
  }

  @Override
  protected void onDestroy() {
    if (fetcher != null) {
      fetcher.getEventBus().unregister(this);
    }
    super.onDestroy();
  }
}
