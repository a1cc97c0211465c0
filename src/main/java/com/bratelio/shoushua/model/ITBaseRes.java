package com.bratelio.shoushua.model;

import java.io.Serializable;

/**
 * Common part of the payment server's replies: "0000" is success.
 */
public class ITBaseRes implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String reqCode;
    
    public String getReqCode()
    {
        return reqCode;
    }
}
