/*
 * Holds the request code for launching the device search screen.
 */
package com.bratelio.suixingpayplugin.linkpos;

public class ParamSet {

	/**
	 * 搜索设备的请求码
	 */
	public static final int SEARCHDEVICECODE = 100;
}
