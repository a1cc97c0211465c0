/* Stand-in for the Landi reader SDK: the text of each result code the reader classes report. */
package com.landicorp.mpos.reader.model;

public class MPosResultCode {
	public static String getDescription(int code) {
		switch (code) {
		case 1:
			return "参数错误";
		case 3:
			return "通讯超时";
		case 16:
			return "设备断开连接";
		case 17:
			return "打开设备失败";
		case 18:
			return "数据发送失败";
		case 19:
			return "返回数据格式错误";
		case 20:
			return "交易被拒绝";
		case 4095:
			return "通讯错误";
		default:
			return "设备返回错误(" + Integer.toHexString(code).toUpperCase() + ")";
		}
	}
}
