/*
 * Carries a settlement-detail result as eight private strings: two uppercase return fields plus
 * request, result and reason fields, with plain accessors and no logic.
 */
package com.bratelio.merchantandroidclient.entity;

/**
 *结算详情结果
 */
public class TradingInfoResultReson {
    /**
     * EntityParser.createGson sets no naming policy, so if that Gson fills this class, the JSON
     * keys must match these names letter for letter, including case.
     */
    private   String RETURNCODE;
    private   String RETURNCON;

    private   String reqId;
    private   String result;
    private   String resCod;
    private   String resMsg;
    private   String resonCode;
    private   String resonDesc;

    public String getRETURNCODE() {
        return RETURNCODE;
    }

    /**
     * The parameter has the field's exact name, so this. is needed for the value to reach the
     * field.
     */
    public void setRETURNCODE(String RETURNCODE) {
        this.RETURNCODE = RETURNCODE;
    }

    public String getRETURNCON() {
        return RETURNCON;
    }

    public void setRETURNCON(String RETURNCON) {
        this.RETURNCON = RETURNCON;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResCod() {
        return resCod;
    }

    public void setResCod(String resCod) {
        this.resCod = resCod;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public String getResonCode() {
        return resonCode;
    }

    public void setResonCode(String resonCode) {
        this.resonCode = resonCode;
    }

    public String getResonDesc() {
        return resonDesc;
    }

    public void setResonDesc(String resonDesc) {
        this.resonDesc = resonDesc;
    }
}
