/*
 * Shows a web page in a WebView, with the URL and title taken from the starting intent's webUrl
 * and title extras. Links open inside the same WebView, and webUrl is updated to the last URL
 * requested. Load errors go through the handler, which replaces the page with an inline 404
 * message. The handler can also reload webUrl or load a URL passed in a message. The Back key
 * steps back through the WebView history and finishes the activity when there is none.
 */
package com.bratelio.merchantandroidclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

public class HomeSuiYiCunActivity extends Activity{
	
	/**
	 * Extra keys for callers. Their values match the literal keys read in initData.
	 */
	public static final String WEB_URI ="webUrl";
	public static final String TITLE_CONTENT ="title";
	String webUrl ;
	String title;
	private WebView sycWebView;
	private TextView title_tv;
	
	WebViewClient webViewClient = new WebViewClient() {
			
		// Loading the URL here and returning true keeps navigation inside this WebView, and it
		// records the URL in webUrl.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webUrl = url;
			sycWebView.loadUrl(url);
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
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * touch the WebView. Code 200 expects the URL in msg.obj, and code 100 reloads the current
	 * webUrl.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				sycWebView.loadUrl(webUrl);
				break;
			case 200:
				webUrl = msg.obj.toString();
				sycWebView.loadUrl(webUrl);
				break;
			case 404:
				sycWebView.loadDataWithBaseURL(null, "<H1>404  找不带指定页面</h1>", "text/html", "utf-8", null);
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come first so initActionBar and initView can find their views.
		// initData runs before initView because initView uses webUrl and title.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_sui_yi_cun);
		initActionBar();
		Log.i("tag", "title已被实例化"  );
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Expects the intent to carry extras. A missing key leaves its field null.
		Bundle bundle = this.getIntent().getExtras();
		webUrl = bundle.getString("webUrl");
		title = bundle.getString("title");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		// A null or empty title leaves the layout's own text in place.
		if(!TextUtils.isEmpty(title)){
			title_tv.setText(title);
		}
		sycWebView = (WebView) this.findViewById(R.id.home_sui_yi_cun);
		
		sycWebView.loadUrl(webUrl);

		WebSettings webSettings = sycWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);

		webSettings
				.setRenderPriority(WebSettings.RenderPriority.HIGH);

		sycWebView.setWebViewClient(webViewClient);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/* 监听手机回退键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回动作
			// Only the Back key is handled, and the method returns false for every key.
			if (sycWebView.canGoBack()) {
				sycWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
		}
		return false;
	}
	
	public void initActionBar(){
		// The layout may lack a back button, and then nothing is wired.
		if(findViewById(R.id.action_bar_back)!=null){
			findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HomeSuiYiCunActivity.this.finish();
				}
			});
		}
	 }

}
