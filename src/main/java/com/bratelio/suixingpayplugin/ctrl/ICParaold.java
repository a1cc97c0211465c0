/*
 * Downloads one long hex string of fixed-length entries from the server and writes each entry to
 * the card reader. The first request (composeQuery) and any following loads (composeLoad) are sent
 * while respond reports code 2. Each time, respond appends the reply's RESE_PRI_62, minus its
 * first two characters, to sb and recomputes the entry length and count. A load-end request
 * follows only when the final code is 3. setPublicKey then cuts sb into count pieces of length
 * characters and hands them to the reader one at a time; errors there are logged but do not change
 * the result.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.MyPreference;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ICParaold extends BaseCtrl {

	/**
	 * Passes a null callback to BaseCtrl.
	 */
	public ICParaold(BaseActivity context, LandiMPOS reader) {
		super(context, reader, null);

	}

	/**
	 * All reply payloads, joined in the order they arrived; setPublicKey slices this by length.
	 */
	StringBuffer sb = new StringBuffer();
	byte[] msg = null;
	byte[] buffer = new byte[2048];
	Map<String, String> response;
	/**
	 * count and length are recomputed after each reply, length only from one that gives it. count
	 * is also the offset sent in the next request.
	 */
	int count;
	int length;
	int len;
	CountDownLatch latch;
	@Override
	protected Object doInBackground(Void... params) {
		try {
			msg = composeQuery();
			if(msg == null) return false;
			SocketCtrl.send(msg);

			buffer = new byte[2048];
			len = SocketCtrl.receive(buffer);
			LogUtil.i("len=",len);
			// A negative length means nothing was read, so the task ends with false before any
			// parsing.
			if(len<0) return false;
			/**解包**/
			response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response0:", response);
			int ret = respond(response);
			// 还有后续数据时继续下载
			while (ret == 2) {
				// 加载		
				msg = composeLoad();
				if(msg == null) return false;
				SocketCtrl.send(msg);
				buffer = new byte[2048];
				len = SocketCtrl.receive(buffer);
				/**解包**/
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response1:", response);
				ret = respond(response);
			}
			// 加载结束
			if(ret == 3){
				msg = composeLoadEnd();
				if(msg == null) return false;
				SocketCtrl.send(msg);
				buffer = new byte[2048];
				len = SocketCtrl.receive(buffer);
				/**解包**/
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response2:", response);
			}
			/**配置到设备**/
			setPublicKey();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				SocketCtrl.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns null on success and false on failure. Exceptions are printed, and the socket is
		// closed on every path.
		return null;
	}

	public byte[] composeQuery() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+mPOSData.getBatch_No()+"382"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		// The offset is the decimal text of 100 plus count. With count 0, the first query carries
		// "100" before hex conversion.
		_NoSigBodyDataMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(100+count)));

		byte[] context = MessageUtil.composeMsg("0820",
				"3|41|42|60|62|78|83", "",
				_NoSigBodyDataMap);
		return context;
	}
	
	public byte[] composeLoad() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+MyPreference.get("Batch_No")+"380"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		_NoSigBodyDataMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(100+count)));

		byte[] context = MessageUtil.composeMsg("0800",
				"3|41|42|60|62|78|83|128", "",
				_NoSigBodyDataMap);
		return context;
	}

	public byte[] composeLoadEnd() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+MyPreference.get("Batch_No")+"381"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		_NoSigBodyDataMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(100+count)));

		byte[] context = MessageUtil.composeMsg("0800",
				"3|41|42|60|62|78|83|128", "",
				_NoSigBodyDataMap);
		return context;
	}

	private int respond(Map<String, String> maps) {
		String str = maps.get("RESE_PRI_62");
		if (str == null)
			return -1;
		if (str.length() <= 2)
			return 0;
		/**保存参数公钥**/
		sb.append(str.substring(2));
		// length comes from the latest reply that has a usable "DF05"; until one has, count stays 0.
		int keyLength = getICCardKeyLength(str);
		if (keyLength > 0)
			length = keyLength;
		// Integer division drops a trailing partial entry: 100 characters with length 38 give
		// count 2, and setPublicKey uses only the first 76.
		if (length > 0)
			count = sb.length() / length;
		if (str.indexOf("31") == 0)
			return 1;
		else if (str.indexOf("32") == 0)
			return 2;
		else if (str.indexOf("33") == 0)
			return 3;
		else
			return 0;
	}

	private static int getICCardKeyLength(String str) {
		int i = -1;

		// 查找位于偶数位置的 DF05 标签
		do {
			// Each search starts one past the previous hit, so a "DF05" at an odd index is skipped
			// and the search goes on.
			i = str.indexOf("DF05", i + 1);
		} while (i != -1 && i % 2 != 0);

		// A hit at index 0 counts as not found, the same as no hit at all. Both return 0, which
		// leaves length unchanged in respond.
		if (i <= 0)
			return 0;

		i += 4;
		// The two characters after the tag select the entry length: "04" gives 38 and anything
		// else gives 46. For "31DF0504…" the hit is at 2, i becomes 6, and substring(6, 8) is
		// "04".
		String s = str.substring(i, i + 2);
		if ("04".equals(s)) {
			return 38;
		} else {
			return 46;
		}

	}

	/**将公钥写入设备**/
	private void setPublicKey() {
		for (int i = 0; i < count; i++) {
			// Piece i spans characters length*i up to length*(i+1). With length 46, the second
			// piece covers characters 46 to 91.
			String substring = sb.substring(length * i, length * (i + 1));
			LogUtil.i("public key", substring);
			byte aid[] = ByteArrayUtils.toByteArray(substring);
			// A fresh latch per entry keeps the AddAid calls strictly one after another. onError
			// also counts down, so a failed entry does not block the rest.
			latch = new CountDownLatch(1);
			reader.AddAid(aid, new BasicReaderListeners.AddAidListener() {

				@Override
				public void onError(int arg0, String arg1) {
					latch.countDown();
					LogUtil.i("IC卡参数", "失败");
				}

				@Override
				public void onAddAidSucc() {
					latch.countDown();
					LogUtil.i("IC卡参数", "成功");
				}
			});
			try {
	    		latch.await();
	    	} catch (InterruptedException e1) {
	    		e1.printStackTrace();
	    	}
		}
	}

}
