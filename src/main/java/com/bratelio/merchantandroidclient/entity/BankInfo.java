/*
 * Carries one boolean flag, false until set, read through isOnItemClick and written through
 * setOnItemClick.
 */
package com.bratelio.merchantandroidclient.entity;

public class BankInfo {

	private boolean isOnItemClick;

	public boolean isOnItemClick() {
		return isOnItemClick;
	}

	public void setOnItemClick(boolean isOnItemClick) {
		this.isOnItemClick = isOnItemClick;
	}
	
}
