/*
 * Shows the page named by the webUrl extra in a full-screen WebView and keeps every link followed
 * inside it, remembering the latest one in autoBidUrl. A Handler reloads that URL on code 100,
 * swaps in msg.obj's URL on 200, and shows an inline error page on 404, which the client posts on
 * load errors. Back steps through the WebView history before closing.
 */
package com.bratelio.merchantandroidclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratelio.merchantandroidclient.R;

public class HomeAutoBidActivity extends Activity implements View.OnClickListener {
        String autoBidUrl;
		private WebView bidWebView;
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 去掉title
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.home_auto_bid);
			initActionBar();
			Log.i("tag","title已被实例化");
	        // Expects the caller to have put webUrl in the extras, as HomeActivity does.
	        Bundle bundle=HomeAutoBidActivity.this.getIntent().getExtras();
	        autoBidUrl=bundle.getString("webUrl");
	        bidWebView=(WebView) HomeAutoBidActivity.this.findViewById(R.id.home_auto_bid);
	        // 获取设置
			WebSettings webSettings = bidWebView.getSettings();
			bidWebView.loadUrl(autoBidUrl);
			webSettings = bidWebView.getSettings();
			// 设置支持js
			webSettings.setJavaScriptEnabled(true);
			// 缩放
			webSettings.setSupportZoom(false);
			// 缩放控制（整合缩放）
			webSettings.setBuiltInZoomControls(false);
			// 自适应 屏幕
			webSettings.setUseWideViewPort(false);
			// 优先加载
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			bidWebView.setWebViewClient(webViewClient);

		}
		
		/**
		 * Returning true after loading the URL here keeps navigation in this WebView and in
		 * autoBidUrl, so code 100 reloads the page last navigated to.
		 */
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果在打开时仍需要页重定向。则通过 view.loadUrl(url); 加载，不做内部加载
				autoBidUrl=url;
				// 重新加载资源
				bidWebView.loadUrl(url);
				
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				handler.sendMessage(handler.obtainMessage(404, null));
			}

		};

		/**
		 * Created during construction on the main thread, so it uses that thread's looper and page
		 * loads happen on the UI thread; code 200 needs a non-null obj.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					bidWebView.loadUrl(autoBidUrl);
					break;
				case 200:
					autoBidUrl=msg.obj.toString();
					bidWebView.loadUrl(autoBidUrl);
					break;
				case 404:
					bidWebView.loadData("<H1>404  找不带指定页面</h1>",
							"text/html; charset=UTF-8", null);
					break;
				}
			}

		};

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back walks the page history first and closes only when none is left; every key
			// returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果按的是back键
				if (bidWebView.canGoBack()) { // 如果webview可以返回
					bidWebView.goBack(); // 按返回键， 则网页后退历史一页
				} else {
					finish(); // 否则关闭activity
				}
			}
			return false;
		}

		@Override
		public void onClick(View v) {
			
		}
		public void initActionBar() {
			// The back arrow is optional in the layout, so the listener is set only if it exists.
			if(findViewById(R.id.action_bar_back)!=null){
				findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeAutoBidActivity.this.finish();
					}
				});
			}
		}

	}
