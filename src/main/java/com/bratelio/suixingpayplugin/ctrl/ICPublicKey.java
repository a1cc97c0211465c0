/*
 * Downloads IC card public keys from the host over SocketCtrl and installs them in the LandiMPOS
 * reader. doInBackground sends query messages, and respond() gathers the key text from each reply,
 * repeating while the reply's status prefix is 32. The gathered text is cut into count slices of
 * length characters. For each slice, the 9F06 and 9F22 values go out in a load request, and the
 * key data in that reply is kept in publickeyList. An end message follows. setPublicKey() then
 * clears the reader's keys, adds each kept key in turn, and saves the key version only if no step
 * failed.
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

public class ICPublicKey extends BaseCtrl {
    byte[] buffer;
    int count;  //需要传输公钥的组数
    /**
     * Byte count of the last reply; a negative value makes doInBackground return false.
     */
    int len;
    int length; //公钥每组的长度
    Map<String, String> response;
    /**
     * Key TLV text from every query reply, with each reply's two-character status removed.
     * doInBackground slices it by length.
     */
    StringBuffer publicKeyBuff = new StringBuffer();
    /**
     * Key data from each load reply, in download order; setPublicKey installs these.
     */
    ArrayList<String> publickeyList = new ArrayList<String>();
    byte[] msg = null;

    public ICPublicKey(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        super(c, reader, mCallBack);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            msg = composeQuery();
            if (msg == null) {
                return false;
            }
            SocketCtrl.send(msg);
            buffer = new byte[2048];
            len = SocketCtrl.receive(buffer);
            SocketCtrl.close();
            if (mMyAsyncTask.isCancelled()) {
                return false;
            }
            LogUtil.i("len=", len);
            if (len < 0) {
                return false;
            }
            response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response0:", response);
            int res = respond(response);
            if (res == 0) {//IC卡公钥状态=00    商户不用下载公钥
                LogUtil.i("response:", "无公钥下载");
                return true;
            }
            // Each new query sends the current count through composeQuery. Any result other than 2
            // ends the loop and moves on to loading, including -1 for a reply without field 62.
            while (res == 2) {//IC卡公钥状态=02 商户终端状态需要下载
                msg = composeQuery();
                if (msg == null) {
                    return false;
                }
                SocketCtrl.send(msg);
                buffer = new byte[2048];
                len = SocketCtrl.receive(buffer);
                LogUtil.i("len1=", len);
                if (mMyAsyncTask.isCancelled()) {
                    return false;
                }
                response = MessageUtil.DeCompressParser(buffer, len);
                LogUtil.i("response1:", response);
                res = respond(response);
            }
            SocketCtrl.close();
            StringBuffer RESE_PRI_62 = new StringBuffer();
            LogUtil.i("publicKeyBuff", publicKeyBuff.toString());
            // Slice i spans characters i*length to (i+1)*length. With length 38 and count 3, the
            // slices cover 0–38, 38–76 and 76–114.
            for (int i = 0; i < count; i++) {
                String key = publicKeyBuff.substring(i * length, (i + 1) * length);
                LogUtil.i("public key", i + key);
                Map<String, Tlv> map = TlvUtils.builderTlvMap(key);
                RESE_PRI_62.delete(0, RESE_PRI_62.length());
                // Field 62 of the load request is the 9F06 value followed by the 9F22 value. The
                // builder is emptied first so each request carries only its own pair.
                RESE_PRI_62.append(map.get("9F06").toString()).append(map.get("9F22").toString());
                msg = composeLoad(RESE_PRI_62.toString());
                if (msg == null) {
                    return false;
                }
                SocketCtrl.send(msg);
                buffer = new byte[2048];
                len = SocketCtrl.receive(buffer);
                LogUtil.i("len3=", len);
                if (mMyAsyncTask.isCancelled()) {
                    return false;
                }
                response = MessageUtil.DeCompressParser(buffer, len);
                LogUtil.i("response1:", response);
                SocketCtrl.close();
                // The first two characters of the reply's field 62 are dropped; the rest is the
                // key data installed later.
                String public_key_plaint00 = response.get("RESE_PRI_62").substring(2);
                publickeyList.add(public_key_plaint00);
            }
            msg = composeLoadEnd();
            if (msg == null) {
                return false;
            }
            SocketCtrl.send(msg);
            buffer = new byte[2048];
            len = SocketCtrl.receive(buffer);
            LogUtil.i("len4=", len);
            SocketCtrl.close();
            response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response2:", response);
            // References are released before the keys are installed. Because publicKeyBuff is now
            // null, this instance cannot run the query stage again.
            publicKeyBuff = null;
            response = null;
            msg = null;
            buffer = null;
            setPublicKey();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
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

    public byte[] composeQuery() throws InterruptedException {
        Map<String, String> body = new HashMap<>();
        body.put("PRO_COD", "010000");//功能代码
        body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No")
                + "372" + mPOSData.getIcParaVer() + mPOSData.getIcPukVer());//交易类型
        // Field 62 is the decimal text of count+100, run through Utils.toHexString. It is 100 on
        // the first query and 103 once three keys are buffered.
        body.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
        String fields = "3|41|42|60|62|78|83";//需要填充的域
        return MessageUtil.composeMsg("0820", fields, "", body);
    }

    public byte[] composeLoad(String RESE_PRI_62) throws InterruptedException {
        LogUtil.i("RESE_PRI_62", RESE_PRI_62);
        Map<String, String> body = new HashMap<>();
        body.put("PRO_COD", "010000");//功能代码
        body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No")
                + "370" + mPOSData.getIcParaVer() + mPOSData.getIcPukVer());//交易类型
        body.put("RESE_PRI_62", RESE_PRI_62);
        String fields = "3|41|42|60|62|78|83";//需要填充的域
        return MessageUtil.composeMsg("0800", fields, "", body);
    }

    public byte[] composeLoadEnd() throws InterruptedException {
        Map<String, String> body = new HashMap<>();
        body.put("PRO_COD", "010000");//功能代码
        body.put("RESE_PRI_60", "00" + MyPreference.get("Batch_No")
                + "371" + mPOSData.getIcParaVer() + mPOSData.getIcPukVer());//交易类型
        body.put("RESE_PRI_62", Utils.toHexString(String.valueOf(count + 100)));
        String fields = "3|41|42|60|62|78|83";//需要填充的域
        return MessageUtil.composeMsg("0800", fields, "", body);
    }

    /**
     * Classifies a reply and collects its key data. Returns -1 if field 62 is missing and 0 if it
     * has at most two characters. Otherwise the text after the prefix is appended, and length is
     * recomputed from this reply. count becomes the buffer length divided by length, so 114
     * characters with length 38 gives 3. Prefix 31, 32 or 33 returns 1, 2 or 3; any other prefix
     * returns 0.
     */
    private int respond(Map<String, String> response) {
        String RESE_PRI_62_1 = response.get("RESE_PRI_62");
        if (RESE_PRI_62_1 == null) {
            return -1;
        }
        if (RESE_PRI_62_1.length() <= 2) {
            return 0;
        }
        publicKeyBuff.append(RESE_PRI_62_1.substring(2));
        length = getICCardKeyLength(RESE_PRI_62_1);
        count = publicKeyBuff.length() / length;
        if (RESE_PRI_62_1.indexOf("31") == 0) {
            return 1;
        } else if (RESE_PRI_62_1.indexOf("32") == 0) {
            return 2;
        } else if (RESE_PRI_62_1.indexOf("33") == 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Finds the first DF05 at an even offset, since odd hits straddle hex byte boundaries. It
     * reads the two characters after the tag: 04 gives 38 and anything else gives 46. If no such
     * tag is found, or the tag is at offset 0, it returns 0.
     */
    private static int getICCardKeyLength(String key) {
        int i = -1;
        do {
            i = key.indexOf("DF05", i + 1);
        } while (i != -1 && i % 2 != 0);
        int k = 0;
        if (i > 0) {
            k = i + 4;
            String keyLen = key.substring(k, k + 2);
            if ("04".equals(keyLen)) {
                k = 76 / 2;
            } else {
                k = 92 / 2;
            }
        }
        return k;
    }

    /**
     * A new latch is assigned before each reader call, so the listener counts down the same latch
     * that the current await is waiting on.
     */
    CountDownLatch latch;

    private void setPublicKey() {
        latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listeners set the flag, because captured locals
        // must be effectively final. Any failed clear or add sets it.
        final boolean[] failed = new boolean[1];
        reader.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
            @Override
            public void onError(int arg0, String arg1) {
                failed[0] = true;
                latch.countDown();
                LogUtil.i("IC卡公钥清空", "失败");
            }

            @Override
            public void onClearPubKeysSucc() {
                latch.countDown();
                LogUtil.i("IC卡公钥清空", "成功");
            }
        });
        try {
            // Waits for the clear callback. A failed clear is recorded, but the adds still run.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (String key : publickeyList) {
            LogUtil.i("public key", key);
            byte[] byteKey = ByteArrayUtils.toByteArray(key);
            // Keys are added strictly one at a time: each await returns only after that key's
            // success or error callback.
            latch = new CountDownLatch(1);
            reader.addPubKey(byteKey, new BasicReaderListeners.AddPubKeyListener() {
                @Override
                public void onError(int arg0, String arg1) {
                    failed[0] = true;
                    latch.countDown();
                    LogUtil.i("IC卡公钥", "失败");
                }

                @Override
                public void onAddPubKeySucc() {
                    latch.countDown();
                    LogUtil.i("IC卡公钥", "成功");
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The key version is saved only when the clear and every add succeeded.
        if (!failed[0]) {
            mPOSData.icPukVerSave();
        }
    }
}
