package com.lemon.imitation.iso8583;

/**
 * A value that does not fit its field.
 */
public class Iso8583Exception extends RuntimeException {
    public Iso8583Exception(String message) {
        super(message);
    }
}
