/*
 * Sends a notification for the current transaction as a 0200 message with processing code 000008
 * on a background task, built with no callback. A reply counts as success only if its MAC passes
 * MessageUtil.checkMAC and its response code is "00". Nothing from the reply is stored in
 * mPOSData.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TradeInform extends BaseCtrl {
	byte[] msg = null;

	public TradeInform(BaseActivity activity, LandiMPOS reader) {
		super(activity, reader, null);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// 组装通知报文
			msg = compose();
			if (msg == null) {
				return false;
			}
			// The send result is not checked, so a failed send shows up as a negative receive
			// length or an exception.
			SocketCtrl.send(msg);
			byte[] recvBuffer = new byte[2048];
			int len = SocketCtrl.receive(recvBuffer);
			LogUtil.i("len=", len);
			if (len < 0) {
				// 通信超时
				return false;
			}
			Map<String, String> response = MessageUtil.DeCompressParser(recvBuffer, len);
			LogUtil.i("response:", response);
			// The MAC is checked first, so a reply failing it is rejected whatever its response
			// code.
			if (!MessageUtil.checkMAC(response.get("MAC"))) {
				return false;
			}
			LogUtil.i("MAC:", "MAC计算正确");
			if (!"00".equals(response.get("CPSCOD"))) {
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				SocketCtrl.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after an exception, so the result is false.
		return false;
	}

	public byte[] compose() throws InterruptedException {
		Map<String, String> map = new HashMap<String, String>();
		// "09" + batch number + "000500" fills field 60.
		map.put("RESE_PRI_60","09" + mPOSData.getBatch_No() + "000500");
		map.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());

		map.put("PRO_COD", "000008");
		map.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
		map.put("CON_MOD", "00");
		map.put("CCY", "156");
		map.put("EXP_DT", mPOSData.EXP_DT_14);
		byte[] msg = null;

		msg = MessageUtil.composeMsg("0200","3|4|11|25|41|42|60|77|78|83|111|113|114|116|128",
						"", map);
		return msg;

	}

}
