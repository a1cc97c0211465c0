package com.lemon.imitation.util;

import com.lemon.imitation.iso8583.AsciiCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, no padding) on hex text.
 */
public class DES {

    /**
     * Decrypts dataHex under keyHex (16 bytes, K1K2K1, or 24 bytes) and gives the result as hex;
     * null when the key or the data is not such hex text.
     */
    public static String DEC_Tripedes(String keyHex, String dataHex) {
        try {
            byte[] key = AsciiCodec.ascStr2Bcd(keyHex);
            if (key.length == 16) {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
                key = k;
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return AsciiCodec.encodeHex(cipher.doFinal(AsciiCodec.ascStr2Bcd(dataHex)));
        } catch (Exception e) {
            return null;
        }
    }
}
