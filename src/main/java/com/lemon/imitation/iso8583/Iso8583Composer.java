/*
 * Builds an ISO 8583 message as bytes from a map of named field values, using a layout that
 * Iso8583Configuration looks up by suffix. compose turns a field list, or a binary bitmap string,
 * into sorted field numbers. convertToPlain then encodes each present body field into a shared
 * output stream and marks its bit in a 128-character '0'/'1' array. Finally the optional header,
 * message type and packed bitmap are placed in front of the field bytes. Every field passes
 * through fitPlain, which either pads to a fixed length or adds a length prefix, and packs
 * hex-typed digits two per byte.
 */
package com.lemon.imitation.iso8583;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报文组包
 */
public class Iso8583Composer {
    /**
     * Passed into fitPlain and its helpers as their log parameter.
     */
    private static Logger log = LoggerFactory.getLogger(Iso8583Composer.class);

    /**
     * Covers a primary bitmap (positions 0–63) and a secondary one (64–127) as one character
     * array.
     */
    private static final int BITMAP_LENGTH = 128;

    /**
     * 根据位图字符串和msg,组装消息
     */
    public byte[] compose(String bitmap, Map<String, String> msg, String suffix) {

        char[] map = bitmap.toCharArray();
        StringBuffer mustFields = new StringBuffer();

        // 检查位图, 查找出所有位图置1的位
        for (int i = 2; i < map.length; i++) {
            // The scan starts at index 2, and the 0-based index itself is appended as the field
            // number, so bitmap "00101" yields "2|4".
            if ('1' == map[i]) {
                if (mustFields.length() > 0) {
                    mustFields.append("|");
                }
                mustFields.append(i);
            }
        }

        // The message type comes from the MSG_ID entry, no optional fields are added and no header
        // is composed.
        return this.compose(mustFields.toString(), null, msg.get("MSG_ID"), msg, suffix, false);
    }

