/*
 * Sends a card transaction as a 0200 message with PRO_COD 000000 and the amount from
 * mPOSData.TTXN_AMT_4, then reads one reply. compose collects card fields from the shared POSData
 * and waits on a CountDownLatch for the card reader's date and time, blocking its caller;
 * doInBackground invokes it on the AsyncTask worker thread. After send, receive and close, a
 * MAC-verified reply whose CPSCOD is 00 has RET_RE_NO, AUT_CD, PAN, EXP_DT and IC_DAT written into
 * mPOSData and yields true. Every other path yields false and leaves errorCode unset.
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

public class Creaditcard extends BaseCtrl {

    byte[] msg = null;

    public Creaditcard(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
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
                // The finally releases the socket even if send or receive throws; an IOException
                // thrown by close is caught by the outer handler and gives false.
                SocketCtrl.close();
            }
            LogUtil.i("len=", len);
            // A negative length signals that no reply was read, so parsing is skipped.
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
            // Keys absent from the reply store null, overwriting values an earlier step kept in
            // the shared POSData.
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
        // IN_MOD is a fixed 022 here rather than the value in mPOSData.IN_MOD_22.
        body.put("IN_MOD", "022");
        body.put("CON_MOD", "00");
        body.put("CCY", "156");
        // EXP_DT 卡有效期
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("SECUR_INF", "0600000000000000");
        // A track is added only when present, each = becoming D, so 12=34 is sent as 12D34.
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
        // Both listener methods count down, so the await returns whether the reader succeeds or
        // fails.
        CountDownLatch latch = new CountDownLatch(1);
        StringBuffer time = new StringBuffer();
        reader.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                latch.countDown();
            }

            @Override
            public void onGetDateTimeSucc(String time1) {
                // substring(4, 14) keeps MMddHHmmss of yyyyMMddHHmmss.
                time.append(time1.substring(4, 14));
                // The reader's string must hold at least 14 characters for substring(4, 14); the
                // append precedes countDown, so the awaiting thread sees the text.
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is only logged and compose continues, possibly with an empty time.
            e.printStackTrace();
        }
        // CTXN_DT_13 is written only when a time came back: CTXN_DT is MMdd and CTXN_TM is HHmmss.
        if (time.length() > 0) {
            LogUtil.i("time", time);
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
