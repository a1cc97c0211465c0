/*
 * Stores the chosen reader's name, identifier and channel as three strings through MyPreference,
 * and builds a DeviceInfo back from them. getInstance makes a new object each time, but the class
 * holds no state of its own, so every instance reads the same stored values.
 */
package com.bratelio.suixingpayplugin.preferences;

import android.content.Context;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.suixingpayplugin.util.MyPreference;

/**
 * The reader chosen last, kept in the plugin's preferences.
 */
public class AipSharedPreferences {
	private static final String DEVICE_NAME = "device_name";
	private static final String DEVICE_IDENTIFIER = "device_identifier";
	private static final String DEVICE_CHANNEL = "device_channel";

	public static AipSharedPreferences getInstance(Context context) {
		return new AipSharedPreferences();
	}

	/**
	 * Null when no reader has been chosen.
	 */
	public DeviceInfo getDeviceInfo() {
		String channel = MyPreference.get(DEVICE_CHANNEL);
		// Only the channel key is checked as the sign that a reader was stored.
		if (channel == null) {
			return null;
		}
		// valueOf throws IllegalArgumentException if the stored text is not the name of a
		// DevChannel constant.
		return new DeviceInfo(MyPreference.get(DEVICE_NAME), MyPreference.get(DEVICE_IDENTIFIER),
				DeviceInfo.DevChannel.valueOf(channel));
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		MyPreference.set(DEVICE_NAME, deviceInfo.getName());
		MyPreference.set(DEVICE_IDENTIFIER, deviceInfo.getIdentifier());
		// The channel is stored by its enum name(), which is the form valueOf reads back in
		// getDeviceInfo.
		MyPreference.set(DEVICE_CHANNEL, deviceInfo.getDevChannel().name());
	}
}
