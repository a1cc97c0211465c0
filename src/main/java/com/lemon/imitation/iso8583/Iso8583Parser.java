/*
 * Decodes a message with the named layout: the header items if asked for, the message type, then
 * one or two 8-byte bitmaps, and then each field whose bit is set, in field order, through
 * readField. Every byte is taken through read, which loops until the count arrives, so a message
 * cut short raises IOException instead of giving partial values.
 */
package com.lemon.imitation.iso8583;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 报文解包: the mirror of Iso8583Composer. Values come back by property name: packed digits as
 * digit text cut to their length, bytes (CharBinASCII, or convertor "hex") as upper-case hex, text
 * as text without the spaces CharASCII padding added.
 */
public class Iso8583Parser {

    /**
     * data starts at the header when withHeader is true, else at the message type.
     */
    public static Map<String, String> parse(String suffix, byte[] data, boolean withHeader) throws IOException, CodecException {
        Iso8583 iso8583 = new Iso8583Configuration().getIso8583(suffix);
        InputStream in = new ByteArrayInputStream(data);
        Map<String, String> out = new HashMap<String, String>();
        if (withHeader) {
            parseHeader(iso8583, in, out);
        }
        out.put(iso8583.getBody().get(0).getPropertyName(), readField(iso8583.getBody().get(0), in));
        // A set top bit in the first bitmap byte announces a second bitmap, and the two together
        // cover 128 fields.
        byte[] bitmap = read(in, 8);
        if ((bitmap[0] & 0x80) != 0) {
            byte[] second = read(in, 8);
            byte[] all = new byte[16];
            System.arraycopy(bitmap, 0, all, 0, 8);
            System.arraycopy(second, 0, all, 8, 8);
            bitmap = all;
        }
        // Bit 1 is the bitmap itself, so the walk starts at 2; bits are tested from the high end,
        // e.g. field 11 is byte 1, mask 0x80 >> 2 = 0x20.
        for (int field = 2; field <= bitmap.length * 8; field++) {
            if ((bitmap[(field - 1) / 8] & (0x80 >> ((field - 1) % 8))) == 0) {
                continue;
            }
            Item8583 item = iso8583.getBody().get(field);
            if (item == null) {
                throw new Iso8583Exception("field " + field + " is not in layout " + suffix);
            }
            out.put(item.getPropertyName(), readField(item, in));
        }
        return out;
    }

    public static void parseHeader(Iso8583 iso8583, InputStream in, Map<String, String> out) throws IOException, CodecException {
        for (Item8583 item : iso8583.getHead()) {
            out.put(item.getPropertyName(), readField(item, in));
        }
    }

    private static String readField(Item8583 item, InputStream in) throws IOException {
        String dataType = item.getDataType();
        // Every data type that does not end in ASCII is taken as packed digits, two a byte.
        boolean packed = !dataType.endsWith("ASCII");
        int count;
        if ("CONST".equals(item.getLengthType())) {
            count = Integer.parseInt(item.getLength());
        } else {
            int digits = "VAR2".equals(item.getLengthType()) ? 2 : 3;
            if ("bin".equals(item.getVarType())) {
                // A "bin" prefix holds the length as packed digits: bytes 01 23 of a VAR3 prefix
                // become hex "0123", parsed in base ten as 123.
                count = Integer.parseInt(AsciiCodec.encodeHex(read(in, (digits + 1) / 2)));
            } else {
                count = Integer.parseInt(new String(read(in, digits)));
            }
        }
        if (packed) {
            String hex = AsciiCodec.encodeHex(read(in, (count + 1) / 2));
            // An odd digit count leaves a pad nibble: with 3 digits in bytes 05 10, "left" keeps
            // "051" and any other mode keeps "510".
            return StringUtils.equals(item.getAlignMode(), "left") ? hex.substring(0, count) : hex.substring(hex.length() - count);
        }
        byte[] value = read(in, count);
        if ("CharBinASCII".equals(dataType) || "hex".equals(item.getConvertor())) {
            return AsciiCodec.encodeHex(value);
        }
        String text = new String(value);
        if ("CharASCII".equals(dataType)) {
            // Right-aligned text was padded in front, so leading spaces go; otherwise trailing
            // ones do.
            text = StringUtils.equals(item.getAlignMode(), "right") ? StringUtils.stripStart(text, " ") : StringUtils.stripEnd(text, " ");
        }
        return text;
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("message ends inside a field");
            }
            off += r;
        }
        return b;
    }
}
