/*
 * Builds one request from the card and transaction data held in mPOSData, sends it, then reads,
 * parses and stores one reply back into mPOSData. doInBackground calls compose, sends the bytes,
 * receives into a 2048-byte buffer and closes the socket before it looks at the reply, so on the
 * normal path the close in the finally block runs a second time. A reply counts as success only
 * when its MAC checks out and its CPSCOD is "00". Several failure paths also set RSP_INF_82 or
 * errorCode, so the caller can tell them apart.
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

public class GatheringCancel extends BaseCtrl{
	
	
	
	byte[] msg = null;
	boolean isIC;

	public GatheringCancel(BaseActivity context, LandiMPOS reader, CallBack callBack) {
		super(context, reader, callBack);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected Object doInBackground(Void... params) {

		try {

			msg = compose();
			
			// Returns false when composeMsg gives no bytes, before anything is sent.
			if(msg == null) return false;
			
			boolean result = SocketCtrl.send(msg);
			if (!result) {
				mPOSData.RSP_INF_82 = "通信超时(001)";
				this.errorCode = ERROR_CODE_NET_NO;
				return false;
			}
			byte[] buffer = new byte[2048];
			int len = SocketCtrl.receive(buffer);
			SocketCtrl.close();
			// Cancellation is checked after the receive and close, so a cancelled task still waits
			// for the reply but never writes it into mPOSData.
			if (mMyAsyncTask.isCancelled()) {
				return false;
			}
			LogUtil.i("len=", len);

			if (len < 0) {
				// closed before the reply: a timeout, not the text of an earlier reply
				mPOSData.RSP_INF_82 = "通信超时(001)";
				return false;
			}

			/** 解包 **/
			Map<String, String> response = MessageUtil.DeCompressParser(
					buffer, len);
			LogUtil.i("response:", response);
			mPOSData.CPSCOD_39 = response.get("CPSCOD");

			// RSP_INF is stored before the MAC check, so the server's text is kept even when the
			// MAC or the response code then rejects the reply.
			mPOSData.RSP_INF_82 = response.get("RSP_INF");
			if (!MessageUtil.checkMAC(response.get("MAC")))
				return false;
			LogUtil.i("mPOSData.CPSCOD_39", mPOSData.CPSCOD_39);
			LogUtil.i("MAC:", "MAC计算正确");

			// Any code other than "00" fails with ERROR_CODE_TRANSACTION_FAILURE, and so does a
			// missing code (null). The identifying fields below are copied only on success.
			if (!"00".equals(mPOSData.CPSCOD_39)) {
				this.errorCode = ERROR_CODE_TRANSACTION_FAILURE;
				LogUtil.i("mPOSData.CPSCOD_39", false);

				return false;
			}
			
			mPOSData.RET_RE_NO_37 = response.get("RET_RE_NO");
			mPOSData.AUT_CD_38 = response.get("AUT_CD");
			mPOSData.PAN_2 = response.get("PAN");
			mPOSData.EXP_DT_14 = response.get("EXP_DT");
			mPOSData.IC_DAT_55 = response.get("IC_DAT");
			mPOSData.CTXN_DT_13 = response.get("CTXN_DT");
			mPOSData._CSEQ_NO_11 = response.get("CSEQ_NO");
			
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			mPOSData.RSP_INF_82 = "通信超时(001)";
			this.errorCode = ERROR_CODE_NET_EXCEPTION;
		} catch (Exception e) {
			// Any other exception only prints its trace and falls through to return false, with
			// errorCode left as it was.
			e.printStackTrace();
		} finally {
			try {
				SocketCtrl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public byte[] compose() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		
		
		_NoSigBodyDataMap.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		// Field 60 is the plain string join of "23", the batch number and "000500".
		_NoSigBodyDataMap.put("RESE_PRI_60", "23"+mPOSData.getBatch_No()+"000500");
		
		_NoSigBodyDataMap.put("PRO_COD", "200000");
		_NoSigBodyDataMap.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
		
		_NoSigBodyDataMap.put("CON_MOD", "00");
		_NoSigBodyDataMap.put("CCY", "156");
		_NoSigBodyDataMap.put("EXP_DT", mPOSData.EXP_DT_14);
		_NoSigBodyDataMap.put("SECUR_INF", "0600000000000000");
		_NoSigBodyDataMap.put("PIN_DATA", mPOSData.PIN_DATA_52);
		
		_NoSigBodyDataMap.put("IN_MOD", mPOSData.IN_MOD_22);
		// Track data is sent only when present, with each '=' replaced by 'D'. For example,
		// "6222=2512" becomes "6222D2512".
		if(mPOSData.TRACK_2_35 != null)
			_NoSigBodyDataMap.put("TRACK_2", mPOSData.TRACK_2_35.replaceAll("=", "D"));
		if(mPOSData.TRACK_3_36 != null)
			_NoSigBodyDataMap.put("TRACK_3", mPOSData.TRACK_3_36.replaceAll("=", "D"));
		_NoSigBodyDataMap.put("IC_DAT", mPOSData.IC_DAT_55);
		_NoSigBodyDataMap.put("RET_RE_NO", mPOSData.RET_RE_NO_37);
		_NoSigBodyDataMap.put("AUT_CD", mPOSData.AUT_CD_38);
		// The old batch number followed directly by the old sequence number, with no separator.
		_NoSigBodyDataMap.put("ORI_MES", mPOSData.Batch_No_OLD + mPOSData.CSEQ_NO_11_OLD);
		
		byte[] context = MessageUtil.composeMsg("0200",
				"3|4|11|14|22|25|35|36|37|41|42|52|53|55|60|61|78|83|111|113|114|116|128", "",
				_NoSigBodyDataMap);
		return context;
	}

}
