/*
 * Asks the host for the fee on a repayment to mPOSData.repaymentPAN and stores the fee in
 * mPOSData.repaymentPoundage. A progress dialog is shown before the background step and closed
 * after it. doInBackground composes a 9200 message, sends it, then checks the reply's MAC and its
 * CPSCOD before it parses PRI_USE. Every failure path returns false.
 */
package com.bratelio.suixingpayplugin.ctrl;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.suixingpayplugin.net.SocketCtrl;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IntoCardQuery extends BaseCtrl {
    byte[] msg = null;

    public IntoCardQuery(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        super(c, reader, mCallBack);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        c.showProgress(null, "正在查询");
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        super.onPostExecute(aVoid);
        c.closeProgress();
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            msg = compose();
            if (msg == null) {
                return false;
            }
            byte[] buffer = new byte[2048];
            int len;
            // The inner finally closes the socket even when send or receive throws. The exception
            // still reaches the outer catches.
            try {
                SocketCtrl.send(msg);
                len = SocketCtrl.receive(buffer);
            } finally {
                SocketCtrl.close();
            }
            LogUtil.i("len=", len);
            if (len < 0) {
                return false;
            }
            Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response:", response);
            // The MAC is checked before CPSCOD, so a reply with a bad MAC fails even when its code
            // is 00.
            if (!MessageUtil.checkMAC(response.get("MAC"))) {
                return false;
            }
            LogUtil.i("MAC:", "MAC计算正确");
            if (!"00".equals(response.get("CPSCOD"))) {
                return false;
            }
            // If PRI_USE is missing or not numeric, parseFloat throws and the outer catch turns
            // that into false.
            mPOSData.repaymentPoundage = Float.parseFloat(response.get("PRI_USE"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] compose() throws InterruptedException {
        Map<String, String> body = new HashMap<>();
        body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        body.put("RESE_PRI_60", "78" + mPOSData.getBatch_No()
                + "000500");
        body.put("PRO_COD", "010000");
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("IN_MOD", "000");
        body.put("CON_MOD", "00");
        body.put("CCY", "156");
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("SECUR_INF", "0600000000000000");
        // the card to pay into, for the host to price the fee
        body.put("RESE_PRI_62", Utils.toHexString(mPOSData.repaymentPAN));
        String fields = "3|4|11|14|22|25|35|36|41|42|53|60|62|78|83|111|113|114|116|128";//需要填充的域
        return MessageUtil.composeMsg("9200", fields, "", body);
    }
}
