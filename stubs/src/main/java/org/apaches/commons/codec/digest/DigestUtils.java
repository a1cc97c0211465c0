/* Stand-in for the misspelt repackage of commons-codec (not served by any registry): hands on to commons-codec. */
package org.apaches.commons.codec.digest;

public class DigestUtils {

	/** Lower-case hex of the SHA-1 of the UTF-8 bytes of data. */
	public static String shaHex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.sha1Hex(data);
	}
}
