/*
 * Lets the user pick a card reader found by a device search and stores that choice. onCreate binds
 * a MyBluetoothAdapter to the list, shows the spinner and starts LandiMPOS.startSearchDev on a new
 * thread. The reader then calls discoverOneDevice for each device it finds, which appends named
 * devices to the adapter, and calls discoverComplete when the search ends. A tap saves the chosen
 * DeviceInfo through AipSharedPreferences, returns RESULT_OK and finishes. onDestroy stops the
 * search.
 */
package com.bratelio.suixingpayplugin.linkpos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;

public class ChooseBluActivity extends BaseActivity implements
		CommunicationManagerBase.DeviceSearchListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String DEBUG_TAG = "ReaderSetActivity";

	/**
	 * Declares its own reader, which hides BaseActivity's protected field; it is set from
	 * LandiMPOS.getInstance in onCreate and used again in onDestroy to stop the search.
	 */
	private LandiMPOS reader;

	private ProgressBar progressBar;

	private ListView lvBluetooth;

	private DeviceInfo deviceInfo;

	private MyBluetoothAdapter bluetoothAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bond_blue_activity);

		bluetoothAdapter = new MyBluetoothAdapter(ChooseBluActivity.this);

		lvBluetooth = (ListView) findViewById(R.id.listview);
		lvBluetooth.setAdapter(bluetoothAdapter);
		lvBluetooth.setOnItemClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		reader = LandiMPOS.getInstance(getApplicationContext());

		// Runs the search off the UI thread; results come back through this activity's
		// DeviceSearchListener callbacks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				reader.startSearchDev(ChooseBluActivity.this, false, true,
						60000L);
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the adapter's insertion order, so position 2 is the third device
		// reported by discoverOneDevice.
		deviceInfo = bluetoothAdapter.getDeviceInfo(position);

		/**
		 * 将设备连接信息存在DeviceInfo里面,其他地方可以通过AipSharedPreferences获取设备连接信息
		 */
		AipSharedPreferences.getInstance(ChooseBluActivity.this).setDeviceInfo(
				deviceInfo);

		/**
		 * 返回结果给调用方
		 */
		setResult(RESULT_OK);
		finish();

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onDestroy() {
		// Ends the search started in onCreate while this listener is still alive, before the base
		// class tears down.
		reader.stopSearchDev();
		super.onDestroy();
	}

	@Override
	public void discoverComplete() {
		progressBar.setVisibility(View.GONE);
		Log.i("discoverComplete", "**********discoverComplete******");
		// If no device was listed, a dialog says none was found and its button closes this
		// activity; otherwise the list stays so the user can pick one.
		if (bluetoothAdapter.getCount() <= 0)
			UiUtil.showDialog(ChooseBluActivity.this, "提示", "没有搜索到可用设备",
					android.R.drawable.ic_dialog_info,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							ChooseBluActivity.this.finish();
						}
					});
	}

	@Override
	public void discoverOneDevice(DeviceInfo deviceInfo) {
		// Devices reported without a name are skipped, so they never appear in the list and cannot
		// be chosen.
		if (deviceInfo.getName() != null) {
			Log.d(DEBUG_TAG, deviceInfo.getName());
			bluetoothAdapter.addDevice(deviceInfo);
		}
	}

}
