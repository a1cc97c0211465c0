/*
 * Plain holder for one bank name shown in the bank list.
 */
package com.bratelio.suixingpayplugin.data;

public class BankItem {
	public String text;
}
