package com.lemon.imitation.iso8583;

/**
 * Hex text and bit strings to bytes and back.
 */
public class AsciiCodec {

    /** "1000..." to hex text, four bits a digit; the bit count must be a multiple of 4. */
    public static String binary2hex(String bits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 4) {
            sb.append(Integer.toHexString(Integer.parseInt(bits.substring(i, i + 4), 2)).toUpperCase());
        }
        return sb.toString();
    }

    /** Hex text to bytes, two digits a byte; throws IllegalArgumentException for any other text. */
    public static byte[] ascStr2Bcd(String hex) {
        try {
            return decodeHex(hex.getBytes());
        } catch (CodecException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** ASCII hex digits to bytes; an odd count or a non-hex character is refused. */
    public static byte[] decodeHex(byte[] asciiHex) throws CodecException {
        if (asciiHex.length % 2 != 0) {
            throw new CodecException("odd number of hex digits: " + asciiHex.length);
        }
        byte[] out = new byte[asciiHex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(asciiHex[2 * i], 16);
            int lo = Character.digit(asciiHex[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                throw new CodecException("not a hex digit at " + (2 * i));
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /** Bytes to upper-case hex text. */
    public static String encodeHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
