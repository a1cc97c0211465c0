/*
 * Callback passing an untyped result back; ITMakeSignatureActivity expects a Bitmap.
 */
package com.bratelio.shoushua.listener;

/**
 * 回执框接口
 *
 */
public interface SignatureDialogListener
{

    public abstract void refreshActivity(Object object);

}
