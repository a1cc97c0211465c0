/*
 * Callback with one no-argument method, called when a prompt is confirmed.
 */
package com.bratelio.shoushua.listener;

/**
 * 提示框的点击事件
 *
 */
public interface ConfirmListener
{

    public abstract void onConfirm();

}
