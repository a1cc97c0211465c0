/*
 * Backs the device list with an in-memory list of DeviceInfo kept in discovery order. addDevice
 * and clear change the list and then call notifyDataSetChanged so the ListView redraws.
 * getDeviceInfo maps a tapped row position back to its device, and each row shows the device name
 * and its identifier.
 */
package com.bratelio.suixingpayplugin.linkpos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表适配器
 */
public class MyBluetoothAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Index order matches row positions; addDevice does not check for duplicates, so a device
	 * reported twice gets two rows.
	 */
	private List<DeviceInfo> deviceInfos;

	public MyBluetoothAdapter(Context c) {
		this.context = c;
		deviceInfos = new ArrayList<DeviceInfo>();
	}

	public void clear() {
		deviceInfos.clear();
		notifyDataSetChanged();
	}

	public void addDevice(DeviceInfo deviceInfo) {
		deviceInfos.add(deviceInfo);
		notifyDataSetChanged();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
	 */
	public DeviceInfo getDeviceInfo(int index) {
		return deviceInfos.get(index);
	}

	@Override
	public int getCount() {
		return deviceInfos.size();
	}

	@Override
	public Object getItem(int pisition) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Both branches rebind the name and identifier for this position, so a recycled convertView is
	 * overwritten and never shows the previous row's device.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 显示设备名称和设备标识
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with a null parent, so the layout params set on its XML root are
			// not applied.
			convertView = inflater.inflate(
					R.layout.choose_bond_blue_listview_item, null);

			TextView tvPosName = (TextView) convertView
					.findViewById(R.id.tv_qpos_name);
			tvPosName.setText(deviceInfos.get(position).getName());
			TextView tvMac = (TextView) convertView
					.findViewById(R.id.tv_bond_status);
			tvMac.setText(deviceInfos.get(position).getIdentifier());

		}else{
			TextView tvPosName = (TextView) convertView
					.findViewById(R.id.tv_qpos_name);
			tvPosName.setText(deviceInfos.get(position).getName());
			TextView tvMac = (TextView) convertView
					.findViewById(R.id.tv_bond_status);
			tvMac.setText(deviceInfos.get(position).getIdentifier());
		}

		return convertView;
	}
}
