/*
 * Builds a 0800 sign-in message, compresses everything after its first 13 bytes, sends it over TCP
 * and decodes the reply. The host and port come from system properties. The framed message is
 * composed once when the class loads and kept in the static unmacmessage. main replaces it with
 * the compressed form before sendPosMsg writes it, so the order of steps in main matters. send
 * runs the same exchange on THREADS_NUM threads, collects the replies in a shared concurrent queue
 * and parses them without decompressing. The remaining helpers handle hex conversion, length
 * prefixing and joining arrays.
 */
package org;

import com.lemon.imitation.iso8583.Iso8583Composer;
import com.lemon.imitation.iso8583.Iso8583Parser;
import com.lemon.imitation.util.J8583Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketTest {
    final static int THREADS_NUM = 1;//开一个新线程
    /**
     * The default applies when pos.host is not set.
     */
    final static String host = System.getProperty("pos.host", "203.0.113.4");
    /**
     * Integer.getInteger returns the default 6665 both when pos.port is absent and when it is not
     * a valid integer.
     */
    final static int port = Integer.getInteger("pos.port", 6665);
    final static Logger log = LoggerFactory.getLogger(SocketTest.class);
    /**
     * Thread-safe queue filled by the worker threads in send; nothing clears it, so a second call
     * to send also reparses the replies from the first.
     */
    private final static Queue<byte[]> result = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Set from composeSignin2 when the class loads and reassigned by main with the compressed
     * frame; sendPosMsg writes whatever this field holds at call time.
     */
    static byte[] unmacmessage = composeSignin2();
    /**
     * Only read and advanced through the synchronized getIndex.
     */
    static int index = 0;

    public static byte[] composeSignin2() {
        String typeCode = "0800";
        // All field numbers go in the mandatory list and the optional list is empty, the opposite
        // split from CreateMsgSignin.
        String mustFields = "11|60|62|63|78|83|104|111|113|114|116";
        String optionalFields = "";


        HashMap<String, String> body = new HashMap<String, String>();
        body.put("TPDU", "6000010000");

        body.put("HEAD", "600011941F94");


        body.put("CSEQ_NO", "001574");

        body.put("RESE_PRI_60", "00000004003005005");
        body.put("RESE_PRI_62", "53657175656E6365204E6F3136303030305358582D3533303031333236");
        body.put("RESE_PRI_63", "01");
        body.put("TXN_RSV1", "2169.168.100.003");
        body.put("TRM_OPERAT", "01");
        body.put("DEVISE_SN", "A001502053001326");//SN序列号

        body.put("POS_HEALTH", "0000000004010001000100031117175632");
        body.put("INF_SYNC", "4000000000");
        body.put("APP_NUM", "3");//表示TMS中的程序总数量
        body.put("APP_VER", "1.94");//表示TMS中的程序版本信息


        Map<String, Object> packet = new HashMap<>();
        packet.put("mustFields",mustFields);
        packet.put("optionalFields",optionalFields);
        packet.put("typeCode",typeCode);
        byte[] unmacmessage = new Iso8583Composer().compose(mustFields, optionalFields, typeCode, body, "pos", true);

        // This prefixed result is what compress later splits at byte 13.
        return J8583Util.getLength(unmacmessage);
    }


    /**
     * Keeps the first 13 bytes unchanged and replaces the rest with the output of compressData. A
     * source shorter than 13 bytes gives a negative body length and throws
     * NegativeArraySizeException.
     */
    public static byte[] compress(byte [] source){
        byte[] header = new byte[13];
        byte[] body = new byte[source.length-13];
        System.arraycopy(source, 0, header, 0, 13);
        System.arraycopy(source, 13, body, 0, source.length-13);
        // 设置需要压缩的数据
        Compress compress = new Compress();
        byte[] body_compressed = compress.compressData(body, body.length);
        return addAll(header, body_compressed);
    }


    /**
     * Synchronized so that concurrent threads in send each get a distinct value; post-increment
     * hands out 0 first, then 1, 2 and so on.
     */
    public static synchronized int getIndex(){
        return index++;
    }

    /**
     * Opens a new socket for each call, connects with a 20000 ms timeout, writes unmacmessage and
     * does a single read of up to 2048 bytes. A reply that is longer, or that arrives split across
     * reads, is returned only in part. Connect time and the write-to-read time are logged,
     * together with their sum.
     */
    public static byte[] sendPosMsg(int index) throws Exception {

        long sum=0; //进行计算所需要的时间
        Socket socket = new Socket();
        try {
        socket.setKeepAlive(true);
        long start = System.currentTimeMillis();
        // 连接服务器
        socket.connect(new InetSocketAddress(host, port), 20000);
        if (socket.isConnected()) {
            System.out.println(host + "socket 建立成功！ ");
        }
        long end = System.currentTimeMillis();
        // 连接耗时
        sum= end-start;


        OutputStream out = socket.getOutputStream();

        start = System.currentTimeMillis();
        out.write(unmacmessage);
        out.flush();
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[2048];
        int len = in.read(buffer);
        end = System.currentTimeMillis();
        // Integer division by 1000 reports whole seconds, so a 750 ms exchange prints 0.
        System.out.println("签到处理时间： "+ (end-start)/1000);

        System.out.println("recevie " + len + " bytes");
        log.info(" [Receive] time:[{}+{}={}] ,recevie {} bytes , content={}", sum, (end-start), (end-start+sum), len, "");

        in.close();
        out.close();

        socket.close();
        // Returns only the len bytes read, or an empty array if the server closed without replying.
        return  Arrays.copyOf(buffer, Math.max(len, 0));
        } finally {
            // Runs on every path, including a failed connect, write or read; closing a socket that
            // is already closed has no effect.
            socket.close();
        }
    }

    public static void main(String[] args) throws Exception{
        System.out.println(byte2HexStr(unmacmessage,false));
        // Must come before sendPosMsg, because that method sends this static field and the reply
        // below is decoded with DeCompressParser.
        unmacmessage = compress(unmacmessage);
        System.out.println(byte2HexStr(unmacmessage,false));
            byte[] result =sendPosMsg(getIndex());
            // An empty array means read returned -1, so no reply bytes arrived.
            if (result.length>0){
                System.out.println("result.length ===="+result.length);
                try {
                    System.out.println(byte2HexStr(result,false));
                    // Any exception from decompressing or parsing lands in the catch below, which
                    // logs the raw reply as hex instead of stopping main.
                    Map<String, String> response = SocketTest.DeCompressParser(result);
                    System.out.println("response:"+response.toString());
                } catch (Exception e){
                    log.error("出错报文info:{}",byte2HexStr(result,false));
                }

            }else{
                System.out.println("no data received");
            }
    }

    public static void testParser() {
        try {
            // A fixed reply frame in hex, fed through the same decompress-then-parse path that
            // main uses for a live reply.
            String source = "009E600001000060311031143100000093F973C4E9DE3BCDFA7C5CB7DF2334E245FE1E43990E1406214E2AD72A93D903983C69EAABF1E1DF8E13DD49C6A807A8C818A8ABE5777D2F422B37B352CE8BAFC6502456BD4FBDF67E7F749396EC3CE4A2396232FF0E9D2719EB32D53DB1179739437BE28B948CA854EA9B60E7D1AB16DED1D0";
            Map<String, String> result = SocketTest.DeCompressParser(hexToByteArray(source));
            Set<String> key= result.keySet();
            Iterator<String> it = key.iterator();
            while (it.hasNext()) {
                String s = it.next();
                System.out.println(s +" ===="+result.get(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void send() throws Exception {
        System.out.println(byte2HexStr(unmacmessage,false));
        // Each thread sends once and adds its reply to the shared queue. An exception is only
        // printed, so that thread adds nothing.
        Thread[] threads = new Thread[THREADS_NUM];
        for (int i = 0; i < THREADS_NUM; i++) {
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    long starttime = System.currentTimeMillis();
                    try {
                        result.add(sendPosMsg(getIndex()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log.info("process{} , time={}ms", Thread.currentThread().getName(), System.currentTimeMillis() - starttime);
                }
            }, "测试线程" + i);
            threads[i].start();
        }

        // The timer starts only after every thread has been started, so the logged sum time leaves
        // out thread creation.
        long start = System.currentTimeMillis();
        log.info("start time={}s", start);
        System.out.println("start time={}s " + start);


        for (Thread t : threads) {
            t.join();
        }
        long endtime = System.currentTimeMillis();
        log.info("requests={} , sum time={}ms，starttime = {},endtime = {}", THREADS_NUM, (endtime - start), start, endtime);

        for (byte[] b : result) {
            try {
                // Replies here go through Parser, which skips decompression, unlike the
                // DeCompressParser path in main.
                Map<String, String> response = Parser(b);
                log.info("response:"+response.toString());
                System.out.println("response:"+response.toString());
            } catch (Exception e){
                log.error("出错报文info:{}",byte2HexStr(b,false));
            }
        }
    }


    /**
     * 获取报文的真实长度
     */
    protected static byte[] getLength(byte[] args) {

        // Prefixes the message with its own length as two big-endian bytes.
        int headLen = args.length;
        String headLenstr = Integer.toHexString(headLen);
        headLenstr = "0000" + headLenstr;
        // Keeping the last four hex digits fixes the prefix at two bytes: a 211-byte message gives
        // d3, padded to 00d3, which becomes 0x00 0xD3. Lengths above 65535 keep only their low 16
        // bits.
        headLenstr = headLenstr.substring(headLenstr.length() - 4);
        byte[] bts = new byte[headLenstr.length() / 2];
        int i = 0;
        for (int j = 0; j < bts.length; j++) {
            bts[j] = (byte) Integer.parseInt(headLenstr.substring(i, i + 2), 16);
            i = i + 2;
        }
        args = addAll(bts, args);
        return args;
    }


    /**
     * 将2个byte[] 合并在一起
     */
    public static byte[] addAll(byte[] array1, byte... array2) {
        // If one array is null, the result is a copy of the other; if both are null, clone returns
        // null.
        byte[] joinedArray;
        if (array1 == null)
            joinedArray = clone(array2);
        else if (array2 == null)
            joinedArray = clone(array1);
        else {
            joinedArray = new byte[array1.length + array2.length];
            System.arraycopy(array1, 0, joinedArray, 0, array1.length);
            System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        }
        return joinedArray;
    }

    /**
     * 浅复制
     */
    public static byte[] clone(byte[] array) {
        return array == null ? null : array.clone();
    }

    /**
     * 解析
     */
    public static Map<String, String> Parser(byte[] data) throws Exception{
        // Drops the first 13 bytes, the same width that compress leaves untouched; input shorter
        // than 13 bytes throws NegativeArraySizeException.
        byte[] d8583 = new byte[data.length-13];
        System.arraycopy(data, 13, d8583, 0, d8583.length);
        return Iso8583Parser.parse("pos",d8583,false);
    }
    /**
     * 解析
     */
    public static Map<String, String> DeCompressParser(byte[] data) throws Exception{
        byte[] d8583 = new byte[data.length-13];
        System.arraycopy(data, 13, d8583, 0, d8583.length);
        Compress compress = new Compress();
        // The 13-byte header is discarded unchecked; only the remainder is decompressed and then
        // parsed with the pos configuration.
        d8583= compress.deCompressData(d8583,d8583.length);
        return Iso8583Parser.parse("pos",d8583,false);
    }

    public static String byte2HexStr(byte[] b, boolean blank) {
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (blank) {
                sb.append(" ");
            }
        }
        // trim removes the trailing space added after the last byte when blank is true.
        return sb.toString().toUpperCase().trim();
    }


    private static byte[] composeSignin() {
        // Fixed frame kept as hex; if the conversion throws, the stack trace is printed and the
        // method returns null.
        String hex = "00D36000010000603100311F310200B020048020C08810000C21000002D000000000000000999999001001022000326226220181715854D49125200013817132313836393431373833363532383335383131303030303135360600000000000000001422000001000500163632313033302A2A2A2A2A2A3635343020313030303034363030323236313332323737353301213131303030313030353030303030303032303030301034303030303030303030322020202020312E3331202020202020001700000000000100050001004A0327093132";
        byte[] msg;
        try {
            msg = hexToByteArray(hex);
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }

    private static byte[] hexToByteArray(String hexa) throws Exception{
        if (hexa == null) {
            throw new Exception("hex string is null.");
        }
        // Each byte needs two hex digits, so an odd length cannot be converted.
        if (hexa.length() % 2 != 0) {
            throw new Exception("hex string's length must be even, actual: " + hexa.length());
        }
        byte[] b = new byte[hexa.length() / 2];
        int i = 0;
        for (int j = 0; j < b.length; j++) {
            // A pair that is not valid hex makes Integer.parseInt throw NumberFormatException,
            // which propagates to the caller.
            b[j] = (byte) Integer.parseInt(hexa.substring(i, i + 2), 16);
            i = i + 2;
        }
        return b;
    }
}
