/*
 * Response model extending ITBaseRes with only the path of an uploaded signature image, kept
 * through plain accessors.
 */
package com.bratelio.shoushua.model;

/**
 * 上傳簽名是返回的對象
 *
 */
public class ITPicSignatureRes extends ITBaseRes
{
    /**
     * 签名图片路径
     */
    private String signaturePath;
    
    public String getSignaturePath()
    {
        return signaturePath;
    }
    
    public void setSignaturePath(String signaturePath)
    {
        this.signaturePath = signaturePath;
    }
}
