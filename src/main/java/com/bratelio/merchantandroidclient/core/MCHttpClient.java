/*
 * Synchronous HTTP client, 30-second timeout, that completes request URLs and resends failed
 * requests. Each get or post passes the URL through attachApiInfo, resets retryCount and records
 * method, final URL and params so onRequestFailed can repeat the same request. A failure yields
 * the raw body for HTTP 400, a resent response, or NetworkErrorException's JSON.
 */
package com.bratelio.merchantandroidclient.core;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class MCHttpClient extends SyncHttpClient {

	public MCHttpClient() {
		setTimeout(30000);
	}
	
	public static final String TAG = MCHttpClient.class.getSimpleName();
	
	int retryCount = 0;
	int method = 0;//0 ：尚未设置；1：为get；2：为post
	String lasUrl = "";
	RequestParams lastRequestParams = new RequestParams();
	
	public String get(String url, RequestParams params) {
		url = attachApiInfo( url);
		this.retryCount = 0;
		this.method = 1;
		this.lasUrl = url;
		this.lastRequestParams = params;
		
		return super.get(url, params);
	}
	
	public String get(String url){
		url = attachApiInfo( url);
		this.retryCount = 0;
		this.method = 1;
		this.lasUrl = url;
		this.lastRequestParams = new RequestParams();
		
		return super.get(url);
	}
	
	public String post(String url, RequestParams params){
		
		url = attachApiInfo( url);
		this.retryCount = 0;
		this.method = 2;
		this.lasUrl = url;
		this.lastRequestParams = params;
		
		return super.post(url, params);
	}
	
	public String post(String url){
		url = attachApiInfo( url);
		this.retryCount = 0;
		this.method = 2;
		this.lasUrl = url;
		this.lastRequestParams = new RequestParams();
		
		return super.post(url);
	}
	
	public String superPost(String url,RequestParams params){
		String responce =   super.post(url, params);
		return responce;
	}
	
	private String attachApiInfo(String url){
		
		//attach api_host
		if(url.indexOf("http://") == -1){
			url = AppConfig.API_HOST + url;
		}
		if(url.indexOf("?") == -1){
			url += "?v=" + AppConfig.API_VERSION;
		}else{
			url += "&v=" + AppConfig.API_VERSION;
		}

		return url;
	}
	
	@Override
	public String onRequestFailed(Throwable error, String content) {
		Log.d(TAG, "onRequestFailed msg===="+error.getMessage() + " "+ content);
		// Retries nest inside this call and each adds one to retryCount, so from 0 up to four
		// resends happen; the failure seen at count 4 resets the counter and returns the error
		// JSON.
		if(retryCount> 3){
			retryCount = 0;
			content = new NetworkErrorException().toJson();
		}else{
			if(getResponseCode() == 400){
				return content;
			}else{

				if(content == null){
					content = "未知错误";
				}
				Log.e(content, error != null && error.getMessage() != null ? error.getMessage() : "未知错误");
	
				// Resends happen only on SDK level 10 or lower, after a 200 ms pause; on newer
				// systems, or with method still 0, the code falls through to the error JSON.
				if(android.os.Build.VERSION.SDK_INT <= 10){
					Log.d("retry", "retry");
					retryCount++;
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(method == 1){
						return super.get(lasUrl, lastRequestParams);
					}else if(method == 2){
						return super.post(lasUrl, lastRequestParams);
					}
				}
			}
			content = new NetworkErrorException().toJson();
		}
		return content;	
	}
	
	public static class NetworkErrorException extends UserFriendlyException{
		public NetworkErrorException(Throwable throwable){
			super(throwable);
			this.setErrorCode(ERROR_CODE);
			this.setErrorInfo(DEFAULT_ERROR_MESSAGE);
		}
		
		public NetworkErrorException(){
			this.setErrorCode(ERROR_CODE);
			this.setErrorInfo(DEFAULT_ERROR_MESSAGE);
		}
		
		public static final String DEFAULT_ERROR_MESSAGE = "当前网络不可用，请重试";
		public static final String ERROR_CODE = "99999";
	}

}
