/*
 * Reports an exception to Umeng analytics, then reacts by type. Missing auth info sends the user
 * to the login screen. Failed auth also wipes the saved password and token before showing the
 * message and redirecting. User-facing exceptions show their own text, and anything else shows a
 * generic toast. Redirects finish the current screen, so baseContext must then be an Activity.
 */
package com.bratelio.merchantandroidclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth;
import com.bratelio.merchantandroidclient.ui.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class ExceptionHandler {
	public static void toastShort(Context baseContext, Exception ex) {
		MobclickAgent.reportError(baseContext,ex);
		// When the context is already the login screen, this branch is skipped and the later
		// checks decide the toast.
		if(ex instanceof HttpClientWithAuth.MENoAuthInfoException && 
				!(baseContext instanceof LoginActivity)){
			Intent intent = new Intent(baseContext, LoginActivity.class);
			baseContext.startActivity(intent);
			((Activity)baseContext).finish();		
		}else if (ex instanceof HttpClientWithAuth.MEAuthFailedException) {
			// The password and token are cleared and saved before the redirect. The exception must
			// also be a UserFriendlyException for the message cast.
			AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			authInfo.setPASS("");
			authInfo.setTOKEN_ID("");
			AuthInfo.updateCurrentAuthInfo(authInfo);
			Toast.makeText(baseContext, ((UserFriendlyException)ex).getErrorInfo(),
					Toast.LENGTH_SHORT).show();
			if(!(baseContext instanceof LoginActivity)){
				Intent intent = new Intent(baseContext, LoginActivity.class);
				baseContext.startActivity(intent);
				((Activity)baseContext).finish();		
			}
		}else if(ex instanceof UserFriendlyException ){
			
			Toast.makeText(baseContext, ((UserFriendlyException)ex).getErrorInfo(),
					Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(baseContext, "未知异常",
					Toast.LENGTH_SHORT).show();
		}
	}
}
