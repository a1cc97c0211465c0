/*
 * Groups compile-time constants read elsewhere: server host and port, a device serial, signature
 * height and width, a debug switch and a sequence-start setting.
 */
package com.bratelio.suixingpayplugin;

public class AppConfig {

    //服务器地址和端口
    public static final String HOST = "192.168.30.107";
    public static final int PORT = 6665;

    public static final String DEVISE_SN_104 = "A0035024";
    public static final int SIGNATURE_HIGH = 140;
    public static final int SIGNATURE_WIDTH = 350;
    public static final boolean DEBUG = false;
    /**
     *是否需要从0开始CSEQ_NO_11
     */
    public static final int CSEQ_NO_11_INITIALIZATION = 0;
}
