/*
 * Runs a balance inquiry as one background pass of BaseCtrl. compose builds a 0200 message from
 * the card data in the shared POSData. doInBackground sends it over SocketCtrl, reads one reply
 * into a 2048-byte buffer and closes the socket, then decodes the reply and checks its MAC and its
 * CPSCOD. Only a MAC-verified reply whose CPSCOD is 00 returns true, and then BAL_AMT is copied
 * into mPOSData.BAL_AMT_54 for the caller to read once the CallBack fires.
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

public class BalanceCheck extends BaseCtrl {
    byte[] msg = null;
    /**
     * Chooses IN_MOD in compose: true sends 050, false sends 020.
     */
    boolean isIC;

    public BalanceCheck(BaseActivity c, LandiMPOS reader, CallBack mCallBack, boolean isIC) {
        super(c, reader, mCallBack);
        this.isIC = isIC;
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
                SocketCtrl.close();
            }
            LogUtil.i("len=", len);
            // A negative length means no reply was read, so nothing is parsed.
            if (len < 0) return false;
            Map<String, String> response = MessageUtil.DeCompressParser(buffer, len);
            LogUtil.i("response:", response);
            if (!MessageUtil.checkMAC(response.get("MAC"))) return false;
            LogUtil.i("MAC:", "MAC计算正确");
            if (!"00".equals(response.get("CPSCOD"))) {
                return false;
            }
            mPOSData.BAL_AMT_54 = response.get("BAL_AMT");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from doInBackground. Each magnetic track is sent only when present, with every =
     * replaced by D, so 12=34 goes out as 12D34.
     */
    public byte[] compose() throws InterruptedException {
        HashMap<String, String> body = new HashMap<>();
        body.put("RESE_PRI_60", "09" + mPOSData.getBatch_No() + "000500");
        body.put("PRO_COD", "310000");
        body.put("TTXN_AMT", mPOSData.TTXN_AMT_4);
        body.put("CSEQ_NO", mPOSData.getCSEQ_NO_11());
        body.put("EXP_DT", mPOSData.EXP_DT_14);
        body.put("CON_MOD", "00");
        body.put("SECUR_INF", "0600000000000000");
        body.put("RESE_PRI_60", "01" +mPOSData.getBatch_No() + "000500");
        if(isIC)
            body.put("IN_MOD", "050");
        else
            body.put("IN_MOD", "020");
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
        return (MessageUtil.composeMsg("0200",
                "3|4|11|14|22|25|35|36|41|42|55|60|78|83|111|113|114|116|128",
                "",
                body));
    }

}
