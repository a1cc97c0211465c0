package com.lemon.imitation.iso8583;

/**
 * Text that is not hex digits.
 */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
