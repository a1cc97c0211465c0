/*
 * Uploads the cardholder's electronic signature for a finished transaction. compose builds a 9300
 * message from the transaction fields in mPOSData plus the signature bytes in
 * ApplicationEx.mPOSData.fileArr. doInBackground sends it, reads the reply and returns true only
 * on response code "00". It copies the response code, message and host sequence number into
 * mPOSData, and sets errorCode with a timeout message on send failure or IOException.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Signature extends BaseCtrl {
	byte[] msg = null;
	// 创建签名上送任务的时间
	public static long lastTime;

	public Signature(BaseActivity activity, LandiMPOS reader, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		lastTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		boolean result = false;
		try {
			// 组装签名上送报文
			msg = compose();
			if (msg == null) {
				return false;
			}
			// A failed send is reported as a timeout with ERROR_CODE_NET_NO. A negative receive
			// length below returns false without setting a message.
			if(!SocketCtrl.send(msg)){
				mPOSData.RSP_INF_82 = "通信超时(001)";
				errorCode = ERROR_CODE_NET_NO;
				return false;
			}
			byte[] recvBuffer = new byte[2048];
			int len = SocketCtrl.receive(recvBuffer);
			SocketCtrl.close();
			if (mMyAsyncTask.isCancelled()) {
				return false;
			}
			LogUtil.i("len=", len);
			if (len < 0) {
				// 通信超时
				return false;
			}
			Map<String, String> response = MessageUtil.DeCompressParser(recvBuffer, len);
			LogUtil.i("response:", response);
			// Both values are stored before the code check so a rejection can still be shown.
			mPOSData.CPSCOD_39 = response.get("CPSCOD");
			mPOSData.RSP_INF_82 = response.get("RSP_INF");
			if(!"00".equals(response.get("CPSCOD"))){
				return false;
			}
			// The host's sequence number replaces the stored one only on success.
			mPOSData._CSEQ_NO_11 = response.get("CSEQ_NO");
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			mPOSData.RSP_INF_82 = "通信超时(001)";
			errorCode = ERROR_CODE_NET_EXCEPTION;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				SocketCtrl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	
	public byte[] compose() throws InterruptedException {
		Map<String, String> map = new HashMap<String, String>();
		// Batch number followed by the previous sequence number identifies the original
		// transaction.
		map.put("ORI_MES", mPOSData.getBatch_No() + mPOSData.getCSEQ_NO_11_OLD());
//		交易序列号
		map.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
		map.put("RESE_PRI_60", "00");
//		账号
		map.put("PAN", mPOSData.PAN_2);
//		有效期
		String expDt = mPOSData.EXP_DT_14;
		if(expDt == null)
			expDt = "0000";
		map.put("EXP_DT", expDt);
//		交易类型
		map.put("PRO_COD", "000000");
//		交易金额
		map.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
//		服务点输入方式码
		map.put("CON_MOD", "00");
//		交易货币代码
		map.put("CCY", "156");
//		商户名称
		map.put("MERC_ABBR", mPOSData.getMERC_ABBR());
//		手机号码
		map.put("F97", mPOSData.phone);
		
		// For a 1500-byte signature, F98 carries bytes 0–998 and F99 the remaining 501, each
		// hex-encoded to 1998 and 1002 characters. At exactly 999 bytes only F98 is sent.
		if(ApplicationEx.mPOSData.fileArr.length > 999){	// 电子签名超过999字节时将签名分两段上送
			byte[] f98 = new byte[999];
			byte[] f99 = new byte[ApplicationEx.mPOSData.fileArr.length - 999];
			System.arraycopy(ApplicationEx.mPOSData.fileArr, 0, f98, 0, f98.length);
			System.arraycopy(ApplicationEx.mPOSData.fileArr, f98.length , f99, 0, f99.length);
			map.put("F98", Utils.byte2HexStr(f98, false));
			map.put("F99", Utils.byte2HexStr(f99, false));
		}else
			map.put("F98", Utils.byte2HexStr(ApplicationEx.mPOSData.fileArr,false));
		
		byte[] msg = null;

		msg = MessageUtil.composeMsg("9300", "2|3|4|11|14|25|41|42|60|61|78|83|88|97|98|99|111|113|114|116|128", "", map);
		return msg;
	}
}
