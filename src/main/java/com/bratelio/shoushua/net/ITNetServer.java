/*
 * Builds the JSON request bodies for the signature image upload and for the card payment, then
 * sends each through EncryPtionUtils.requestService with its endpoint from ConstantsUtil and the
 * caller's deskey. Both methods are static and keep no state; they return the service's response
 * string unchanged, or null when building or sending throws, since every exception is caught and
 * only printed. Callers must therefore check for null before parsing the result.
 */
package com.bratelio.shoushua.net;

import android.util.Log;

import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.ConstantsUtil;
import com.bratelio.shoushua.utils.EncryPtionUtils;

import org.json.JSONObject;

/**
 * 消费台网络连接
 *
 */
public class ITNetServer
{
    /**
     * 上传签名图片接口
     * @param bitBuffer 签名图片数据
     * @param userId 用户id
     * @param deskey
     * @return 服务端返回的数据
     */
    public static String getSignatureInfo(String bitBuffer, String userId, String deskey)
    {
        // Holds the raw response rather than a parsed path, and stays null if anything below
        // fails.
        String signaturePath = null;
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("action", "purchase_picUpload");
            obj.put("clientType", 2);
            obj.put("userId", userId);
            obj.put("picBuffer", bitBuffer);
            signaturePath = EncryPtionUtils.requestService(obj.toString(), ConstantsUtil.SIGNATURE_UPLOAD_URL, deskey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return signaturePath;
    }
    
    public static String getReceiverInfo(ITReveiveMoneyRequest request, String deskey)
    {
        String status = null;
        try
        {
            // Key names and their case go into the body exactly as written, so renaming one
            // changes what is sent.
            JSONObject obj = new JSONObject();
            obj.put("action", "purchase_receivablesToCard");
            obj.put("functionKey", "RECEIVABLES");
            obj.put("transAmt", request.getTransAmt());
            obj.put("clientType", 2);
            obj.put("userId", request.getUserId());
            obj.put("merchantOrderId", request.getOrderId());
            obj.put("merchantOrderTime", request.getOrderTime());
            obj.put("accountNumber", request.getAccountNumber());
            obj.put("signaturePath", request.getSignaturePath());
            obj.put("Pin", request.getPin());
            // Track 2 and track 3 fields always go out as empty strings; the request's encTracks
            // value is sent under its own key.
            obj.put("track2Data", "");
            obj.put("track3Data", "");
            obj.put("encTracks", request.getEncTracks());
            // terminalId is filled from the request's KSN, not from a separate terminal field.
            obj.put("terminalId", request.getKsn());
            // The boolean same-day flag becomes the string "1" when true and "0" when false.
            if (request.is_receive_money_toady())
            {
                obj.put("isGotMoneyToady", "1");
            }
            else
            {
                obj.put("isGotMoneyToady", "0");
            }
            obj.put("mobileNumber", request.getPhoneNum());
            obj.put("randomNumber", request.getRandomNumber());
            obj.put("expiryDate", request.getExpiryDate());
            
            // 只记录订单号，不记录卡号、PIN和磁道数据
            Log.i("getReceiverInfo   ", "收款客户端发送数据:  " + obj.optString("merchantOrderId"));
            
            status = EncryPtionUtils.requestService(obj.toString(), ConstantsUtil.CONSUME_URL, deskey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return status;
    }
}
