/*
 * Builds outgoing ISO 8583 messages in the "pos" layout and parses incoming ones, including MAC
 * calculation and checking on the card reader and optional body compression. init must run first:
 * it stores a MsgCompose holding the reader and device info, which composeMsg and checkMAC use.
 * DeCompressParser strips a two-byte prefix, decompresses the body if the header says so and
 * parses the fields. It also leaves that message's MAC input in static macArr for a following
 * checkMAC, which uses it up. An INF_SYNC value is kept in MyPreference: dispose stores it from
 * responses and getINF_SYNC adds it to each request.
 */
package com.bratelio.suixingpayplugin.util;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.lemon.imitation.iso8583.CodecException;
import com.lemon.imitation.iso8583.Iso8583;
import com.lemon.imitation.iso8583.Iso8583Composer;
import com.lemon.imitation.iso8583.Iso8583Configuration;
import com.lemon.imitation.iso8583.Iso8583Exception;
import com.lemon.imitation.iso8583.Iso8583Parser;
import com.lemon.imitation.util.J8583Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.Compress;

public class MessageUtil {
	
	/**
	 * Null until init runs; composeMsg and checkMAC both go through it.
	 */
	private static MsgCompose mMessage;
	public static void init(Context context,LandiMPOS reader,MPosDeviceInfo deviceInfo){
		mMessage = new MsgCompose(context,reader,deviceInfo);
	}
	
	public static byte[] composeMsg(String typeCode, String mustFields,String optionalFields, Map<String, String> body) throws InterruptedException{
		return mMessage.composeMsg(typeCode, mustFields, optionalFields, body);
	}
	
	public static boolean checkMAC(String mac){
		return mMessage.checkMAC(mac);
	}
	
	public static Map<String, String> DeCompressParser(byte[] data,int len) throws Exception{

        // Expects a two-byte prefix followed by the message within data[0..len); a len below 2 or
        // past the array end throws IllegalArgumentException.
        if (data == null || len < 2 || len > data.length) {
            throw new IllegalArgumentException("invalid message length: " + len);
        }

        // 基本头（2）
        Log.i("DeCompressParser",Utils.byte2HexStr(data, true));
        
        // 取出8583报文
        byte[] d8583 = new byte[len - 2];

        // Drops the two prefix bytes, so d8583 holds len - 2 bytes.
        System.arraycopy(data, 2, d8583, 0, d8583.length);
        
        // 是否压缩包
        if (isCompress(d8583)){
            // 解压
            if (len < 13) {
                throw new IllegalArgumentException("invalid compressed message length: " + len);
            }
    		// In a compressed message the 11 header bytes after the prefix stay plain and only
    		// bytes from index 13 on are compressed; for example, len 50 gives 37 compressed
    		// bytes.
    		d8583 = new byte[len - 13];
            System.arraycopy(data, 13, d8583, 0, d8583.length);
            
            Compress compress = new Compress();
            d8583 = compress.deCompressData(d8583, d8583.length);
            
            // 压缩包处理
            byte[] header = new byte[11];
            System.arraycopy(data, 2, header, 0, header.length);
            // Putting the plain header back in front makes the result look like an uncompressed
            // message to the parser.
            d8583 = Utils.addAll(header, d8583);
        }
		
        // 跳过头11:
        // 去掉最后的8(mac)
        if (d8583 == null || d8583.length < 11 + 8) {
            throw new IllegalArgumentException("invalid message body length");
        }
        // macArr is everything after the 11-byte header except the last 8 bytes; for a 100-byte
        // message that is 81 bytes starting at index 11. It is static, so a later parse replaces
        // an unchecked one.
        macArr = new byte[d8583.length - 11 - 8];
        System.arraycopy(d8583,11, macArr,0, macArr.length);
        
		Map<String, String> re =  Iso8583Parser.parse("pos",d8583,true);
        
		// Saves any INF_SYNC value from the response before the map is returned.
		dispose(re);
		
		return re;//返回数据集
	}
	
