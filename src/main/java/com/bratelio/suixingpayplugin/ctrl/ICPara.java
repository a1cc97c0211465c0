/*
 * Downloads a list of parameter entries from the server in three phases and writes them to the
 * card reader. The query phase (composeQuery, message 0820) repeats while respond reports code 2,
 * and splits each reply into "9F06"-led chunks collected in paraIndexList; the size of that list
 * also sets the offset sent in the next query. The load phase sends one composeLoad request per
 * collected chunk and keeps each reply's RESE_PRI_62, minus its first two characters, in paraList.
 * After a composeLoadEnd request, setPara clears the reader's list and adds every paraList entry.
 * It saves the version only when none of these reader calls reported an error.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.data.Tlv;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.ByteArrayUtils;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.MyPreference;
import com.bratelio.suixingpayplugin.util.TlvUtils;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ICPara extends BaseCtrl {

	public ICPara(BaseActivity context, LandiMPOS reader, CallBack callBack) {
		super(context, reader, callBack);
	}

	/**
	 * Only ever appended to, so a second run on the same instance would send the earlier chunks
	 * again.
	 */
	ArrayList<String> paraIndexList = new ArrayList<String>();
	ArrayList<String> paraList = new ArrayList<String>();
	byte[] msg = null;
	byte[] buffer;
	Map<String, String> response;
	int len;
	/**
	 * Reassigned before each reader call. The listeners count down whichever latch the field holds
	 * when the callback fires, so each await blocks until that call's own callback arrives.
	 */
	CountDownLatch latch;
	@Override
	protected Object doInBackground(Void... params) {
		try {
			msg = composeQuery();
			if(msg == null) return false;
			SocketCtrl.send(msg);

			buffer = new byte[2048];
			len = SocketCtrl.receive(buffer);
			SocketCtrl.close();
			if(mMyAsyncTask.isCancelled()){
				return false;
			}
			LogUtil.i("len=",len);
			if(len<0) return false;
			/**解包**/
			response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response0:", response);
			// respond returns -1 when the reply has no RESE_PRI_62 and 0 when it is two characters
			// or shorter. Otherwise it returns 1, 2 or 3 from the first two characters. Only 2
			// keeps the loop below querying.
			int ret = respond(response);
			// 还有后续参数索引时继续查询
			while (ret == 2) {
				msg = composeQuery();
				if(msg == null) return false;
				SocketCtrl.send(msg);
				buffer = new byte[2048];
				len = SocketCtrl.receive(buffer);
				LogUtil.i("len1=",len);
				/**解包**/
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response1:", response);
				ret = respond(response);
			}
			
			SocketCtrl.close();
			StringBuffer RESE_PRI_62 = new StringBuffer();
			// One load request per chunk, in the order the query replies listed them.
			for (int i = 0; i < paraIndexList.size(); i++) {
				String para = paraIndexList.get(i);
				LogUtil.i("para", i+para);
				Map<String, Tlv> tlvMap = TlvUtils.builderTlvMap(para);
				RESE_PRI_62.delete(0, RESE_PRI_62.length());
				// Sends only the 9F06 element of the chunk, as rendered by Tlv.toString. A chunk
				// without that element makes get return null, and the resulting exception is
				// caught below and ends the run with false.
				RESE_PRI_62.append(tlvMap.get("9F06").toString());
				msg = composeLoad(RESE_PRI_62.toString());
				if(msg == null) return false;
				SocketCtrl.send(msg);
				buffer = new byte[2048];
				len = SocketCtrl.receive(buffer);
				LogUtil.i("len3=",len);
				if(mMyAsyncTask.isCancelled()){
					return false;
				}
				/**解包**/
				response = MessageUtil.DeCompressParser(buffer, len);
				LogUtil.i("response1:", response);
				SocketCtrl.close();
				// substring(2) drops the two leading characters, the same prefix respond reads as
				// a status. A reply without RESE_PRI_62 throws here and ends the run with false.
				paraList.add(response.get("RESE_PRI_62").substring(2));
			}
			// 加载结束
			
			
			msg = composeLoadEnd();
			if(msg == null) return false;
			SocketCtrl.send(msg);
			buffer = new byte[2048];
			len = SocketCtrl.receive(buffer);
			LogUtil.i("len4=",len);
			SocketCtrl.close();
			if(mMyAsyncTask.isCancelled()){
				return false;
			}
			/**解包**/
			response = MessageUtil.DeCompressParser(buffer, len);
			LogUtil.i("response2:", response);
			response = null;
			msg = null;
			buffer = null;
			setPara();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				SocketCtrl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached after setPara even if some reader calls failed; that outcome only decides
		// whether the version is saved.
		return true;
	}

	public byte[] composeQuery() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+MyPreference.get("Batch_No")+"382"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		// The offset sent is the decimal text of 100 plus the number of chunks collected so far,
		// passed through Utils.toHexString. For example, 3 chunks give "103" before conversion.
		_NoSigBodyDataMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(100+paraIndexList.size())));

		byte[] context = MessageUtil.composeMsg("0820",
				"3|41|42|60|62|78|83", "",
				_NoSigBodyDataMap);
		return context;
	}
	
	public byte[] composeLoad(String RESE_PRI_62) throws InterruptedException {
		
		LogUtil.i("RESE_PRI_62", RESE_PRI_62);
		
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		// The three requests differ in message type and in the three characters after the batch
		// number: "382" for the query, "380" for a load and "381" for the load end.
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+MyPreference.get("Batch_No")+"380"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		_NoSigBodyDataMap.put("RESE_PRI_62", RESE_PRI_62);
		
		byte[] context = MessageUtil.composeMsg("0800",
				"3|41|42|60|62|78|83", "",
				_NoSigBodyDataMap);
		return context;
	}

	public byte[] composeLoadEnd() throws InterruptedException {
		Map<String, String> _NoSigBodyDataMap = new HashMap<String, String>();
		_NoSigBodyDataMap.put("PRO_COD", "010000");
		_NoSigBodyDataMap.put("RESE_PRI_60", "00"+MyPreference.get("Batch_No")+"381"+mPOSData.getIcParaVer()+mPOSData.getIcPukVer());
		// Carries the same offset the next query would, based on the final chunk count.
		_NoSigBodyDataMap.put("RESE_PRI_62", Utils.toHexString(String.valueOf(100+paraIndexList.size())));

		byte[] context = MessageUtil.composeMsg("0800",
				"3|41|42|60|62|78|83", "",
				_NoSigBodyDataMap);
		return context;
	}

	private int respond(Map<String, String> maps) {
		String str = maps.get("RESE_PRI_62");
		if (str == null)
			return -1;
		if (str.length() <= 2)
			return 0;

		// 按 9F06 标签切分参数索引
		int i = 0;
		int k = 0;
		// Each chunk runs from one "9F06" to the next, or to the end of the string. For
		// "329F06AB9F06CD": i=2 and k=8 give "9F06AB", then i=8 and k=-1 give "9F06CD" and the
		// loop stops. A string longer than two characters with no "9F06" leaves i at -1, and
		// substring(-1) throws, which doInBackground turns into false.
		while (true) {
			i = str.indexOf("9F06", k);
			k = str.indexOf("9F06", i + 4);
			if (k < 0) {
				String temp = str.substring(i);
				paraIndexList.add(temp);
				break;
			} else {
				String temp = str.substring(i, k);
				paraIndexList.add(temp);
			}
		}

		// The status is read after the split, so chunks from a reply are kept whatever its code
		// is.
		if (str.indexOf("31") == 0)
			return 1;
		else if (str.indexOf("32") == 0)
			return 2;
		else if (str.indexOf("33") == 0)
			return 3;
		else
			return 0;
	}

	private void setPara() {
		// 清空参数列表
		
		latch = new CountDownLatch(1);
		// A one-element array lets the anonymous listeners set a flag that is read after all
		// calls; any onError sets it.
		final boolean[] failed = new boolean[1];
		reader.clearAids(new BasicReaderListeners.ClearAidsListener() {
			
			@Override
			public void onError(int arg0, String arg1) {
				failed[0] = true;
				latch.countDown();
				LogUtil.i("IC卡参数清空", "失败");
			}
			
			@Override
			public void onClearAidsSucc() {
				latch.countDown();
				LogUtil.i("IC卡参数清空", "成功");
			}
		});
		
		try {
    		// Blocks this background thread until the reader's callback fires. An interrupt only
    		// prints the trace and carries on without waiting.
    		latch.await();
    	} catch (InterruptedException e1) {
    		e1.printStackTrace();
    	}
		
		for (String s : paraList) {
			LogUtil.i("paralist", s);
		}
		for (String s : paraList) {
			// The fixed suffix "9F09020409" is appended to the local copy before hex-to-byte
			// conversion, so paraList keeps its original text.
			s += ("9F09020409");
			LogUtil.i("para", s);
			byte listPara[] = ByteArrayUtils.toByteArray(s);
			latch = new CountDownLatch(1);
			reader.AddAid(listPara, new BasicReaderListeners.AddAidListener() {

				@Override
				public void onError(int arg0, String arg1) {
					failed[0] = true;
					latch.countDown();
					LogUtil.i("IC卡参数", "失败"+arg0+","+arg1);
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
		// The version is saved only when clearing and every AddAid call succeeded.
		if (!failed[0]) {
			mPOSData.icParaVerSave();
		}
	}

}
