/*
 * Builds the message layouts once, when the class loads, from two string tables: each row becomes
 * an Item8583 in column order, the header rows go into an ordered list and the body rows into a
 * map keyed by field number. Iso8583Parser asks for a layout by name on each parse and reads each
 * row's length, data type, alignment, prefix and convertor columns to size and decode the field.
 * The layouts are static and shared by every instance, so making a new Iso8583Configuration for
 * each call costs only the lookup.
 */
package com.lemon.imitation.iso8583;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message layouts by name. "pos" is the one the POS host speaks: TPDU and header, then the
 * message type, the bitmap and the fields below.
 */
public class Iso8583Configuration {

    // id, property, length type, length, data type, align mode, length prefix, convertor
    private static final String[][] POS_HEAD = {
            {"TPDU", "TPDU", "CONST", "10", "BCD", null, null, null},
            {"HEAD", "HEAD", "CONST", "12", "BCD", null, null, null},
    };

    /**
     * Field 0 is read before the bitmap, and every other row is used only when its bit is set; a
     * set bit with no row here makes the parser throw. A "bin" prefix is packed digits, so a VAR2
     * field's length takes one byte and a VAR3 field's two. For BCD the CONST length counts
     * digits, so field 22's 3 digits take 2 bytes.
     */
    private static final String[][] POS_BODY = {
            {"0", "MSG_ID", "CONST", "4", "BCD", null, null, null},
            {"2", "PAN", "VAR2", "19", "BCD", "left", "bin", null},
            {"3", "PRO_COD", "CONST", "6", "BCD", null, null, null},
            {"4", "TTXN_AMT", "CONST", "12", "BCD", null, null, null},
            {"11", "CSEQ_NO", "CONST", "6", "BCD", null, null, null},
            {"12", "CTXN_TM", "CONST", "6", "BCD", null, null, null},
            {"13", "CTXN_DT", "CONST", "4", "BCD", null, null, null},
            {"14", "EXP_DT", "CONST", "4", "BCD", null, null, null},
            {"22", "IN_MOD", "CONST", "3", "BCD", "left", null, null},
            {"23", "SEP_NUM", "CONST", "3", "BCD", null, null, null},
            {"25", "CON_MOD", "CONST", "2", "BCD", null, null, null},
            {"35", "TRACK_2", "VAR2", "37", "BCD", "left", "bin", null},
            {"36", "TRACK_3", "VAR3", "104", "BCD", "left", "bin", null},
            {"37", "RET_RE_NO", "CONST", "12", "CharASCII", null, null, null},
            {"38", "AUT_CD", "CONST", "6", "CharASCII", null, null, null},
            {"39", "CPSCOD", "CONST", "2", "CharASCII", null, null, null},
            {"41", "TRM_NO", "CONST", "8", "CharASCII", null, null, null},
            {"42", "MERC_CD", "CONST", "15", "CharASCII", null, null, null},
            {"48", "PRI_USE", "VAR3", "999", "ASCII", null, "bin", null},
            {"49", "CCY", "CONST", "3", "CharASCII", null, null, null},
            {"52", "PIN_DATA", "CONST", "8", "CharBinASCII", null, null, "hex"},
            {"53", "SECUR_INF", "CONST", "16", "BCD", null, null, null},
            {"54", "BAL_AMT", "VAR3", "999", "ASCII", null, "bin", null},
            {"55", "IC_DAT", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"60", "RESE_PRI_60", "VAR3", "999", "BCD", "left", "bin", null},
            {"61", "ORI_MES", "VAR3", "999", "BCD", "left", "bin", null},
            {"62", "RESE_PRI_62", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"63", "RESE_PRI_63", "VAR3", "999", "ASCII", null, "bin", null},
            {"77", "COU_ID", "VAR2", "99", "ASCII", null, "bin", null},
            {"78", "TXN_RSV1", "VAR2", "99", "ASCII", null, "bin", null},
            {"82", "RSP_INF", "VAR3", "999", "ASCII", null, "bin", null},
            {"83", "TRM_OPERAT", "CONST", "2", "BCD", null, null, null},
            {"84", "KeyZEKT", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"88", "MERC_ABBR", "VAR2", "99", "ASCII", null, "bin", null},
            {"97", "F97", "VAR2", "99", "ASCII", null, "bin", null},
            {"98", "F98", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"99", "F99", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"104", "DEVISE_SN", "VAR2", "99", "ASCII", null, "bin", null},
            {"111", "INF_SYNC", "VAR2", "99", "ASCII", null, "bin", null},
            {"113", "APP_NUM", "CONST", "6", "CharASCII", null, null, null},
            {"114", "APP_VER", "CONST", "10", "CharASCII", null, null, null},
            {"116", "POS_HEALTH", "VAR3", "999", "CharBinASCII", null, "bin", null},
            {"128", "MAC", "CONST", "8", "CharBinASCII", null, null, "hex"},
    };

    /**
     * Filled once in the static block below; getIso8583 only reads it.
     */
    private static final Map<String, Iso8583> LAYOUTS = new HashMap<String, Iso8583>();

    static {
        // The header items stay in table order, which is the order they are read off the wire,
        // hence a list and not a map.
        List<Item8583> head = new ArrayList<Item8583>();
        for (String[] r : POS_HEAD) {
            head.add(item(r));
        }
        Map<Integer, Item8583> body = new HashMap<Integer, Item8583>();
        for (String[] r : POS_BODY) {
            // Keying by the number in the first column lets the parser look a field up by the bit
            // it tests; a number repeated in the table would keep only its last row.
            body.put(Integer.valueOf(r[0]), item(r));
        }
        LAYOUTS.put("pos", new Iso8583(head, body));
    }

    /**
     * Columns map onto the constructor by position, so every row needs all eight entries; a
     * shorter row makes class initialisation fail.
     */
    private static Item8583 item(String[] r) {
        return new Item8583(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
    }

    /** Null for a name that has no layout. */
    public Iso8583 getIso8583(String suffix) {
        return LAYOUTS.get(suffix);
    }
}