	/**
	 * 判断该报文是否为压缩包
	 */
	private static boolean isCompress(byte[] message){
		Iso8583 configuration = new Iso8583Configuration().getIso8583("pos");
		InputStream is = new ByteArrayInputStream(message);
		Map<String, String> head = new HashMap<String, String>();  
		try {
			Iso8583Parser.parseHeader(configuration, is, head);
			// Compressed means the fifth character of the parsed HEAD field is "1"; a missing or
			// shorter HEAD counts as uncompressed.
			if(head.get("HEAD") != null && head.get("HEAD").length() >= 5 && "1".equals(head.get("HEAD").substring(4, 5))){
				return true;
			}
		} catch (Iso8583Exception e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CodecException e) {
			e.printStackTrace();
		}
		
		// Any header parse failure is printed and treated as uncompressed.
		return false;
	}

	public static interface MessageListener{
		void onError(int errorCode, String errorMessage);
		void onSucc(byte[] message);
	}
	

	/**  
	 *++  组装 INF_SYNC
	 */ 
	final static String INF_SYNC_111 = "INF_SYNC";
	private static String getINF_SYNC() {
		StringBuffer sb = new StringBuffer();
		// A stored value counts only when it is exactly six characters, and then the field is
		// "1000" plus it, so "123456" gives "1000123456"; otherwise the field is "2000" followed
		// by six zeros.
		if(MyPreference.get(INF_SYNC_111) != null && MyPreference.get(INF_SYNC_111).length() == 6){
			sb.append("1000").append(MyPreference.get(INF_SYNC_111));
		}else{
			sb.append("2000").append("000000");
		}
		return sb.toString();
	}

	/**  
	 *++  INF_SYNC结果处理  
	 */ 
	private static void dispose(Map<String, String> re) {
		
		String str = re.get("INF_SYNC");
		if(str != null && str.length() > 0){
			// A response starting with "1" carries a new value in characters 4 to 9, the same
			// place where getINF_SYNC puts it; one starting with "2" changes nothing.
			String one = str.substring(0, 1);
			
			if("1".equals(one)){
				if(str.length() >= 10){
					MyPreference.set(INF_SYNC_111,str.substring(4, 10));
				}
			}else if("2".equals(one)){
				
			}
		}
	}
	
	/**
	 * MAC input of the last parsed message, set by DeCompressParser and cleared by checkMAC.
	 */
	static byte[] macArr;
	/**
	 * Holds the reader and device info given to init and does the work behind composeMsg and
	 * checkMAC.
	 */
	static class MsgCompose{
		
		Context context;
		LandiMPOS reader;
		MPosDeviceInfo deviceInfo;
	
		private MsgCompose(Context context,LandiMPOS reader,MPosDeviceInfo deviceInfo){
			this.reader = reader;
			this.deviceInfo = deviceInfo;
		}
	    
