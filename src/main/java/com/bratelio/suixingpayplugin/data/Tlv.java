package com.bratelio.suixingpayplugin.data;

/**
 * One TLV item taken from hex text; toString gives it back whole (tag, length, value) as hex.
 */
public class Tlv {
	public String tag;
	public String length;
	public String value;

	public Tlv(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}

	@Override
	public String toString() {
		return tag + length + value;
	}
}
