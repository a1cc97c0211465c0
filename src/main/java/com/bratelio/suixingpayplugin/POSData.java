/*
 * Carries one card transaction's fields between Android components as a Parcelable, and persists
 * the terminal's identity values and IC version numbers through MyPreference. The no-argument
 * constructor loads those persisted values, and the batch, terminal, merchant-code and
 * merchant-name setters write straight back. IC versions follow a staged flow: a setter holds a
 * candidate, isSameIcParaVer or isSameIcPukVer compares it with the stored value, and
 * icParaVerSave or icPukVerSave adopts and persists it. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.bratelio.suixingpayplugin;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.mpos.reader.BasicReaderListeners;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MyPreference;

import java.text.DecimalFormat;

public class POSData implements Parcelable {

    /**
     * Rebuilds an instance through the protected Parcel constructor rather than the no-argument
     * one, so nothing is reloaded from MyPreference.
     */
    public static final Parcelable.Creator<POSData> CREATOR = new Parcelable.Creator<POSData>() {

        @Override
        public POSData createFromParcel(Parcel in) {
            return new POSData(in);
        }

        @Override
        public POSData[] newArray(int size) {
            return new POSData[size];
        }
    };

    public String result;

    // 批次号
    private String Batch_No;

    // 41 终端号
    private String TRM_NO;

    // 42 商户号
    private String MERC_CD;

    // 88 商户简称
    private String MERC_ABBR;

    // ic参数版本号
    private String icParaVerTmp;
    // ic公钥版本号
    private String icPukVerTmp;
    // ic参数版本号
    private String icParaVer;
    // ic公钥版本号
    private String icPukVer;

    // 交易日志流水号
    private String CSEQ_NO_11;
    // 老系统需要的的CSEQ_NO_11
    public String _CSEQ_NO_11;
    // 38 授权码
    public String AUT_CD_38;

    // 37 系统参考号
    public String RET_RE_NO_37;

    // 14 有效期
    public String EXP_DT_14;

    // 2 卡号
    public String PAN_2;
    private String PAN_2_SHOW;

    public String filepath;
    /**
     * Parceled behind a length prefix; a null array and an empty array both arrive as null in the
     * copy.
     */
    public byte[] fileArr;

    public String TTXN_AMT_4_SHOW;
    public String TTXN_AMT_4;
    public String CTXN_DT_13;
    public String TRACK_2_35;
    public String TRACK_3_36;
    public String PIN_DATA_52;
    public String BAL_AMT_54;
    public String IC_DAT_55;
    public String IN_MOD_22;
    public String RSP_INF_82;
    public String CPSCOD_39;
    public String order;
    public String Batch_No_OLD;
    public String CSEQ_NO_11_OLD;
    public String MERC_CD_TRANSMIT;

    /**
     * The repayment fields and cardType are not parceled, so an unparceled copy has null strings
     * here, the initial values below and a null cardType.
     */
    public String repaymentName;
    public String repaymentPAN;
    public String repaymentBank;

    public String repaymentPhone;
    public String phone = "00000000000";

    public float repaymentPoundage = 30;
    public int repaymentTime = 2;
    public String payBank = "招商银行";

    public BasicReaderListeners.CardType cardType;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later string into the wrong field. icParaVer and icPukVer are not read, so they stay null in
     * the copy.
     */
    protected POSData(Parcel in) {
        result = in.readString();
        Batch_No = in.readString();
        TRM_NO = in.readString();
        MERC_CD = in.readString();
        MERC_ABBR = in.readString();
        CSEQ_NO_11 = in.readString();
        _CSEQ_NO_11 = in.readString();
        RET_RE_NO_37 = in.readString();
        AUT_CD_38 = in.readString();
        EXP_DT_14 = in.readString();
        PAN_2 = in.readString();
        PAN_2_SHOW = in.readString();
        filepath = in.readString();
        // A length of 0 stands for both null and empty and leaves fileArr null; readByteArray then
        // checks fileArr's size against the length writeByteArray stored.
        int len = in.readInt();
        if (len > 0) {
            fileArr = new byte[len];
            in.readByteArray(fileArr);
        }
        phone = in.readString();
        TTXN_AMT_4_SHOW = in.readString();
        TTXN_AMT_4 = in.readString();
        CTXN_DT_13 = in.readString();
        TRACK_2_35 = in.readString();
        TRACK_3_36 = in.readString();
        PIN_DATA_52 = in.readString();
        BAL_AMT_54 = in.readString();
        IC_DAT_55 = in.readString();
        IN_MOD_22 = in.readString();
        RSP_INF_82 = in.readString();
        CPSCOD_39 = in.readString();
        order = in.readString();
        Batch_No_OLD = in.readString();
        CSEQ_NO_11_OLD = in.readString();
        MERC_CD_TRANSMIT = in.readString();
    }

    /**
     * Only the two IC versions get fixed fallbacks when MyPreference returns null; the other four
     * fields keep whatever it returns.
     */
    public POSData() {
        Batch_No = MyPreference.get("Batch_No");
        TRM_NO = MyPreference.get("TRM_NO");
        MERC_CD = MyPreference.get("MERC_CD");
        MERC_ABBR = MyPreference.get("MERC_ABBR");
        icParaVer = MyPreference.get("icParaVer");
        if (icParaVer == null) {
            icParaVer = "004";
        }
        icPukVer = MyPreference.get("icPukVer");
        if (icPukVer == null) {
            icPukVer = "003";
        }
    }

    /**
     * Falls back to six zeros when the batch is null or empty, but only in memory; MyPreference
     * keeps its old value.
     */
    public String getBatch_No() {
        if (Batch_No == null || Batch_No.length() <= 0) {
            Batch_No = "000000";
        }
        return Batch_No;
    }

    /**
     * Writes through to MyPreference so later instances load the new value; the other identity
     * setters below do the same.
     */
    public void setBatch_No(String batch_No) {
        Batch_No = batch_No;
        MyPreference.set("Batch_No", batch_No);
    }

    public String getTRM_NO() {
        return TRM_NO;
    }

    public void setTRM_NO(String tRM_NO) {
        TRM_NO = tRM_NO;
        MyPreference.set("TRM_NO", tRM_NO);
    }

    public String getMERC_CD() {
        return MERC_CD;
    }

    public void setMERC_CD(String mERC_CD) {
        MERC_CD = mERC_CD;
        MyPreference.set("MERC_CD", mERC_CD);
    }

    public String getMERC_ABBR() {
        return MERC_ABBR;
    }

    public void setMERC_ABBR(String mERC_ABBR) {
        MERC_ABBR = mERC_ABBR;
        MyPreference.set("MERC_ABBR", mERC_ABBR);
    }

    /**
     * 设置ic参数版本号
     */
    public void setIcParaVer(String icParaVer) {
        // Stages a candidate only; storage changes when icParaVerSave runs.
        icParaVerTmp = icParaVer;
    }

    /**
     * 设置ic公钥版本号
     */
    public void setIcPukVer(String icPukVer) {
        icPukVerTmp = icPukVer;
    }

    /**
     * 获取本地ic参数版本号
     */
    public String getIcParaVer() {
        return icParaVer;
    }

    /**
     * 保存ic参数版本号到本地
     */
    public void icParaVerSave() {
        // Adopts whatever setIcParaVer staged, including null if it was never called, and persists
        // it.
        icParaVer = icParaVerTmp;
        MyPreference.set("icParaVer", icParaVer);
    }

    /**
     * 判断IC参数版本号是否相同
     */
    public boolean isSameIcParaVer() {
        // Returns false when nothing is staged, since equals(null) is false.
        return icParaVer.equals(icParaVerTmp);
    }

    /**
     * 获取本地ic公钥版本号
     */
    public String getIcPukVer() {
        return icPukVer;
    }

    /**
     * 保存ic公钥版本号到本地
     */
    public void icPukVerSave() {
        icPukVer = icPukVerTmp;
        MyPreference.set("icPukVer", icPukVer);
    }

    /**
     * 判断IC公钥版本号是否相同
     */
    public boolean isSameIcPukVer() {
        return icPukVer.equals(icPukVerTmp);
    }

    /**
     * Derives a six-digit trace from the clock and overwrites CSEQ_NO_11 on every call: the last
     * two digits of the millisecond time are dropped and the six before them kept. Example:
     * 1234567890123 gives substring(5, 11) = "678901". The value changes every 100 ms and repeats
     * every 100,000,000 ms.
     */
    public String getCSEQ_NO_11() {
        long time = System.currentTimeMillis();
        LogUtil.i("time1", "time=" + time);
        String str_time = String.valueOf(time);
        if (str_time.length() >= 8) {
            CSEQ_NO_11 = str_time.substring(str_time.length() - 8, str_time.length() - 2);
        } else {
            // Reached only for times under 10,000,000 ms; the pattern pads the number to at least
            // six digits.
            CSEQ_NO_11 = new DecimalFormat("000000").format(time);
        }
        return CSEQ_NO_11;
    }


    /**
     * The trace of the original transaction: the one a successful reply echoed (_CSEQ_NO_11), else
     * the one the last request went out with, as for a result query after a failure.
     */
    public String getCSEQ_NO_11_OLD() {
        return _CSEQ_NO_11 != null ? _CSEQ_NO_11 : CSEQ_NO_11;
    }


    public String getPAN_2_SHOW() {
        return PAN_2_SHOW;
    }

    /**
     * Keeps indices 0 to 5 and the last four characters and stars the rest: "6222021234567890"
     * becomes "622202******7890". Ten or fewer characters stay unmasked, the PAN_2 field is not
     * changed, and a null argument throws NullPointerException.
     */
    public void setPAN_2_SHOW(String PAN_2) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < PAN_2.length(); i++) {
            if (i > 5 && i < PAN_2.length() - 4) {
                sb.append("*");
            } else {
                sb.append(PAN_2.charAt(i));
            }
        }
        PAN_2_SHOW = sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is what the Parcel constructor reads back; add any new field at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(result);
        out.writeString(Batch_No);
        out.writeString(TRM_NO);
        out.writeString(MERC_CD);
        out.writeString(MERC_ABBR);
        out.writeString(CSEQ_NO_11);
        out.writeString(_CSEQ_NO_11);
        out.writeString(RET_RE_NO_37);
        out.writeString(AUT_CD_38);
        out.writeString(EXP_DT_14);
        out.writeString(PAN_2);
        out.writeString(PAN_2_SHOW);
        out.writeString(filepath);
        // Null is written as length 0 and the array body is skipped, matching the constructor's
        // len > 0 check.
        int len = fileArr != null ? fileArr.length : 0;
        out.writeInt(len);
        if (len > 0) {
            out.writeByteArray(fileArr);
        }
        out.writeString(phone);
        out.writeString(TTXN_AMT_4_SHOW);
        out.writeString(TTXN_AMT_4);
        out.writeString(CTXN_DT_13);
        out.writeString(TRACK_2_35);
        out.writeString(TRACK_3_36);
        out.writeString(PIN_DATA_52);
        out.writeString(BAL_AMT_54);
        out.writeString(IC_DAT_55);
        out.writeString(IN_MOD_22);
        out.writeString(RSP_INF_82);
        out.writeString(CPSCOD_39);
        out.writeString(order);
        out.writeString(Batch_No_OLD);
        out.writeString(CSEQ_NO_11_OLD);
        out.writeString(MERC_CD_TRANSMIT);
    }
}
