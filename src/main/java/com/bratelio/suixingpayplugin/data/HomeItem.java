/*
 * Plain holder pairing an int image value with a label string.
 */
package com.bratelio.suixingpayplugin.data;

public class HomeItem {

	public int img;

	public String text;
}