    /**
     * <pre>
     * params:
     * 	msg:[
     * 		MSG_ID:表示 MsgType的关键字
     * 		HEADER_xxx  头域为HEADER_PROPERTY
     * 		其他域 为BODY_PROPERTY
     * 	]
     * </pre>
     */
    public byte[] compose(String mustFields, String optionalFields, String typeCode, Map<String, String> msg, String suffix, boolean isComposeHead) {

        // 只输出域名，不输出域值
        for (Map.Entry<String, String> entry : msg.entrySet()) {
            String key = entry.getKey();
            // Only key names are logged, so field values stay out of the log.
            Log.i("MAP", key);
        }

        // A missing layout is thrown inside the try and caught by the same handler, so every
        // configuration failure leaves as an Iso8583Exception holding the cause's text.
        Iso8583 iso8583 = null;
        try {
            Iso8583Configuration configuration = new Iso8583Configuration();
            iso8583 = configuration.getIso8583(suffix);
            if (iso8583 == null) {
                throw new Iso8583Exception("no layout " + suffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Iso8583Exception("" + e);
        }
        char[] bitMapByte = StringUtils.repeat("0", BITMAP_LENGTH).toCharArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream(BITMAP_LENGTH);

        // A null optionalFields becomes "" and leaves a trailing separator. StringUtils.split
        // treats both '\\' and '|' as separators and drops empty tokens, so "3|4|" gives just 3
        // and 4.
        String[] filedArray = StringUtils.split(mustFields + "|" + StringUtils.defaultString(optionalFields), "\\|");

        int[] filedArray2 = new int[filedArray.length];
        int mac = 0;
        for (int i = 0; i < filedArray.length; i++) {
            // Integer.valueOf throws NumberFormatException on any non-numeric token.
            filedArray2[i] = Integer.valueOf(filedArray[i]);

            // mac records whether field 64 or 128 was requested; if both appear, the one later in
            // the unsorted list wins.
            if (filedArray2[i] == 128) {
                mac = 128;
            } else if (filedArray2[i] == 64) {
                mac = 64;
            }
        }

        // Ascending order makes the field bytes follow field number and leaves convertToPlain's
        // last index at the largest field.
        Arrays.sort(filedArray2);

        this.convertToPlain(msg, out, bitMapByte, filedArray2, iso8583);

        // 2.组装MsgType
        Item8583 item = iso8583.getBody().get(0);

        // Body entry 0 of the layout describes the message type.
        byte[] msgTypByte = this.fitPlain(typeCode.getBytes(), item, log);

        int bodyLen = msgTypByte.length;

        // 3.组装位图
        String bitMap = null;
        // With no secondary bitmap only the first 64 characters become 16 hex digits. mac 64 sets
        // bit 64 even when no value for it was written, and mac 128 does the same for bit 128 in
        // the 128-bit form.
        if (bitMapByte[0] == '0') {
            if (mac == 64) {
                bitMapByte[63] = '1';
            }

            bitMap = AsciiCodec.binary2hex(new String(bitMapByte, 0, 64));
        } else {
            if (mac == 128) {
                bitMapByte[127] = '1';
            }

            bitMap = AsciiCodec.binary2hex(new String(bitMapByte));
        }

        // 4.组装报文消息头
        byte[] headByte = null;
        // Header bytes come from the layout's head items in layout order.
        if (isComposeHead) {
            ByteArrayOutputStream hOut = new ByteArrayOutputStream(64);
            this.packHeader(msg, hOut, iso8583);
            headByte = hOut.toByteArray();
        }

        new AsciiCodec();
        // Packs the hex bitmap two digits per byte, giving 8 or 16 bytes.
        byte[] outMapByte = AsciiCodec.ascStr2Bcd(bitMap);

        bodyLen += outMapByte.length;

        byte[] outByte = out.toByteArray();

        int i = bodyLen + outByte.length;

        // ArrayUtils.addAll returns a copy of the second array when the first is null, so without
        // a header the result starts with the message type.
        byte[] tmp = ArrayUtils.addAll(headByte, msgTypByte);

        tmp = ArrayUtils.addAll(tmp, outMapByte);
        return ArrayUtils.addAll(tmp, outByte);
    }

    /**
     * @param ctx
     * @param out
     * @param bitMapByte
     * @param packetFiledId
     * @param iso8583
     * @throws Iso8583Exception
     */
    private void convertToPlain(Map<String, String> ctx, ByteArrayOutputStream out, char[] bitMapByte, int[] packetFiledId, Iso8583 iso8583) throws Iso8583Exception {
        // idx is kept after the loop, holding the index of the last, largest field number.
        int idx = 0;
        for (int fieldId : packetFiledId) {
            idx = fieldId - 1;

            try {

                // The body list is indexed by field number; a number past its end throws, and this
                // is reported with the field id.
                Item8583 itemNode = iso8583.getBody().get(fieldId);

                String fldName = itemNode.getPropertyName();

                String fldVal = ctx.get(fldName);
                // A field without a value is skipped, so a requested but absent field is not an
                // error.
                if (fldVal != null) {
                    // 字段类型 ascii;hex
                    byte[] valByte;
                    // For the "hex" convertor, the value's hex text is packed into bytes before
                    // length fitting.
                    if (StringUtils.equals(itemNode.getConvertor(), "hex")) {
                        new AsciiCodec();
                        valByte = AsciiCodec.ascStr2Bcd(fldVal);
                    } else {
                        valByte = fldVal.getBytes();
                    }

                    valByte = this.fitPlain(valByte, itemNode, log);

                    out.write(valByte, 0, valByte.length);

                    // The bit is set only after the value is written. A missing value leaves its
                    // bit at 0 and the field absent; a field that throws ends the call.
                    bitMapByte[idx] = '1';
                }
            } catch (Exception e) {
                log.error(fieldId + "===========");
                e.printStackTrace();
                throw new Iso8583Exception(fieldId + " " + e);
            }
        }

        // The test uses the largest requested field, not the largest one written. For fields 3|70,
        // idx is 69, so bit 0 marks a secondary bitmap even if field 70 had no value.
        if (idx >= 64) {
            if (bitMapByte[0] == '0') {
                bitMapByte[0] = '1';
            }
        }
    }

    /**
     * Every head item needs a value in ctx, because fldVal is dereferenced without a null check.
     */
    private void packHeader(Map<String, String> ctx, ByteArrayOutputStream out, Iso8583 iso8583) {
        List<Item8583> headerRoot = iso8583.getHead();
        for (Item8583 itemNode : headerRoot) {
            String fldName = itemNode.getPropertyName();

            String fldVal = ctx.get(fldName);

            byte[] valByte = this.fitPlain(fldVal.getBytes(), itemNode, log);

            out.write(valByte, 0, valByte.length);

        }
        log.isInfoEnabled();

    }

    /** 按长度类型组装单个域 **/
    private byte[] fitPlain(byte[] valByte, Item8583 itemNode, Logger log) throws Iso8583Exception {
        byte[] bytes;
        String field_id = itemNode.getFieldId();
        int length;
        String length_type = itemNode.getLengthType();
        String data_type = itemNode.getDataType();

        // CONST pads or cuts to the configured length; VAR2 and VAR3 add a 2- or 3-digit length
        // prefix; any other type throws.
        if (length_type.equals("CONST")) {
            length = Integer.parseInt(itemNode.getLength());
            bytes = fitConstPlain(itemNode, field_id, valByte, data_type, length, log);
        } else if (length_type.equals("VAR2")) {
            length = 2;
            bytes = fitVarPlain(itemNode, field_id, valByte, data_type, length, log);
        } else if (length_type.equals("VAR3")) {
            length = 3;
            bytes = fitVarPlain(itemNode, field_id, valByte, data_type, length, log);
        } else {
            throw new Iso8583Exception("\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\ufffdLENGTH_TYPE\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,field_id["
                    + field_id + "], \ufffd\u00f3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd length_type["
                    + length_type + "] \ufffd\ufffd\ufffd\ufffd.");
        }

        return bytes;
    }

    /**
     * Returns exactly length bytes for ASCII types, or the packed form of length digits, rounded
     * up to even, for other types.
     */
    private byte[] fitConstPlain(Item8583 itemNode, String field_id, byte[] valBytes, String data_type, int length, Logger log) throws Iso8583Exception {
        int valLen = valBytes.length;

        // Longer values are cut to length from the right, keeping the leading bytes.
        if (valLen > length) {
            valBytes = ArrayUtils.subarray(valBytes, 0, length);
            valLen = length;

        }

        // >>>判断一下数据长度是否满足要求
        if (!data_type.endsWith("ASCII")) {
            // ASCII码转变成HEX码时需要偶数长度
            if (length % 2 != 0) {
                // Packed types need an even digit count: length 5 becomes 6 digits and then 3
                // bytes.
                length += 1;
            }
        }

        // valLen is the length after truncation, so a value that was cut is still padded.
        if (valLen < length) {
            String fill_asc = null;
            // fill_asc is null, so the helpers fall back to their defaults: spaces for CharASCII
            // and '0' for the other types.
            if (data_type.equals("CharASCII")) {
                // 业务字段类型为字符ASCII
                valBytes = this.fillCharRight(valBytes, fill_asc, itemNode.getAlignMode(), length - valLen);
            } else {
                valBytes = this.fillCharLeft(valBytes, fill_asc, itemNode.getAlignMode(), length - valLen);
            }
        }

        if (!data_type.endsWith("ASCII")) {
            // Turns the padded digit text into bytes, two digits per byte.
            valBytes = this.ascStr2Bcd(valBytes);
        }

        // >>>判断结束
        return valBytes;
    }

    /**
     * The output is the length prefix followed by the value. For ASCII data "ABC" with VAR2 and a
     * non-bin var type, the result is "03ABC".
     */
    private byte[] fitVarPlain(Item8583 itemNode, String field_id, byte[] valBytes, String data_type, int varLen, Logger log) throws Iso8583Exception {
        int valueLen = valBytes.length;
        int valueAllocLen = valueLen;
        int varAllocLen = varLen;
        // >>>判断一下数据长度是否满足要求
        if (!data_type.endsWith("ASCII")) {
            // ASCII码转变成HEX码时需要偶数长度
            if (valueLen % 2 != 0) {
                // An odd digit count gets one '0' of padding. "123" becomes "0123" and packs to 2
                // bytes, while valueLen stays 3, so the prefix counts digits.
                valBytes = this.fillCharLeft(valBytes, null, itemNode.getAlignMode(), 1);
                valueAllocLen += 1;
            }
            valBytes = this.ascStr2Bcd(valBytes);
            valueAllocLen = valueAllocLen / 2;// 字节长度变化了

        } else if (StringUtils.equals(data_type, "CharBinASCII")) {

            // V字节长度是LL个字节
            new AsciiCodec();
            // For CharBinASCII the value is hex text packed into bytes, so the prefix counts
            // bytes: "A1B2" gives length 2.
            valBytes = AsciiCodec.ascStr2Bcd(new String(valBytes));
            valueLen = valBytes.length;
            valueAllocLen = valueLen;
        }

        String valLenStr = String.valueOf(valueLen);

        // The length must fit in varLen digits; 100 characters under VAR2 is rejected.
        if (valLenStr.length() > varLen) {
            throw new Iso8583Exception("\ufffd\ufffd\ufffd\ufffd\ufffdvar_len" + String.valueOf(varLen) + field_id);
        }

        byte[] valLenBytes;
        // A "bin" prefix is zero-padded to an even digit count and packed: VAR3 with length 15
        // gives "0015" and 2 bytes. Otherwise it stays as ASCII digits, so VAR3 gives "015" and 3
        // bytes.
        if (StringUtils.equals(itemNode.getVarType(), "bin")) {
            if (varLen % 2 != 0) {
                varAllocLen += 1;
            }

            if (valLenStr.length() < varAllocLen) {
                valLenStr = StringUtils.leftPad(valLenStr, varAllocLen, '0');
            }

            new AsciiCodec();
            valLenBytes = AsciiCodec.ascStr2Bcd(valLenStr);

            varAllocLen = varAllocLen / 2;// 处理有可能2个字符占一个字节的情况
        } else {
            if (valLenStr.length() < varLen) {
                valLenStr = StringUtils.leftPad(valLenStr, varLen, '0');
            }
            valLenBytes = valLenStr.getBytes();
        }

        // The buffer is sized from the computed prefix and value byte counts, so both puts must
        // fit exactly.
        ByteBuffer bb = ByteBuffer.allocate(varAllocLen + valueAllocLen);
        bb.put(valLenBytes);
        bb.put(valBytes);

        return bb.array();
    }

    private byte[] fillCharLeft(byte[] value, String fill_asc, String align_mode, int repeat) {
        if (repeat > 0) {
            // fill_asc, when given, is a decimal byte code; the default 48 is '0'.
            byte b = Integer.valueOf(StringUtils.isEmpty(fill_asc) ? "48" : fill_asc).byteValue();
            byte[] fillValue = new byte[value.length + repeat];
            // Align mode "left" puts the fill after the value; any other mode puts it before, so
            // "12" with repeat 2 becomes "0012".
            if (StringUtils.equals(align_mode, "left")) {
                System.arraycopy(value, 0, fillValue, 0, value.length);
                for (int i = 0; i < repeat; i++) {
                    fillValue[value.length + i] = b;
                }
            } else {
                for (int i = 0; i < repeat; i++) {
                    fillValue[i] = b;
                }
                System.arraycopy(value, 0, fillValue, repeat, value.length);
            }

            value = fillValue;
        }

        return value;
    }

    private byte[] fillCharRight(byte[] value, String fill_asc, String align_mode, int repeat) {
        if (repeat > 0) {
            // The default fill byte 32 is a space.
            byte b = Integer.valueOf(StringUtils.isEmpty(fill_asc) ? "32" : fill_asc).byteValue();
            byte[] fillValue = new byte[value.length + repeat];
            // Align mode "right" puts the fill before the value; any other mode puts it after, so
            // "AB" with repeat 2 becomes "AB  ".
            if (StringUtils.equals(align_mode, "right")) {
                for (int i = 0; i < repeat; i++) {
                    fillValue[i] = b;
                }
                System.arraycopy(value, 0, fillValue, repeat, value.length);
            } else {
                System.arraycopy(value, 0, fillValue, 0, value.length);
                for (int i = 0; i < repeat; i++) {
                    fillValue[value.length + i] = b;
                }
            }

            value = fillValue;
        }

        return value;
    }

    /**
     * Builds the packed bitmap from a field list alone and sets every listed field; field 0 or a
     * field above 128 throws ArrayIndexOutOfBoundsException.
     */
    public byte[] buildByteMap(String fields) {
        String[] filedArray = StringUtils.split(fields, "\\|");

        int[] filedArray2 = new int[filedArray.length];
        for (int i = 0; i < filedArray.length; i++) {
            filedArray2[i] = Integer.valueOf(filedArray[i]);
        }

        Arrays.sort(filedArray2);

        char[] bitMapByte = StringUtils.repeat("0", BITMAP_LENGTH).toCharArray();

        int idx = 0;
        for (int fieldId : filedArray2) {
            idx = fieldId - 1;

            bitMapByte[idx] = '1';
        }

        // idx belongs to the largest field, so any field from 65 up gives a 16-byte bitmap.
        if (idx >= 64) {
            if (bitMapByte[0] == '0') {
                bitMapByte[0] = '1';
            }
        }

        String bitMap = null;
        if (bitMapByte[0] == '0') {
            bitMap = AsciiCodec.binary2hex(new String(bitMapByte, 0, 64));
        } else {
            bitMap = AsciiCodec.binary2hex(new String(bitMapByte));
        }

        new AsciiCodec();
        byte[] outMapByte = AsciiCodec.ascStr2Bcd(bitMap);

        return outMapByte;
    }

    /**
     * 将整个字符串转换成Byte,不考虑是ASCII还是HEX情况下的奇数长度问题
     * 
     * @param str
     * @return
     */
    public byte[] str2Byte(String str) {
        new AsciiCodec();
        // The whole string is packed with no odd-length padding.
        return AsciiCodec.ascStr2Bcd(str);
    }

    private byte[] ascStr2Bcd(byte[] bytes) throws Iso8583Exception {
        try {
            return AsciiCodec.decodeHex(bytes);
        } catch (CodecException e) {
            // CodecException is wrapped so that callers only see Iso8583Exception.
            throw new Iso8583Exception("" + e);
        }
    }

}
