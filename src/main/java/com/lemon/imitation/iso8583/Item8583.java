package com.lemon.imitation.iso8583;

/**
 * One header item or field of a message layout: how its value is sized, packed and padded.
 */
public class Item8583 {
    private final String fieldId;
    private final String propertyName;
    private final String lengthType;
    private final String length;
    private final String dataType;
    private final String alignMode;
    private final String varType;
    private final String convertor;

    public Item8583(String fieldId, String propertyName, String lengthType, String length, String dataType,
                    String alignMode, String varType, String convertor) {
        this.fieldId = fieldId;
        this.propertyName = propertyName;
        this.lengthType = lengthType;
        this.length = length;
        this.dataType = dataType;
        this.alignMode = alignMode;
        this.varType = varType;
        this.convertor = convertor;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /** CONST, VAR2 or VAR3. */
    public String getLengthType() {
        return lengthType;
    }

    /** For CONST: digits of a packed field, bytes of any other. */
    public String getLength() {
        return length;
    }

    /** BCD (packed digits), CharASCII (text padded with spaces), ASCII (text) or CharBinASCII (bytes given as hex). */
    public String getDataType() {
        return dataType;
    }

    /** "left" pads after the value, anything else before it. */
    public String getAlignMode() {
        return alignMode;
    }

    /** "bin": the length prefix is packed digits; otherwise ASCII digits. */
    public String getVarType() {
        return varType;
    }

    /** "hex": the value is given as hex text of its bytes. */
    public String getConvertor() {
        return convertor;
    }
}
