/* Stand-in for the Landi reader SDK: the charset of text sent to the reader (BasicReader's, GBK by default). */
package com.landicorp.mpos.reader;

public class MPosConversion {
	public static String getCharset() {
		return BasicReader.getCharset();
	}
}
