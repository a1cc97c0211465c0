/*
 * Shows the merchant home screen as a grid of tiles and routes each tap by the tile's drawable id.
 * Some tiles open fixed screens, four open a web view on a URL that getWebViewURL builds and
 * signs, six show a not-yet-available dialog, and the rest open CommonActivity with the id as KEY.
 * getWebViewURL leaves its result in the webUrl field, which startItem reads right after the call.
 * Each resume binds the merchant id as push alias in the background when a current AuthInfo
 * exists, and returns to login once the session is stale.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.adapter.HomeAdapter;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.HomeItem;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.DataTest;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.encryption.MD5;
import com.bratelio.shoushua.ui.ITReceiveMoneyActivity;
import com.bratelio.suixingpayplugin.PluginMainActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.Date;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HomeActivity extends BaseActivity {
	/**
	 * The afinal injector binds this grid and calls startItem by its name on item clicks, so
	 * renaming that method stops clicks without a compile error.
	 */
	@ViewInject(id = R.id.home, itemClick = "startItem")
	GridView mGridView;
	List<HomeItem> mList;
	HomeAdapter mHomeAdapter;

	String webUrl;
	// 随易存的网址
	String suiYiCunUrl;

	/**
	 * Rewritten on every getWebViewURL call, except url and finalurl, which keep their previous
	 * values when the id matches no case.
	 */
	String service;
	String url;
	String vbill_sn;
	String timestamp;
	String sign;
	String finalurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实例化FeedbackAgent
		FeedbackAgent agent = new FeedbackAgent(this);
		// (可选)同步会话，获取开发者的最新回复
		agent.sync();
		
		setContentView(R.layout.home);
		// Needs the layout set first; showList below relies on mGridView being bound here.
		FinalActivity.initInjectedView(this);
		showList();
	}

	/**
	 * Tiles come from DataTest; startItem reads each item's img back through this adapter.
	 */
	private void showList() {
		mList = DataTest.getHomeItem();
		mHomeAdapter = new HomeAdapter(this, mList);
		mGridView.setAdapter(mHomeAdapter);
	}
	
	/**
	 * Joins service, timestamp, url and vbill_sn as a query string, appends a fixed suffix with no
	 * separator, and takes its lowercase MD5 as sign. It then builds webUrl as the base path plus
	 * the same query plus &sign. E.g. the sui-yi-cun tile at timestamp T hashes
	 * service=loan&timestamp=T&url=syc&vbill_sn=<merchant id> followed by the suffix.
	 */
	public void getWebViewURL(int img) {
		service = "loan";
		timestamp = String.valueOf(System.currentTimeMillis());
		switch (img) {
		// 随易保
		case R.drawable.home_sui_yi_bao:
			finalurl = "http://www.bank.example/weixincus/vbill/app?";
				url = "syb";
			break;
		// 随易存
		case R.drawable.home_sui_yi_cun:
			finalurl = "http://www.bank.example/weixincus/vbill/app?";
				url = "syc";

			break;
		// 周转贷
		case R.drawable.home_zhou_zhuan_dai:
			finalurl = "http://www.bank.example/weixincus/vbill/app?";
				url = "zzd";
			break;
		case R.drawable.home_auto_bid:
			// 自动竞标
			finalurl = "http://www.bank.example/vbill?";
			url = "autoInvestMobile";
		default:
			break;
		}
		// Needs a current AuthInfo; the merchant id goes into both the hashed text and the URL.
		vbill_sn = AuthInfo.getCurrentAuthInfo().getMERC_ID();
		// 加密sign
		MD5 md5 = new MD5();
		String md5str = "service=" + service + "&timestamp=" + timestamp
				+ "&url=" + url + "&vbill_sn=" + vbill_sn + "SIGN_SECRET_PLACEHOLDER";
		sign = md5.getMD5ofStr(md5str).toLowerCase();
		Log.i("加密之后", sign);
		webUrl = finalurl + "service=" + service + "&timestamp=" + timestamp
				+ "&url=" + url + "&vbill_sn=" + vbill_sn + "&sign=" + sign;

	}
	/**
	 * Two passes over the tile's drawable id. Tiles with their own screen return from the first
	 * switch; other ids reach the second, where six ids get the dialog. Any id left opens
	 * CommonActivity, forwarding this activity's isfirstlogin flag (false when absent).
	 */
	public void startItem(AdapterView<?> parent, View view, int position,
			long id) {
		int img = mHomeAdapter.getItem(position).img;
		Intent intent;
		Bundle bundle;
		switch (img) {
		
		case R.drawable.home_light_to:
			startActivity(new Intent(this, HomeLightToAccount.class));
			return;
		case R.drawable.home_msg:
			startActivity(new Intent(this, MessageListActivity.class));
			return;
        //收款
		case R.drawable.home_recharge:
			startActivity(new Intent(this, ITReceiveMoneyActivity.class));
			return;
		case R.drawable.home_change_password:
			startActivity(new Intent(this, ModifyPswActivity.class));
			return;
		case R.drawable.home_feedfack:
			FeedbackAgent agent = new FeedbackAgent(this); 
			agent.startFeedbackActivity();
			return;
		// 随易保
		case R.drawable.home_sui_yi_bao:
			// Must run first, since it sets the webUrl read below.
			getWebViewURL(img);
			intent = new Intent(this, HomeSuiYiCunActivity.class);
			bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			String title_syb=this.getResources().getString(R.string.sui_yi_bao);
			bundle.putString("title",title_syb);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		// 随易存
		case R.drawable.home_sui_yi_cun:
			getWebViewURL(img);
			intent = new Intent(this, HomeSuiYiCunActivity.class);
			bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			String title_syc=this.getResources().getString(R.string.sui_yi_cun);
			bundle.putString("title",title_syc);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		// 周转贷
		case R.drawable.home_zhou_zhuan_dai:
			getWebViewURL(img);
			intent = new Intent(this, HomeSuiYiCunActivity.class);
			bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			String title_zzd=this.getResources().getString(R.string.zhou_zhuan_dai);
			bundle.putString("title",title_zzd);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		// 自动竞标
		case R.drawable.home_auto_bid:
			getWebViewURL(img);
			intent = new Intent(this, HomeAutoBidActivity.class);
			bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		default:
			if (false) {
				intent = new Intent(this, PluginMainActivity.class);
				String type = null;
				intent.putExtra("KEY", type);
				LogUtil.i("AuthInfo.getCurrentAuthInfo().getMERC_ID()",
						AuthInfo.getCurrentAuthInfo().getMERC_ID());

				intent.putExtra("MERC_CD", AuthInfo.getCurrentAuthInfo()
						.getMERC_ID());
				startActivity(intent);
				return;
			}
		}
		switch (img) {
		case R.drawable.home_balance:
		case R.drawable.home_transfer_accounts:
		case R.drawable.home_phone:
		case R.drawable.home_qq:
		case R.drawable.home_creditcard:
		case R.drawable.home_gathering:
			show(this, "提示", "尚未开通，敬请期待", android.R.drawable.ic_dialog_info, null);
			return;
		}
		intent = new Intent(this, CommonActivity.class);
		intent.putExtra("KEY", img);
		intent.putExtra("isfirstlogin", getIntent().getBooleanExtra("isfirstlogin", false));
		startActivity(intent);
	}

	/**
	 * Not cancelable, so only the ensure button closes it; with a null listener that button just
	 * dismisses.
	 */
	private void show(Context context, String strTitle, String strText,
			int icon, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setCancelable(false);
		tDialog.setPositiveButton(R.string.ensure, listener);
		tDialog.show();
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	/**
	 * Alias binding runs as DataFetcher's background work. Its callback only logs the merchant id
	 * and device udid, and any exception is reported to analytics instead of propagating.
	 */
	@Override
	protected void onResume() {
		// 设置tag/alias别名.
		new DataFetcher<Void>() {
			@Override
			protected Void doInBackground(Integer... params) {
				try {
					if (AuthInfo.getCurrentAuthInfo() != null) {
						JPushInterface.setAlias(HomeActivity.this,
								AuthInfo.getCurrentAuthInfo().getMERC_ID(),
								new TagAliasCallback() {

									@Override
									public void gotResult(int errorCode,
											String alias, Set<String> tags) {
										Log.d("bindalias", AuthInfo
												.getCurrentAuthInfo()
												.getMERC_ID()
												+ ":"
												+ JPushInterface
														.getUdid(HomeActivity.this));
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(HomeActivity.this, e);
				}
				return null;
			}
		}.execute();
		super.onResume();
		// Forces a new login when more than 36 hours (1000*60*60*36 = 129,600,000 ms) have passed
		// since the stored launch time, or when the token is empty. The saved password is blanked,
		// LoginActivity opens and this screen finishes. E.g. a launch 37 hours ago gives
		// 133,200,000 ms, so login is required.
		if ((new Date().getTime() - Database.getLaunchTime().getTime()) > 1000l * 60 * 60 * 36
				|| AuthInfo.getCurrentAuthInfo().getTOKEN_ID().length() <= 0) {
			AuthInfo currentAuthInfo = AuthInfo.getCurrentAuthInfo();
			currentAuthInfo.setPASS("");
			AuthInfo.updateCurrentAuthInfo(currentAuthInfo);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("HOME onDestroy");
	}
}
