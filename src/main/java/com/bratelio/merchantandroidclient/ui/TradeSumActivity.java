/*
 * Loads and shows a merchant's trade totals for a date range passed in the Intent. The totals
 * cover consumption, revocation, pre-authorisation completion, its revocation, and returns.
 * onCreate builds the screen and calls load(), which opens a loading dialog and asks a
 * TradeSumFetcher for the totals. The result comes back as an event on the fetcher's event bus.
 * One of the two onEventMainThread handlers closes the dialog and either fills the ten text views
 * or shows the error. onDestroy unregisters from that bus.
 */
package com.bratelio.merchantandroidclient.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.TradeSumInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.TradeSumFetcher;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 交易汇总信息
 */

public class TradeSumActivity extends BaseActivity {
    /**
     * Created in load() and set to null by whichever result handler runs first, so the dialog is
     * dismissed at most once.
     */
    LoadingDialog loadingDialog;
    /**
     * Intent extra keys for the start and end day; load() adds a time-of-day suffix to each value
     * before sending it.
     */
    public static final String KEY_STARTDATE = "STARTDATE";
    public static final String KEY_ENDDATE = "ENDDATE";

    TradeSumFetcher tradeSumFetcher;
    private JsonObject extra;

    @ViewInject(id = R.id.trade_sum_xiaofei)
    LinearLayout mTradeSumXiaofei;
    @ViewInject(id = R.id.trade_sum_xiaofei_jinge)
    TextView mTradeSumXiaofeiJinge;
    @ViewInject(id = R.id.trade_sum_xiaofei_bishu)
    TextView mTradeSumXiaofeiBishu;

    @ViewInject(id = R.id.trade_sum_chexiao)
    LinearLayout mTradeSumChexiao;
    @ViewInject(id = R.id.trade_sum_chexiao_jinge)
    TextView mTradeSumChexiaoJinge;
    @ViewInject(id = R.id.trade_sum_chexiao_bishu)
    TextView mTradeSumChexiaoBishu;

    @ViewInject(id = R.id.trade_sum_yushouquanwancheng)
    LinearLayout mTradeSumYushouquanwancheng;
    @ViewInject(id = R.id.trade_sum_yushouquanwancheng_jinge)
    TextView mTradeSumYushouquanwanchengJinge;
    @ViewInject(id = R.id.trade_sum_yushouquanwancheng_bishu)
    TextView mTradeSumYushouquanwanchengBishu;

    @ViewInject(id = R.id.trade_sum_ysqwccx)
    LinearLayout mTradeSumYsqwccx;
    @ViewInject(id = R.id.trade_sum_ysqwccx_jinge)
    TextView mTradeSumYsqwccxJinge;
    @ViewInject(id = R.id.trade_sum_ysqwccx_bishu)
    TextView mTradeSumYsqwccxBishu;

    @ViewInject(id = R.id.trade_sum_tuihuo)
    LinearLayout mTradeSumTuihuo;
    @ViewInject(id = R.id.trade_sum_tuihuo_jinge)
    TextView mTradeSumTuihuoJinge;
    @ViewInject(id = R.id.trade_sum_tuihuo_bishu)
    TextView mTradeSumTuihuoBishu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android only accepts window
        // features before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_sum);
        initActionBar();
        // Runs after setContentView, so the @ViewInject fields can be found in the inflated
        // layout.
        FinalActivity.initInjectedView(this);
        load();
    }

    void load() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Appending "000000" to the start day and "235959" to the end day makes the range cover
        // each whole day, from its first second to its last.
        String STARTDATE = getIntent().getStringExtra(KEY_STARTDATE) + "000000";
        String ENDDATE = getIntent().getStringExtra(KEY_ENDDATE) + "235959";

        String extra_json = getIntent().getStringExtra("extra");
        String MERC_ID = getIntent().getStringExtra("MERC_ID");
        JsonParser jsonParser = new JsonParser();
        // If parsing fails for any reason, including a value that is not a JSON object, the error
        // is reported to analytics and an empty JsonObject is used, so the request is still sent.
        try {
            extra = jsonParser.parse(extra_json).getAsJsonObject();
        } catch (Exception e) {
            MobclickAgent.reportError(this, e);
            extra = new JsonObject();
        }

        tradeSumFetcher = new TradeSumFetcher();
        // Registering before get() ensures the activity is already listening when the completion
        // or error event is posted.
        tradeSumFetcher.getEventBus().register(this);
        tradeSumFetcher.get(STARTDATE, ENDDATE, MERC_ID, extra);
    }

    /**
     * Called through the fetcher's event bus on the main thread. It closes the loading dialog and,
     * when a result is present, writes each amount in standard money format and each count as a
     * whole number. A null result leaves the screen unchanged.
     */
    public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<TradeSumInfo> event) {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog =null;
        }
        if (event.result!=null){
            TradeSumInfo detailBean = event.result;

            mTradeSumXiaofeiJinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getCONSUMEAMT())+"");
            // The count is cast to int, which drops any fractional part: 3.0 is shown as "3".
            mTradeSumXiaofeiBishu.setText(((int) detailBean.getCONSUMECOUNT())+"");

            mTradeSumChexiaoJinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getREVOCATIONAMT())+"");
            mTradeSumChexiaoBishu.setText(((int) detailBean.getREVOCATIONCOUNT())+"");

            mTradeSumYushouquanwanchengJinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getPREAUTHCOMAMT())+"");
            mTradeSumYushouquanwanchengBishu.setText(((int) detailBean.getPREAUTHCOMCOUNT())+"");

            mTradeSumYsqwccxJinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getREPREAUTHCOMAMT())+"");
            mTradeSumYsqwccxBishu.setText(((int) detailBean.getREPREAUTHCOMCOUNT())+"");

            mTradeSumTuihuoJinge.setText(TextUtil.toStandardMoneyFormat(detailBean.getRETURNGOODAMT())+"");
            mTradeSumTuihuoBishu.setText(((int) detailBean.getRETURNGOODCOUNT())+"");
        }
    }

    /**
     * Closes the loading dialog if it is still open and shows the fetch error in a short toast.
     */
    public void onEventMainThread(DataFetcher.ErrorEvent event) {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog =null;
        }
        ExceptionHandler.toastShort(this, event.e);
    }

    @Override
    protected void onDestroy() {
        // The null check matters because the fetcher only exists once load() has run.
        // Unregistering stops the bus from keeping this activity and calling it after it is
        // destroyed.
        if (tradeSumFetcher != null) {
            tradeSumFetcher.getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
