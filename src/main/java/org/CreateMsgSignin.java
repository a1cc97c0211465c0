/*
 * Builds one 0800 sign-in message from fixed field values and prints it as uppercase hex. main
 * calls composeSignin2, which fills a map keyed by field name with the values to send. It passes
 * that map, an empty mandatory list and a pipe-separated list of optional field numbers to
 * Iso8583Composer. The composed bytes then go through J8583Util.getLength, and byte2HexStr prints
 * the result.
 */
package org;

import com.lemon.imitation.iso8583.Iso8583Composer;
import com.lemon.imitation.util.J8583Util;

import java.util.HashMap;

public class CreateMsgSignin {

    public static void main(String[] arg){
        composeSignin2();
    }

    public static void composeSignin2(){
        // The loop body runs exactly once, because i only ever takes the value 0, so one message
        // is printed.
        for(int i=0;i<1;i++) {
            String typeCode = "0800";
            String mustFields = "";
            // Every field number is given as optional and the mandatory list is empty; the
            // composer receives both lists together with type code 0800.
            String optionalFields = "11|60|63|78|104|111|113|114|128";


            HashMap<String, String> body = new HashMap<String, String>();
            body.put("TPDU", "6000010000");
            body.put("HEAD","603100311431" );//报文头
            body.put("CSEQ_NO","000163");//批次流水号
            body.put("RESE_PRI_60", "00000007003005005");
            body.put("RESE_PRI_63", "01");
            body.put("TXN_RSV1", "1000046002039764936510E2716A");
            body.put("DEVISE_SN", "A001000332056615");//SN序列号
            body.put("INF_SYNC", "4000000000");
            body.put("APP_NUM", "12");//表示TMS中的程序总数量
            body.put("APP_VER", "1.81");//表示TMS中的程序版本信息


            byte[] unmacmessage = new Iso8583Composer().compose(mustFields, optionalFields, typeCode, body, "pos", true);
            unmacmessage = J8583Util.getLength(unmacmessage);
            System.out.println(byte2HexStr(unmacmessage, false));
        }
    }

    public static String byte2HexStr(byte[] b, boolean blank) {
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps a negative byte into 0..255, e.g. -5 becomes 251 and prints
            // as fb; a one-digit result such as a gets a leading zero, giving 0a.
            String stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (blank) {
                sb.append(" ");
            }
        }
        return sb.toString().toUpperCase().trim();
    }
}
