/*
 * Exchanges ISO 8583 messages with a POS host over TCP. getLength prefixes a message with its
 * two-byte length, getParseBytes sends the bytes and returns the reply without its 13-byte header,
 * and parse turns that reply into a field map through Iso8583Parser. Request context such as
 * terminal number, batch and sequence numbers, request body and response map sits in public static
 * fields that every caller shares.
 */
package com.lemon.imitation.util;

import com.lemon.imitation.iso8583.Iso8583Parser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class J8583Util {
	public static Logger log  = LoggerFactory.getLogger(J8583Util.class);
	// 发送报文时间
	public static String ctxn_dt;
	// 终端密钥
	public static final String db_trm_tek = "TERMINAL_KEY_PLACEHOLDER";
	// 获取终端号
	public static String trm_no;
	// 平台批次号
	public static String batchNo;
	// 终端类型
	public static String typeCode ;
	// 终端序列号
	public static String trm_sn ="A001000332065441";
	public static String cseqNo;
	public static String oldCseqNo;
	public static String newCseqNo;
	public static String ttxnAmt;
	public static int costTime;
	public static final String track_2="30338013605D1510D000050100000A26E7B0D";
	public static String merc_cd;
	public static String head = "6000010000603100311F31";
	// app版本号
	public static String app_ver="1.31";
	/**
	 * tpdu takes the first 10 characters of head and header the next 12, so head must be at least
	 * 22 characters long.
	 */
	public static String tpdu=head.substring(0, 10).toString();
	public static String header=head.substring(10, 22).toString();
	//保留域
	public static String field62;
	// 终端key
	public static String posKey = DES.DEC_Tripedes(db_trm_tek, "00000000000000000000000000000000");
	//要加密的原文
	public static byte[] unmacmessage;
	//mac结果
	public static final String mac="3939393939393939";
	//服务端返回的data
	public static Map<String, Object> response;
	//请求的body
	public static Map<String, String> body;
	public static String aut_cd;
	public static String mustFields;
	public static String optionalFields;
	public static String preCode;

	// 在报文前加上两字节的长度
	public static byte[] getLength(byte[] args) {
		// The length becomes four hex digits split into two bytes: 300 gives 12c, padded to 012c,
		// giving 0x01 0x2C. Lengths above 65535 keep only the last four hex digits, so 65536
		// becomes 0x00 0x00.
		int headLen = args.length;
		String headLenstr = Integer.toHexString(headLen);
		headLenstr = "0000" + headLenstr;
		headLenstr = headLenstr.substring(headLenstr.length() - 4);

		byte[] bts = new byte[headLenstr.length() / 2];
		for (int i = 0, j = 0; j < bts.length; j++, i += 2) {
			bts[j] = (byte) Integer.parseInt(headLenstr.substring(i, i + 2), 16);
		}

		byte[] temp = ArrayUtils.addAll(bts, args);
		return temp;
	}
	
	/**
	 * Connects to the pos.host and pos.port system properties, or built-in defaults, and writes
	 * msg unchanged.
	 */
	public static byte[] getParseBytes(byte[] msg) throws Exception{
		 //第一个参数 服务器的IP地址
	    Socket socket =  new Socket(System.getProperty("pos.host", "10.10.200.91"), Integer.getInteger("pos.port", 6665));
	    try {
	   InputStream input = socket.getInputStream();//读取流数据
		   OutputStream out = socket.getOutputStream();
	     	out.write(msg);
	        out.flush();
		   
	     byte[] bs = new byte[512];
	     	int len = 0;
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   
		   // Reads in 512-byte chunks until the server closes its side, so the call blocks until
		   // then.
		   while((len = input.read(bs)) > -1){
		       byte[] temp = Arrays.copyOf(bs, len);
			   	bos.write(temp);
			   	int length=bos.toByteArray().length;
			    	   	
		   }
		   socket.close();
		   // 去掉前13字节的报文头
		   byte[] body=bos.toByteArray();
		   	// A reply shorter than 13 bytes gives a negative array size and throws.
		   	byte[] d8583=new byte[body.length-13];
		   	System.arraycopy(body, 13, d8583, 0, d8583.length);
		   	return d8583;
	    } finally {
		   // Closing in finally also releases the socket when writing or reading throws.
		   socket.close();
	    }
	}
	/**
	 * Returns null after logging when Iso8583Parser throws, so callers must check for null.
	 */
	public static Map<String,String> parse(byte[] bufUnCompress)throws Exception{
		Map<String,String> response=null;
		try {
			
			response = Iso8583Parser.parse("pos", bufUnCompress,false);
						
		} catch (Exception e) {
			log.error("Failed to parse ISO8583 response", e);
		}
		return response;
				
	}
	 /**
	  * Each of the six characters is a digit from Math.random() times 10 truncated to 0 through 9,
	  * so results run from 000000 to 999999 with leading zeros kept.
	  */
	 public static String CreateRand()
	   {
	      String charList = "1234567890";
	      char[] rdns = new char[6];

	      for (int i = 0; i < 6; i++)
	      {
	         int rand = (int)(Math.random() * 10.0D);
	         rdns[i] = charList.charAt(rand);
	      }

	      return String.valueOf(rdns);
	   }
}
