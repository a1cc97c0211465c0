/*
 * Shows the main menu as a grid and sends each tapped cell either to another screen or to a reader
 * controller started in place. Cells are routed by their image resource id, not by position.
 * Helpers here also reopen the card reader saved in preferences. Once it opens, they read the
 * reader's details, initialise MessageUtil and start sign-in with the device serial number.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.ui.ITReceiveMoneyActivity;
import com.bratelio.suixingpayplugin.DataTest;
import com.bratelio.suixingpayplugin.adapter.HomeAdapter;
import com.bratelio.suixingpayplugin.ctrl.ICPara;
import com.bratelio.suixingpayplugin.ctrl.ICPublicKey;
import com.bratelio.suixingpayplugin.ctrl.Query;
import com.bratelio.suixingpayplugin.ctrl.SignIn;
import com.bratelio.suixingpayplugin.data.HomeItem;
import com.bratelio.suixingpayplugin.linkpos.ChooseBluActivity;
import com.bratelio.suixingpayplugin.linkpos.ParamSet;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.ui.creditcard.CreditcardPaymentActivity;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HomeActivity extends BaseActivity {
	/**
	 * itemClick wires grid taps to startItem through the injection done in onCreate.
	 */
	@ViewInject(id = R.id.home, itemClick = "startItem")
	GridView mGridView;
	HomeAdapter mHomeAdapter;
	List<HomeItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		FinalActivity.initInjectedView(this);
		setTitleText(R.string.app_name);
		showList();
	}

	private void showList() {
		mList = DataTest.getHomeItem();
		mHomeAdapter = new HomeAdapter(this, mList);
		mGridView.setAdapter(mHomeAdapter);
	}

	/**
	 * The drawable ids on the items from DataTest decide each cell's action. For the operator,
	 * query and account cells a controller runs with the inherited reader and c stays null, so no
	 * screen opens.
	 */
	public void startItem(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int img = mHomeAdapter.getItem(arg2).img;
		Class<?> c = null;
		switch (img){
			case R.drawable.home_gathering:
				c = GatheringActivity.class;
				break;
			case R.drawable.home_phone:
				// Adds a minus sign to the shared display amount; InputPhoneActivity reads a
				// leading "-" to title the flow as a reversal.
				mPOSData.TTXN_AMT_4_SHOW = "-"+mPOSData.TTXN_AMT_4_SHOW;
				c = ProcessingActivity.class;
				break;
			case R.drawable.home_balance:
				c = com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class;
				break;
			case R.drawable.home_creditcard:
				c = CreditcardPaymentActivity.class;
				break;
			case R.drawable.home_operator:
				new ICPara(this, reader, null).start();
				break;
			case R.drawable.home_feedfack:
				c = SignatureActivity.class;
				break;
			case R.drawable.home_qq:
				new Query(this, reader, null).start();
				break;
			case R.drawable.home_account:
				new ICPublicKey(this, reader, null).start();
				break;
			case R.drawable.home_recharge:
				c = ITReceiveMoneyActivity.class;
				break;
			default:
				break;
		}
		// Unknown images fall through the switch with c null, so the tap does nothing.
		if (c != null)
			startActivity(new Intent(this, c));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Opens the reader saved in preferences; without a saved, named device the user is sent to
	 * ChooseBluActivity for a result under SEARCHDEVICECODE instead.
	 */
	private void linkPos(final boolean isFirst)	{
		final DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
		if(deviceInfo == null || deviceInfo.getName() == null)	{
			UiUtil.showDialog(this, "提示", "请连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent(HomeActivity.this,ChooseBluActivity.class);
					startActivityForResult(mIntent,ParamSet.SEARCHDEVICECODE);
				}
			});
			return;
		}
		reader.openDevice(deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
			@Override
			public void openSucc() {
				UiUtil.showToast(HomeActivity.this, "设备连接成功");
				// Device details are only requested after the reader opened, since sign-in needs
				// the serial number they carry.
				getDeviceInfo();
			}
			@Override
			public void onError(int errCode, String errDesc) {
				// isFirst chooses the failure reply: a first attempt offers the device picker, a
				// later one only shows a toast.
				if(isFirst)	{
					UiUtil.showDialog(HomeActivity.this, "提示", "请连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent(HomeActivity.this,ChooseBluActivity.class);
							startActivityForResult(mIntent,ParamSet.SEARCHDEVICECODE);
						}
					});
				}else	{
					UiUtil.showToast(HomeActivity.this, "设备连接失败");
				}
			}
		});
	}

	/**
	 * On success the details go to MessageUtil.init before SignIn starts, so messaging is set up
	 * for that device first; on error only the reader's description is shown.
	 */
	private void getDeviceInfo() {
		reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				UiUtil.showToast(HomeActivity.this, "错误：" + errDesc);
			}
			@Override
			public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
				MessageUtil.init(HomeActivity.this, reader, deviceInfo);
				new SignIn(HomeActivity.this, reader, deviceInfo.deviceSN, null).start();
			}
		});
	}
}
