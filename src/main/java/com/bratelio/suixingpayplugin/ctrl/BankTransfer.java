/*
 * Sends a 0200 message with PRO_COD 000000 and the amount in mPOSData.TTXN_AMT_4, then reads back
 * one reply. compose gathers the card fields from the shared POSData and blocks the calling thread
 * on a CountDownLatch until the card reader reports its clock; doInBackground calls it on the
 * AsyncTask worker thread. doInBackground then sends, receives and closes the socket. A
 * MAC-verified reply whose CPSCOD is 00 has its RET_RE_NO, AUT_CD, PAN, EXP_DT and IC_DAT copied
 * into the matching mPOSData fields and returns true; any other outcome returns false.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BankTransfer extends BaseCtrl {

    byte[] msg = null;

    public BankTransfer(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        super(c, reader, mCallBack);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            msg = compose();
            if (msg == null) return false;
            byte[] buffer = new byte[2048];
            int len;
            try {
                SocketCtrl.send(msg);
                len = SocketCtrl.receive(buffer);
            } finally {
                // Closed in finally so a throwing send or receive still releases the socket; an
                // IOException from close itself is caught below and gives false.
                SocketCtrl.close();
            }
            LogUtil.i("len=", len);
            // A negative length means no reply arrived, so the reply is not parsed.
            if (len < 0) return false;
            Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response:", response);
            if (!MessageUtil.checkMAC(response.get("MAC"))) return false;
            LogUtil.i("MAC:", "MAC计算正确");
            if (!"00".equals(response.get("CPSCOD"))) {
                return false;
            }
            mPOSData.RET_RE_NO_37 = response.get("RET_RE_NO");
            mPOSData.AUT_CD_38 = response.get("AUT_CD");
            mPOSData.PAN_2 = response.get("PAN");
            mPOSData.EXP_DT_14 = response.get("EXP_DT");
            // These writes replace whatever an earlier step left in the shared POSData, and a key
            // missing from the reply stores null.
            mPOSData.IC_DAT_55 = response.get("IC_DAT");

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] compose() throws InterruptedException {
        HashMap<String, String> body = new HashMap<>();
        // CSEQ_NO 交易流水号 流水号，唯一
        body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        //RESE_PRI_60 用于扩展
        body.put("RESE_PRI_60", "22" + mPOSData.getBatch_No() + "000500");
        body.put("PRO_COD", "000000");
        //金额
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        // IN_MOD is fixed at 022 here, while Gathering takes it from mPOSData.
        body.put("IN_MOD", "022");
        body.put("CON_MOD", "00");
        body.put("CCY", "156");
        // EXP_DT 卡有效期
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("SECUR_INF", "0600000000000000");
        // Each track goes out only when present, with every = turned into D: 12=34 becomes 12D34.
        if (mPOSData.TRACK_2_35 != null)//磁道2
        {
            //TRACK_2转换"="
            body.put("TRACK_2", mPOSData.TRACK_2_35.replaceAll("=", "D"));
        }
        if (mPOSData.TRACK_3_36 != null) //磁道3
        {
            //TRACK_3转换"="
            body.put("TRACK_3", mPOSData.TRACK_3_36.replaceAll("=", "D"));
        }

        body.put("IC_DAT", mPOSData.IC_DAT_55);
        // One count is enough because either listener method releases the await below, so the wait
        // ends on success and on error alike.
        CountDownLatch latch = new CountDownLatch(1);
        StringBuffer time = new StringBuffer();
        reader.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                latch.countDown();
            }

            @Override
            public void onGetDateTimeSucc(String time1) {
                // This keeps MMddHHmmss of yyyyMMddHHmmss.
                time.append(time1.substring(4, 14));
                // substring(4, 14) needs at least 14 characters from the reader; the append comes
                // before countDown, so the thread leaving await sees it.
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is only logged; compose carries on with whatever time holds, possibly
            // nothing.
            e.printStackTrace();
        }
        // Empty time means onError ran or the wait was interrupted: CTXN_TM and CTXN_DT are left
        // out and CTXN_DT_13 keeps its earlier value.
        if (time.length() > 0) {
            LogUtil.i("time", time);
            // HHmmss goes to CTXN_TM and MMdd to CTXN_DT.
            body.put("CTXN_TM", time.substring(4));
            mPOSData.CTXN_DT_13 = time.substring(0, 4);
            body.put("CTXN_DT", mPOSData.CTXN_DT_13);
        }

        return (MessageUtil.composeMsg("0200",
                "3|4|11|14|22|23|25|35|36|41|42|49|53|55|60|62|77|78|83|111|113|114|116|128",
                "",
                body)
        );
    }

}
