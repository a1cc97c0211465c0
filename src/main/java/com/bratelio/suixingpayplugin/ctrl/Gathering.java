/*
 * Carries out a card payment in one background pass. compose builds a 0200 message from the shared
 * POSData, taking PIN_DATA_52 and IN_MOD_22 from earlier steps and the transaction time from the
 * card reader. doInBackground sends it, reads one reply and turns the outcome into a Boolean plus
 * errorCode for BaseCtrl's CallBack. Unlike the sibling controllers it writes RSP_INF_82 on
 * network failures and copies CPSCOD and RSP_INF from every decoded reply into mPOSData. On a
 * MAC-verified CPSCOD of 00 it also stores the reply's CSEQ_NO.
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

public class Gathering extends BaseCtrl {

    byte[] msg = null;

    public Gathering(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        super(c, reader, mCallBack);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
        boolean result = false;
        try {
            msg = compose();
            if (msg == null) {
                result = false;
            } else {
                // When send reports false the task stops with ERROR_CODE_NET_NO; the return still
                // runs the finally block, so the socket is closed.
                if (!SocketCtrl.send(msg)) {
                    mPOSData.RSP_INF_82 = "通信超时(001)";
                    errorCode = ERROR_CODE_NET_NO;
                    return false;
                }
                byte[] buffer = new byte[2048];
                int len = SocketCtrl.receive(buffer);
                // The finally block below also closes the socket on the paths that skip this line,
                // such as a failed send or an exception.
                SocketCtrl.close();
                // If the task was cancelled while waiting for the reply, the reply is dropped and
                // false returned, leaving errorCode and RSP_INF_82 as they were.
                if (mMyAsyncTask.isCancelled()) {
                    result = false;
                } else {
                    LogUtil.i("len=", len);
                    if (len < 0) {
                        // A connection closed before the reply is a timeout too; an earlier
                        // reply's text (the sign-in's) must not stand for this one.
                        mPOSData.RSP_INF_82 = "通信超时(001)";
                        result = false;
                    } else {
                        Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
                        LogUtil.i("response:", response);
                        // Stored before the MAC check, so even an unverified or refused reply
                        // leaves its code and text in mPOSData.
                        mPOSData.CPSCOD_39 = response.get("CPSCOD");
                        mPOSData.RSP_INF_82 = response.get("RSP_INF");
                        if (!MessageUtil.checkMAC(response.get("MAC"))) {
                            result = false;
                        } else {
                            LogUtil.i("MAC:", "MAC计算正确");
                            // A verified reply with any CPSCOD other than 00 is reported as
                            // ERROR_CODE_TRANSACTION_FAILURE.
                            if (!"00".equals(response.get("CPSCOD"))) {
                                errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                                result = false;
                            } else {
                                mPOSData.RET_RE_NO_37 = response.get("RET_RE_NO");
                                mPOSData.AUT_CD_38 = response.get("AUT_CD");
                                mPOSData.PAN_2 = response.get("PAN");
                                mPOSData.EXP_DT_14 = response.get("EXP_DT");
                                // Of these controllers, only this one takes CSEQ_NO back from the
                                // reply, replacing _CSEQ_NO_11 in the shared POSData.
                                mPOSData._CSEQ_NO_11 = response.get("CSEQ_NO");
                                mPOSData.IC_DAT_55 = response.get("IC_DAT");
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            mPOSData.RSP_INF_82 = "通信超时(001)";
            // Other exceptions leave errorCode unchanged.
            errorCode = ERROR_CODE_NET_EXCEPTION;
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // close can throw IOException, so it has its own catch; a failure here is logged and
            // does not change result.
            try {
                SocketCtrl.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] compose() throws InterruptedException {
        HashMap<String, String> body = new HashMap<>();
        body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        // With a batch number of 000001 this gives 22000001000500.
        body.put("RESE_PRI_60", "22" + mPOSData.getBatch_No() + "000500");
        body.put("PRO_COD", "000000");
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        body.put("CON_MOD", "00");
        body.put("CCY", "156");
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("SECUR_INF", "0600000000000000");
        // PIN_DATA and IN_MOD come from values set earlier in mPOSData, not from fixed codes as in
        // BankTransfer.
        body.put("PIN_DATA", mPOSData.PIN_DATA_52);
        body.put("IN_MOD", mPOSData.IN_MOD_22);

        // TRACK_2转换"="
        if (mPOSData.TRACK_2_35 != null) {
            // The track is used as stored, without hex decoding.
            body.put("TRACK_2", mPOSData.TRACK_2_35.replaceAll("=", "D"));
        }
        // TRACK_3转换"="
        if (mPOSData.TRACK_3_36 != null) {
            body.put("TRACK_3", mPOSData.TRACK_3_36.replaceAll("=", "D"));
        }
        body.put("IC_DAT", mPOSData.IC_DAT_55);

        // A single count suffices because both listener methods count down, so the await below
        // ends on success or error.
        CountDownLatch latch = new CountDownLatch(1);
        StringBuffer time = new StringBuffer();
        reader.getDateTime(new BasicReaderListeners.GetDateTimeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                latch.countDown();
            }

            @Override
            public void onGetDateTimeSucc(String time1) {
                // substring(4, 14) needs at least 14 characters; the append happens before
                // countDown, so the thread leaving await sees it.
                time.append(time1.substring(4, 14));
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is only logged, and the message is still built with whatever time
            // holds.
            e.printStackTrace();
        }

        // Empty time means the reader reported an error or the wait was interrupted; CTXN_TM and
        // CTXN_DT are then omitted and CTXN_DT_13 keeps its earlier value.
        if (time.length() > 0) {
            LogUtil.i("time", time);
            // From the kept MMddHHmmss, CTXN_TM gets HHmmss and CTXN_DT gets MMdd.
            body.put("CTXN_TM", time.substring(4));
            mPOSData.CTXN_DT_13 = time.substring(0, 4);
            body.put("CTXN_DT", mPOSData.CTXN_DT_13);
        }

        return (MessageUtil.composeMsg("0200",
                "3|4|11|12|13|14|22|23|25|35|36|41|42|49|52|53|55|60|78|83|111|113|114|116|128",
                "",
                body)
        );
    }

}
