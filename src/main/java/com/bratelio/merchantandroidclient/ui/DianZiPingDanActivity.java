/*
 * Shows, in a JavaScript-enabled WebView, the URL fetched for the LOGNO string extra. load shows a
 * LoadingDialog, registers this activity on the DianZiPingDanFetcher event bus and starts the
 * request. One of the two onEventMainThread handlers then gets the result or the error, dismisses
 * the dialog, and either loads the URL or shows a toast. onDestroy unregisters so events stop
 * reaching this activity.
 */
package com.bratelio.merchantandroidclient.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.DianZiPingDanInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.DianZiPingDanFetcher;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

public class DianZiPingDanActivity extends BaseActivity {
    public static final String TAG = DianZiPingDanActivity.class.getSimpleName();

    private DianZiPingDanFetcher dianZiPingDanFetcher;
    private LoadingDialog loadingDialog;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //必须放在super.onCreate之前
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianzipingdan);
        initActionBar();

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        load();
    }

    void load(){
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.show();

        String LOGNO = getIntent().getStringExtra("LOGNO");
        dianZiPingDanFetcher = new DianZiPingDanFetcher();
        dianZiPingDanFetcher.getEventBus().register(this);
        dianZiPingDanFetcher.get(LOGNO);
    }

    /**
     * The dialog reference is nulled after dismissal, so a later event does not dismiss it again;
     * a null result or an empty RESULTLIST leaves the WebView blank.
     */
    public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<DianZiPingDanInfo> event) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (event.result != null) {
            DianZiPingDanInfo info = event.result;
            if (!TextUtils.isEmpty(info.RESULTLIST)) {
                System.out.println("dianzipingdan is  " + info.RESULTLIST);
                webView.loadUrl(info.RESULTLIST);
            }
        }
    }

    /**
     * The error is logged through UserFriendlyException.getErrorInfo and shown with
     * ExceptionHandler.toastShort; the request is not retried.
     */
    public void onEventMainThread(DataFetcher.ErrorEvent error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        Log.d(TAG, ((UserFriendlyException)error.e).getErrorInfo());
        ExceptionHandler.toastShort(this, error.e);
    }

    @Override
    protected void onDestroy() {
        // The fetcher is created in load, so the null check covers a destroy before load ran.
        if (dianZiPingDanFetcher != null) {
            dianZiPingDanFetcher.getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
