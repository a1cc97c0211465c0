/*
 * Sends a 0200 request with processing code 310000 for the amount in mPOSData and reports the
 * host's answer. The reply's CPSCOD and RSP_INF are copied into mPOSData before the result is
 * judged, so they are set even when false is returned. errorCode separates a failed send, a
 * network exception and a reply whose code is not 00.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Query extends BaseCtrl {

    byte[] msg = null;

    public Query(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        super(c, reader, mCallBack);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            msg = compose();
            if (msg == null) {
                return false;
            }
            // A false return from send is treated as a timeout: the message text and
            // ERROR_CODE_NET_NO are set before returning.
            if (!SocketCtrl.send(msg)) {//发送失败
                mPOSData.RSP_INF_82 = "通信超时(001)";
                errorCode = ERROR_CODE_NET_NO;
                return false;
            }
            byte[] buffer = new byte[2048];
            int len = SocketCtrl.receive(buffer);
            SocketCtrl.close();
            LogUtil.i("len=", len);
            if (len < 0) {
                return false;
            }
            Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response:", response);
            mPOSData.CPSCOD_39 = response.get("CPSCOD");
            mPOSData.RSP_INF_82 = response.get("RSP_INF");
            if (!"00".equals(response.get("CPSCOD"))) {
                errorCode = ERROR_CODE_TRANSACTION_FAILURE;
                return false;
            }
            return true;
        } catch (IOException e) {
            // An IOException from send, receive or parsing gets the same timeout text but
            // ERROR_CODE_NET_EXCEPTION. Other exceptions return false without setting errorCode.
            e.printStackTrace();
            mPOSData.RSP_INF_82 = "通信超时(001)";
            errorCode = ERROR_CODE_NET_EXCEPTION;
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

    public byte[] compose() throws InterruptedException {
        Map<String, String> body = new HashMap<>();
        body.put("RESE_PRI_60", "09" + mPOSData.getBatch_No()
                + "000500");
        body.put("PRO_COD", "310000");//交易类型
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        body.put("IN_MOD", mPOSData.IN_MOD_22);
        body.put("CON_MOD", "01");
        // ORI_MES joins the batch number, the earlier sequence number and the original time. It
        // uses 0000 when no time is stored.
        body.put("ORI_MES", mPOSData.getBatch_No()//原输入批次号
                + mPOSData.getCSEQ_NO_11_OLD()//原终端交易流水
                + (mPOSData.CTXN_DT_13 != null ? mPOSData.CTXN_DT_13 : "0000"));//原交易时间
        String fields = "3|4|25|41|42|60|61|78|83|111|113|114|116|128";//需要填充的域
        return MessageUtil.composeMsg("0200", fields, "", body);
    }
}