		/**  
		 *++  组装报文
		 */ 
	    public byte[] composeMsg(String typeCode, String mustFields,
				String optionalFields, Map<String, String > body) throws InterruptedException {
	    	
			// A null body yields null instead of a message; otherwise the caller's map is filled
			// in place with the common fields below.
			if (body == null)
				return null;
			
			//放入公共部分
			body.put("TPDU", "6000010000");
			body.put("HEAD", "600000941F94");
			
			//交易发起方IP
			body.put("TXN_RSV1", "2192.168.1.101");
			//Android = 01
			body.put("TRM_OPERAT", "01");
			body.put("POS_HEALTH", "0000000004010001000100031117175632");
			body.put("DEVISE_SN", "A0035024" + deviceInfo.deviceSN);
			//设备唯一号
			body.put("APP_NUM", deviceInfo.hardwareSN);
			//APP版本号
			body.put("APP_VER", "3.00");
			body.put("INF_SYNC", getINF_SYNC());
			// Terminal and merchant codes come from preferences and are null if they were never
			// stored.
			body.put("TRM_NO", MyPreference.get("TRM_NO"));
			body.put("MERC_CD", MyPreference.get("MERC_CD"));
			if(MyPreference.get("TRM_NO") == null || MyPreference.get("MERC_CD") == null){

			}else{
				LogUtil.i("TRM_NO",MyPreference.get("TRM_NO"));
				LogUtil.i("MERC_CD",MyPreference.get("MERC_CD"));
			}

			Iso8583Composer composer = new Iso8583Composer();

			//计算MAC
			if(mustFields.contains("128")){
				// Any "128" inside mustFields triggers MAC calculation: the message is first
				// composed with the last argument false and that output is handed to the reader.
				byte[] macmessage = composer.compose(mustFields, optionalFields, typeCode, body, "pos",false);
				
				Log.i("MAC计算原文",Utils.byte2HexStr(macmessage, false));
				
				final StringBuffer sb = new StringBuffer();
				// The reader answers through a callback, and the latch makes this thread wait,
				// with no timeout, until onError or onCalcMacSucc has run.
				final CountDownLatch latch = new CountDownLatch(1);
				// 计算mac值
				reader.calculateMac(macmessage,new BasicReaderListeners.CalcMacListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage) {
						latch.countDown();
					}
					
					@Override
					public void onCalcMacSucc(byte[] data) {
						sb.append(Utils.byte2HexStr(data, false));
						latch.countDown();
					}
				});
				
				latch.await();

				Log.i("MAC值", sb.toString());
				
				// On a reader error sb stays empty and no MAC field is put, so the final message
				// is composed without one.
				if(sb.length() > 0){
					body.put("MAC", sb.toString());
				}
			}
			// Composed again, now with the last argument true and with the MAC included if one was
			// computed.
			byte[] unmacmessage = composer.compose(mustFields, optionalFields, typeCode, body, "pos",true);
		
			//是否压缩
			if(body.get("HEAD") != null && "1".equals(body.get("HEAD").substring(4, 5))){
				unmacmessage = compress(unmacmessage);
			}
			
			// The message, compressed or not, goes through J8583Util.getLength and that result is
			// returned.
			return J8583Util.getLength(unmacmessage);
			
		}
		
		  /**
		   * Keeps the first 11 bytes as they are and compresses the rest, the reverse of the split
		   * in DeCompressParser; source must hold at least 11 bytes or the body array size would
		   * be negative.
		   */
		  public static byte[] compress(byte[] source){
			  	//压缩之后的数据
			  	byte[] ret;
			  	
			  	byte[] header = new byte[11];
			  	byte[] body = new byte[source.length - 11];
			  	
			  	System.arraycopy(source, 0, header, 0, 11);
			  	System.arraycopy(source, 11, body, 0, source.length - 11);
			  	
		            Compress compress = new Compress();
		            
		            byte[] body_compressed = compress.compressData(body, body.length);
		            
		            ret = Utils.addAll(header, body_compressed);

			    return ret;

			    
			} 
		 
			public boolean checkMAC(String MAC) {
				
				// With no message parsed since the last check, or no MAC given, the check fails.
				if(macArr == null || MAC == null){
					return false;
				}
				
				final StringBuffer sb = new StringBuffer();
				final CountDownLatch latch = new CountDownLatch(1);
				// 计算mac值
				LogUtil.i("MAC验证数据",Utils.byte2HexStr(macArr, false));
				reader.calculateMac(macArr,new BasicReaderListeners.CalcMacListener() {

					@Override
					public void onError(int errorCode, String errorMessage) {
						latch.countDown();
					}

					@Override
					public void onCalcMacSucc(byte[] data) {
						
						String mac = Utils.byte2HexStr(data, false);
						
						Log.i("MAC值", mac);
						
						sb.append(mac);
						latch.countDown();
					}
				});
				
				// Cleared right after the request is sent, so each parsed message can be checked
				// only once.
				macArr = null;
				
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted wait counts as a failed check.
					return false;
				}
				
				// After a reader error sb is empty, so only an empty MAC string would match.
				return MAC.equals(sb.toString());
			}
	    
	}
}
