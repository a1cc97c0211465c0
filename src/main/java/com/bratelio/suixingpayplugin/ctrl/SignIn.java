/*
 * Runs a sign-in exchange with the payment host on a background task. It builds a 0800 message,
 * sends it through SocketCtrl and parses the reply. On response code "00" it copies merchant,
 * terminal and batch data into mPOSData, sets the card reader's clock and loads three working keys
 * into the reader. The keys load through asynchronous reader callbacks, and the background thread
 * waits on a latch until all three have reported. On success onPostExecute saves the reader serial
 * and this instance's date, which isNeedSignIn compares to decide whether sign-in must run again.
 */
package com.bratelio.suixingpayplugin.ctrl;

import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.MyPreference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SignIn extends BaseCtrl {
	byte[] msg = null;
	public static final String TAG = "SignIn";
	/**
	 * Written from the reader's key-load callbacks and read in importKey only after the latch has
	 * been released.
	 */
	boolean loadpin;
	boolean loadmac;
	boolean locdtrack;
	String sn;
	/**
	 * Captured once, in the constructor, as yyyy-MM-dd. This is the day saved after success, not
	 * the day the task finishes.
	 */
	String date;
	// 签到记录的存储键
	static final String SIGNIIN_SN = "signin_sn";
	static final String SIGNIIN_TIME = "signin_time";
	
	public SignIn(BaseActivity activity, LandiMPOS reader, String sn, CallBack mCallBack) {
		super(activity, reader, mCallBack);
		this.sn = sn;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = sDateFormat.format(new Date());
	}

	// 判断当前是否需要签到
	public static boolean isNeedSignIn(String sn) {
		// A null serial skips this comparison, so only the date decides.
		if (sn != null && !sn.equals(MyPreference.get(SIGNIIN_SN)))
			return true;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		// After clearSignInTime the stored value is "", which never equals a formatted date, so
		// sign-in is required.
		if (!date.equals(MyPreference.get(SIGNIIN_TIME))) {
			return true;
		}
		return false;
	}
	
	// 清除签到时间
	public static void clearSignInTime(){
		MyPreference.set(SIGNIIN_TIME, "");
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		boolean result;
		try {
			// 组装签到报文
			msg = compose();
			if (msg == null) {
				return false;
			}
			SocketCtrl.send(msg);
			byte[] recvBuffer = new byte[2048];
			// A negative length is treated as a timeout below.
			int len = SocketCtrl.receive(recvBuffer);
			SocketCtrl.close();
			// If the task was cancelled while waiting, the reply is discarded and the result is
			// false.
			if (mMyAsyncTask.isCancelled()) {
				return false;
			}
			LogUtil.i("len=", len);
			if (len < 0) {
				// 通信超时
				return false;
			}
			Map<String, String> response = MessageUtil.DeCompressParser(
					recvBuffer, len);
			LogUtil.i("response:", response);
			// The host's message text is stored before the code check so it is available on
			// rejection too.
			mPOSData.RSP_INF_82 = response.get("RSP_INF");
			if(!"00".equals(response.get("CPSCOD"))){
				return false;
			}
			
			// Business info and the reader clock are updated even if key loading then fails.
			saveBusinessInfo(response);
			result = importKey(response);
			
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			result = false;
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
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Every return path of doInBackground yields a Boolean, so the cast holds. The serial and
		// date are saved only on success.
		if((Boolean)result){
			MyPreference.set(SIGNIIN_SN, sn);
			MyPreference.set(SIGNIIN_TIME, date);
		}
	}

	public byte[] compose() throws InterruptedException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());

		// Layout "00" + batch + "004" + IC parameter version + IC public key version. With batch
		// "000123", versions "001" and "002", this gives "00000123004001002", which
		// saveBusinessInfo slices back at 2–8, 11–14 and 14 onward.
		String resePri60 = "00" + mPOSData.getBatch_No()
				+ "004" + mPOSData.getIcParaVer() + mPOSData.getIcPukVer();
		map.put("RESE_PRI_60", resePri60);

		// Fixed hex-text value sent unchanged in field 62.
		String RESE_PRI_62 = "53657175656E6365204E6F3136303030305358582D3332303536363135";
		map.put("RESE_PRI_62", RESE_PRI_62);

		String RESE_PRI_63 = "01";
		map.put("RESE_PRI_63", RESE_PRI_63);

		byte[] msg = null;
		// "0800" is the message type and the pipe-separated string lists the field numbers to
		// include.
		msg = MessageUtil
				.composeMsg(
						"0800",
						"11|60|62|63|78|83|104|111|113|114|116",
						"", map);
		return msg;

	}

	// 保存业务信息并更新终端时间
	private void saveBusinessInfo(Map<String, String> response) {

		mPOSData.setMERC_ABBR(response.get("MERC_ABBR"));
		mPOSData.setTRM_NO(response.get("TRM_NO"));
		mPOSData.setMERC_CD(response.get("MERC_CD"));

		String resePri60 = response.get("RESE_PRI_60");
		if (resePri60 != null) {
			// With the 17-character example "00000123004001002" these slices give batch "000123",
			// parameter version "001" and public key version "002". The three characters at 8–10
			// are skipped.
			mPOSData.setBatch_No(resePri60.substring(2, 8));
			mPOSData.setIcParaVer(resePri60.substring(11, 14));
			mPOSData.setIcPukVer(resePri60.substring(14));
			Log.d(TAG, "IcPukVer =======" + mPOSData.getIcPukVer());
		}
		// The host date carries no year, so the device's current four-digit year is prepended and
		// the time appended. The reader clock is set only when both parts are present.
		String date = response.get("CTXN_DT");
		if (date != null) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
			String year = sDateFormat.format(new Date());
			date = year + date;
			String time = response.get("CTXN_TM");
			if (time != null) {
				date += time;
				// Both callbacks are empty, so a clock-setting failure does not affect the sign-in
				// result.
				reader.setDateTime(date, new BasicReaderListeners.SetDateTimeListener() {
					
					@Override
					public void onSetDateTimeSucc() {
						
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						
					}
				});
			}
		}
	}

	/**
	 * Returns false without touching the reader when RESE_PRI_62 is absent. Otherwise the first 40
	 * hex characters are the PIN key and the rest the MAC key, while the track key comes from
	 * KeyZEKT.
	 */
	private boolean importKey(Map<String, String> response) {
		boolean result = false;
		String keys = response.get("RESE_PRI_62");
		if(keys != null){
			String track = response.get("KeyZEKT");
			
			String pin = keys.substring(0, 40);
			String mac = keys.substring(40);
			// A count of 3 matches the three loads below. Each callback counts down exactly once,
			// on success or on error.
			final CountDownLatch latch = new CountDownLatch(3);
			// All three keys are loaded under master key index 0.
			byte masterKeyIndex = 0x00;
			// Each flag is reset before its load so a true from an earlier run cannot count.
			loadpin = false;
			reader.loadPinKey(masterKeyIndex, ByteArrayUtils.hexString2ByteArray(pin), new BasicReaderListeners.LoadPinKeyListener() {
				
				//加载密钥失败回调
				public void onError(int arg0, String arg1) {
					loadpin = false;
					latch.countDown();
					LogUtil.i("PIN", "失败"+arg1);
				}
				//加载密钥成功回调
				public void onLoadPinKeySucc() {
					loadpin = true;
					latch.countDown();
					LogUtil.i("PIN", "成功");
				}
			});
			
			loadmac = false;
			reader.loadMacKey(masterKeyIndex, ByteArrayUtils.hexString2ByteArray(mac), new BasicReaderListeners.LoadMacKeyListener() {
				
				@Override
				public void onError(int arg0, String arg1) {
					loadmac = false;
					latch.countDown();
					LogUtil.i("MAC", "失败"+arg1);
				}
				
				@Override
				public void onLoadMacKeySucc() {
					loadmac = true;
					latch.countDown();
					LogUtil.i("MAC", "成功");
				}
			});
			
			locdtrack = false;
			reader.loadTrackKey(masterKeyIndex, ByteArrayUtils.hexString2ByteArray(track), new BasicReaderListeners.LoadTrackKeyListener() {
				
				@Override
				public void onLoadTrackKeySucc() {
					locdtrack = true;
					latch.countDown();
					LogUtil.i("TRACK", "成功");
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					locdtrack = false;
					latch.countDown();
					LogUtil.i("TRACK", "失败"+arg1);
				}
			});
			try {
				// An interrupt is only logged, and the flags are then read as they stand.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Success requires all three keys to have loaded.
			if(loadpin && loadmac && locdtrack){
				result = true;
			}
		}
		return result;
	}
	

}
