/*
 * Serializable pair of public Strings, a code and a name, per the field comments, with no
 * accessors or checks.
 */
package com.bratelio.merchantandroidclient.entity;

import java.io.Serializable;

public class FenDian implements Serializable {

	private static final long serialVersionUID = 1L;
	public String CODE;// 机构代码
	public String NAME;// 机构名称
}
