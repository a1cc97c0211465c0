/*
 * Pairs a public int, img, with a public String, text, and nothing more.
 */
package com.bratelio.merchantandroidclient.entity;

public class HomeItem {
	public int img;
	public String text;
}
