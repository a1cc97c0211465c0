/*
 * Builds the command packets the host sends to the card reader, and wraps the reader's raw reply
 * in a response object. Each build method creates a new BasicRequestPacket and fills a fixed
 * header: class byte 0xFF, an instruction byte that groups related operations, and P1/P2 bytes
 * that pick the operation within that group. It then fills the data field, usually with BER-TLV
 * records turned into bytes by TlvUtils.makeTlvHex, often taken from a model object's toTLVs. Most
 * methods also set Le to 0x00. The class has no fields, so calls share no state and may come in
 * any order; any sequencing between commands belongs to the caller. parseResponse is the only path
 * in the reverse direction, handing reply bytes to BasicResponsePacket.fromBytes.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicRequestPacket;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * APDU命令构造类
 */
class ApduCommandBuilder {

    /**
     * 构造获取读头状态的命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetStatus() throws Exception {

        // Status query in the INS 0x00 group, with P1 0x00 and P2 0x00. The other getters in this
        // group differ only in P1: 0x02 version, 0x03 serial, 0x04 key info, 0x06 data mode. Keep
        // P1 values distinct when adding a query here.
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        // A null data field marks a command with no payload; most parameterless builders in this
        // class use the same form.
        packet.setData(null);
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 构造获取读头软硬件版本的命令指令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetVersion() throws Exception {
        // Shares INS 0x00 with the status query; only P1 0x02 tells the reader this is a version
        // request.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }


    /**
     * 构造获取读头的串号命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetSerial() throws Exception {
        // Serial read uses P1 0x03 with P2 0x00. buildSetSerial reuses the same P1 with P2 0x01,
        // so P2 is what switches between reading and writing the serial.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造设置读头串号命令
     *
     * @param serial
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetSerial(String serial) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x01);
        // String.getBytes() with no argument encodes with the JVM's default charset, so non-ASCII
        // characters can give different bytes on different platforms. A null serial throws
        // NullPointerException here, before any data is set.
        packet.setData(serial.getBytes());
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 构造获取密钥信息命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetKeyInfo() throws Exception {
        // Key info query sends P1 0x04, P2 0x00 and no data. buildSetTerminalInfo sends the same
        // header with a TLV payload, so only the presence of data tells the two apart.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x04);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造设置终端信息命令指令
     *
     * @param mPosTerminalInfo 设置的终端信息
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetTerminalInfo(MPosTerminalInfo mPosTerminalInfo) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x04);
        packet.setP2((byte) 0x00);
        // The terminal info model supplies its own TLV list, and makeTlvHex turns that list into
        // the payload bytes; which fields are sent is decided by toTLVs, not here.
        packet.setData(TlvUtils.makeTlvHex(mPosTerminalInfo.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造获取当前读头模式指令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetDataMode() throws Exception {
        // Data-mode query, P1 0x06 in the INS 0x00 group, with no payload.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x06);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 取消命令(停止在设置时长内等待等各种操作)
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildCancel() throws Exception {
        // Cancel shares INS 0x01 with buildWaitCard (P1 0x01) and buildSetTimeout (P1 0x02); P1
        // 0x00 with no data selects the cancel operation.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x01);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造设置读头配置信息指令
     *
     * @param configType，0x00无需用户确定金额、0x01不按键不退出，0x02快读
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetConfig(int configType, byte[] bigEndianAmount, int tag9F02Length) throws Exception {
        // Configuration write: P1 0x05, P2 0x00. buildSetConfigFlag uses the same P1 with P2 0x01.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x05);
        packet.setP2((byte) 0x00);
        packet.setLe((byte) 0x00);
        // configType picks the tag that carries bigEndianAmount: 0x00 gives FF2D, 0x01 gives FF02,
        // 0x02 gives FF78. A value outside these three adds no record, and the list handed to
        // makeTlvHex is empty.
        List<BERTLV> tlvs = new ArrayList<BERTLV>();
        if (configType == 0x00)
            tlvs.add(new BERTLV("FF2D", bigEndianAmount));
        else if (configType == 0x01)
            tlvs.add(new BERTLV("FF02", bigEndianAmount));
        else if (configType == 0x02)
            tlvs.add(new BERTLV("FF78", bigEndianAmount));

        packet.setData(TlvUtils.makeTlvHex(tlvs));
        return packet;
    }

    /**
     * 构造设置配置信息标志的指令
     *
     * @param configType，0x00无需用户确定金额、0x01不按键不退出，0x02快读
     * @param tag9F02Length,         配置9F02 Tag的长度。只有当设置快读立刻返回结果的时候，才需要填入此参数。
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetConfigFlag(int configType, int tag9F02Length) throws Exception {
        // Flag write on the same P1 0x05 as buildSetConfig but with P2 0x01. Its payload is a bare
        // sequence of tag names, not TLV records with values.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x00);
        packet.setP1((byte) 0x05);
        packet.setP2((byte) 0x01);
        packet.setLe((byte) 0x00);
        // These are plain hex-to-byte conversions: configType 0x00 sends the four bytes FF 2D FF
        // 02 (both tags back to back), 0x03 sends FF 78, and 0x04 sends FF 40.
        if (configType == 0x00)
            packet.setData(StringUtil.hexStringToBytes("FF2DFF02"));
        if (configType == 0x03)
            packet.setData(StringUtil.hexStringToBytes("FF78"));
        if (configType == 0x04)
            packet.setData(StringUtil.hexStringToBytes("FF40"));

        return packet;
    }

    /**
     * 构造显示界面文字命令
     *
     * @param lines
     * @return
     * @throws Exception
     */
    public ApduRequest buildShowScreen(String jumpFuncid, List<String> lines, int voiceSettings) throws MPosException {
        // Text display uses INS 0x09 with P1 and P2 both zero. The payload holds three TLVs: sound
        // setting FF06, text size FF17 fixed at 0x01, and the row block FF15.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x09);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setLe((byte) 0x00);
        ArrayList<BERTLV> tlvs = new ArrayList<BERTLV>();

        //声音设置
        byte[] bytesPlaySound = new byte[1];
        // The mask keeps only the low 8 bits of voiceSettings, so 0x105 is sent as 0x05.
        bytesPlaySound[0] = (byte) (voiceSettings & 0xFF);
        tlvs.add(new BERTLV("FF06", bytesPlaySound));

        BERTLV bertlvTextSize = new BERTLV("FF17", new byte[]{0x01});
        ArrayList<MPosScreenLine> screenLines = new ArrayList<>();
        // Rows are numbered from 1 and always left aligned: the string at list index i goes on row
        // i+1, so the third string lands on row 3.
        for (int i = 0; i < lines.size(); i++) {
            MPosScreenLine line = new MPosScreenLine(i + 1, MPosScreenLine.AlignPosition.LEFT, lines.get(i));
            screenLines.add(line);
        }
        // Each row's own byte encoding is appended, in row order, to one in-memory buffer that
        // becomes the FF15 value. An empty lines list still sends an FF15 record, with a
        // zero-length value.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (MPosScreenLine line : screenLines) {
            try {
                bos.write(line.toBytesArray());
            } catch (IOException e) {
                e.printStackTrace();
                // OutputStream.write(byte[]) declares IOException even on an in-memory stream. The
                // method's throws clause allows only MPosException, so the checked exception must
                // become MPosException code 1 here.
                throw new MPosException(1);
            }
        }
        BERTLV bertlvTextToShow = new BERTLV("FF15", bos.toByteArray());
        // FF06 was added to the list first, so the final order is sound, text size, then text.
        tlvs.add(bertlvTextSize);
        tlvs.add(bertlvTextToShow);

        packet.setData(TlvUtils.makeTlvHex(tlvs));
        return packet;
    }

    /**
     * 构造等待刷卡命令
     *
     * @param cardTypeFlag
     * @param supportedCardType
     * @return
     * @throws Exception
     */
    public ApduRequest buildWaitCard(BasicReaderListeners.WaitCardType cardTypeFlag, String supportedCardType, int voiceSettings) throws Exception {
        // Card wait: INS 0x01, P1 0x01, P2 0x00. The payload lists sound, then 9F02, then
        // optionally FF4E.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x01);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        List<BERTLV> tlvList = new ArrayList<>();

        //声音设置
        byte[] bytesPlaySound = new byte[1];
        bytesPlaySound[0] = (byte) (voiceSettings & 0xFF);
        BERTLV bertlvPlaySound = new BERTLV("FF06", bytesPlaySound);


        // The sound record is masked to one byte in the same way as in buildShowScreen, and it
        // goes first in the list.
        tlvList.add(bertlvPlaySound);

        // supportedCardType is a hex text string; StringUtil.hexStringToBytes converts it to raw
        // bytes, which are sent as the value of tag 9F02.
        tlvList.add(new BERTLV("9F02", StringUtil.hexStringToBytes(supportedCardType)));
        // The array starts as 0xFF and is overwritten: magnetic gives 0x01, IC gives 0x02, both
        // together give 0x03, so bit 0 stands for magnetic and bit 1 for IC. Any other enum value
        // skips FF4E entirely, so the initial 0xFF never reaches the reader.
        byte[] cardType = new byte[]{(byte) 0xff};
        if (cardTypeFlag == BasicReaderListeners.WaitCardType.MAGNETIC_CARD) {
            cardType[0] = 0x01;
            tlvList.add(new BERTLV("FF4E", cardType));
        } else if (cardTypeFlag == BasicReaderListeners.WaitCardType.IC_CARD) {
            cardType[0] = 0x02;
            tlvList.add(new BERTLV("FF4E", cardType));
        } else if (cardTypeFlag == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD) {
            cardType[0] = 0x03;
            tlvList.add(new BERTLV("FF4E", cardType));
        }

        packet.setData(TlvUtils.makeTlvHex(tlvList));

        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造设置超时时间命令
     *
     * @param timeoutSecond
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetTimeout(int timeoutSecond) throws Exception {
        // Timeout setting: INS 0x01, P1 0x02, P2 0x00.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x01);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);

        // The seconds value is split low byte first (little-endian): 300 s (0x012C) gives 2C 01.
        // Bits above 16 are dropped, so 65536 s is sent as 00 00. This is the opposite byte order
        // from the amount and segment-index encodings elsewhere in this class.
        byte[] timeout = new byte[2];
        timeout[0] = (byte) (timeoutSecond & 0xFF);
        timeout[1] = (byte) ((timeoutSecond >> 8) & 0xFF);

        // A single record is encoded directly with toBERTLVByteArray instead of going through
        // makeTlvHex. Under this instruction FF06 carries the timeout, while the card-wait and
        // show-screen commands use FF06 for the sound setting.
        BERTLV tlv = new BERTLV("FF06", timeout);
        packet.setData(tlv.toBERTLVByteArray());
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造开始轮询命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildStartPoll() throws Exception {
        // Start polling is INS 0x02 with P1 0x01; buildStopPoll sends the same header with P1
        // 0x00, and neither carries data.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x02);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造停止轮询命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildStopPoll() throws Exception {
        // Stop polling: INS 0x02, P1 0x00, no payload.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x02);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造输入显示数据的命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetDisplayData(byte[] data) throws Exception {
        // Display data uses INS 0x03, P1 0x01. The caller's bytes are wrapped as the value of one
        // FF4C record, so the caller must not pre-wrap them.
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x03);
        apdu.setP1((byte) 0x01);
        apdu.setP2((byte) 0x00);

        apdu.setData(new BERTLV("FF4C", data).toBERTLVByteArray());

        return apdu;
    }


    /**
     * 构造获取输入的指令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetInput() throws Exception {
        // INS 0x04 group, where P2 picks the operation: 0x00 read input, 0x01 set the input flag,
        // 0x02 backlight off, 0x03 backlight on, 0x04 clear screen.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x04);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 构造设置输入标志的命令
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetInputFlag(byte flag) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x04);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x01);
        // The flag is sent as a single raw byte, without any TLV wrapping.
        packet.setData(new byte[]{flag});
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * Backlight off: P2 0x02 in the INS 0x04 group, with no payload.
     */
    public ApduRequest buildBackLightOff() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x04);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x02);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * Backlight on: P2 0x03 in the INS 0x04 group, with no payload.
     */
    public ApduRequest buildBackLightOn() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x04);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x03);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * Clear screen: P2 0x04 in the INS 0x04 group, with no payload.
     */
    public ApduRequest buildClearScreen() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x04);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x04);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造打印文字的指令
     *
     * @param printHeadTemperature 打印头温度。
     * @param lineDistance         每一行的间距。
     * @return
     * @throws Exception
     */
    public ApduRequest buildPrintText(int printHeadTemperature, int lineDistance, String text, boolean showLogo, int voiceSettings) throws Exception {

        List<BERTLV> tlvs = new ArrayList<BERTLV>();
        byte[] dotsDataBuffer;
        try {
            // The FF13 value is laid out as byte 0 head temperature, byte 1 line spacing, then the
            // text encoded with MPosConversion.getCharset(). For example, "AB" in a single-byte
            // charset gives the 4 bytes T S 41 42. The casts keep only the low byte of temperature
            // and spacing. The text is encoded three times with the same charset, so the three
            // lengths agree.
            dotsDataBuffer = new byte[text.getBytes(MPosConversion.getCharset()).length + 2];
            dotsDataBuffer[0] = (byte) printHeadTemperature;
            dotsDataBuffer[1] = (byte) lineDistance;
            System.arraycopy(text.getBytes(MPosConversion.getCharset()), 0, dotsDataBuffer, 2, text.getBytes(MPosConversion.getCharset()).length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unsupported charset name surfaces as MPosException code 1, the same code the
            // other builders use for stream errors.
            throw new MPosException(1);
        }
        // The record list is built in a fixed order: print data FF13, logo flag FF17, then voice
        // FF16.
        BERTLV bertlvPrintData = new BERTLV("FF13", dotsDataBuffer);
        //是否显示LOGO
        BERTLV bertlvLogo = new BERTLV("FF17", showLogo ? new byte[]{0x01} : new byte[]{0x00});
        //音量
        BERTLV bertlvVoiceSetting = new BERTLV("FF16", new byte[]{(byte) (voiceSettings)});
        tlvs.add(bertlvPrintData);
        tlvs.add(bertlvLogo);
        tlvs.add(bertlvVoiceSetting);
        byte[] data = TlvUtils.makeTlvHex(tlvs);

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        // INS 0x05 with P2 0x00 prints text; buildShowLines uses the same INS with P2 0x02 to put
        // lines on the screen instead.
        packet.setIns((byte) 0x05);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(data);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造 根据行数及位置显示命令
     *
     * @param screenLines 显示的行、位置集合
     * @param showLogo    是否显示LOGO
     * @return
     * @throws Exception
     */
    public ApduRequest buildShowLines(ArrayList<MPosScreenLine> screenLines, boolean showLogo, int voiceSettings) throws Exception {
        // Each MPosScreenLine supplies its own row number and alignment through toBytesArray.
        // buildShowScreen, by contrast, fixes rows and alignment itself.
        List<BERTLV> bertlvs = new ArrayList<BERTLV>();

        // Row encodings are concatenated in list order into the FF15 value. The IOException catch
        // exists only because OutputStream.write declares it, and it maps to MPosException code 1
        // as elsewhere.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (MPosScreenLine line : screenLines) {
            try {
                bos.write(line.toBytesArray());
            } catch (IOException e) {
                e.printStackTrace();
                throw new MPosException(1);
            }
        }

        BERTLV bertlvTextToShow = new BERTLV("FF15", bos.toByteArray());
        BERTLV bertlvLogo = new BERTLV("FF17", showLogo ? new byte[]{0x01} : new byte[]{0x00});        //界面显示LOGO，1表示显示，0表示不显示

        //音量
        BERTLV bertlvVoiceSetting = new BERTLV("FF16", new byte[]{(byte) (voiceSettings)});

        // The payload order is text FF15, logo FF17, voice FF16, using the same logo and voice
        // tags as buildPrintText.
        bertlvs.add(bertlvTextToShow);
        bertlvs.add(bertlvLogo);
        bertlvs.add(bertlvVoiceSetting);

        byte[] data = TlvUtils.makeTlvHex(bertlvs);

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x05);
        packet.setP1((byte) 0x00);
        // P2 0x02 under INS 0x05 selects on-screen display rather than printing.
        packet.setP2((byte) 0x02);
        packet.setData(data);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 设置金额
     *
     * @param amount 金额信息
     */
    public ApduRequest buildSetAmount(int amount) throws Exception {
        // Amount setting: INS 0x0A, P1 0x00, P2 0x00.
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x0A);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        // The amount is sent as two bytes, high byte first: 1000 gives 1000/256 = 3 and 1000%256 =
        // 232, so the bytes are 03 E8. Only 0 to 65535 is sent intact; 70000 goes out as 11 70,
        // the same bytes as 4464.
        packet.setData(new byte[]{(byte) (amount / 256), (byte) (amount % 256)});
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 设置凸印/打印模式
     * <br>凸印模式：传入1，则读头在下次开机的时候会进入凸印模式
     * <br>打印模式：传入0，则读头在下次开机的时候会进入打印模式
     *
     * @param mode
     */
    public ApduRequest buildSetMode(int mode) throws Exception {
        // Mode setting: INS 0x0A, P1 0x01, with a one-byte payload.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x0A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        byte[] data = new byte[1];
        // mode 1 sends 0xF1 and mode 0 sends 0x01. Java zero-fills new arrays, so any other mode
        // value sends 0x00.
        if (mode == 1) {
            data[0] = (byte) 0xF1;
        } else if (mode == 0) {
            data[0] = (byte) 0x01;
        }
        packet.setData(data);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取打印状态
     *
     * @throws Exception
     */
    public ApduRequest buildGetPrintStatus() throws Exception {
        // Print status query: INS 0x0A, P1 0x02, no payload.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x0A);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 构造打印文字指令
     *
     * @param printHeadTemperature 打印头温度
     * @param textList             文字内容
     * @return
     * @throws Exception
     */
    public ApduRequest buildPrintLines(int printHeadTemperature, ArrayList<MPosPrintLine> textList) throws Exception {
        List<BERTLV> tlvlist = new ArrayList<BERTLV>();

        ByteArrayOutputStream temp = new ByteArrayOutputStream();

        // Each print line's own toByteArray output is appended in list order into one FF12 value.
        // An IOException from the stream is mapped to MPosException code 1.
        for (MPosPrintLine item : textList) {
            try {
                temp.write(item.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                throw new MPosException(1);
            }
        }
        BERTLV printContent = new BERTLV("FF12", temp.toByteArray());
        // Only the low byte of printHeadTemperature is kept, in FF11, and this record follows FF12
        // in the payload.
        BERTLV headTemperature = new BERTLV("FF11", new byte[]{(byte) printHeadTemperature});
        tlvlist.add(printContent);
        tlvlist.add(headTemperature);
        byte[] data = TlvUtils.makeTlvHex(tlvlist);

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        // Multi-line printing uses its own instruction, INS 0x0B with P1 0x03, separate from the
        // INS 0x05 text print.
        packet.setIns((byte) 0x0B);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x00);
        packet.setData(data);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * INS 0x8C, P1 0x00. The payload is two records: FF46 with the one-byte flag, then FF47 with
     * the caller's buffer unchanged.
     */
    public ApduRequest buildSendData(byte setFlagByte, byte[] dataBuffer) throws Exception {
        List<BERTLV> list = new ArrayList<BERTLV>();
        byte[] Tag_FF46 = new byte[]{setFlagByte};
        list.add(new BERTLV("FF46", Tag_FF46));
        list.add(new BERTLV("FF47", dataBuffer));
        byte[] data = TlvUtils.makeTlvHex(list);
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8C);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(data);

        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * Same instruction as buildSendData, but P1 0x01 and only the FF46 flag record, with no FF47
     * data.
     */
    public ApduRequest buildSetFlagSimple(byte setFlagByte) throws Exception {
        List<BERTLV> list = new ArrayList<BERTLV>();
        byte[] Tag_FF46_Data = new byte[]{setFlagByte};
        list.add(new BERTLV("FF46", Tag_FF46_Data));
        byte[] data = TlvUtils.makeTlvHex(list);
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8C);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        packet.setData(data);

        packet.setLe((byte) 0x00);

        return packet;
    }


    /**
     * INS 0x0F group, where P1 picks the operation: 0x00 read reversal, 0x01 set key data, 0x02
     * clear reversal. Read and clear carry no payload.
     */
    public ApduRequest buildReadReversal() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x0F);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * keyData is sent unchanged as the value of a single FF5E record, under P1 0x01.
     */
    public ApduRequest buildSetKeyData(byte[] keyData) throws Exception {
        List<BERTLV> list = new ArrayList<BERTLV>();

        list.add(new BERTLV("FF5E", keyData));
        byte[] datas = TlvUtils.makeTlvHex(list);
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x0F);
        apdu.setP1((byte) 0x01);
        apdu.setP2((byte) 0x00);
        apdu.setData(datas);
        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * Clear reversal: INS 0x0F, P1 0x02, no payload.
     */
    public ApduRequest buildClearReversal() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x0F);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 添加应用参数
     *
     * @param mPosAID 应用参数
     */
    public ApduRequest buildAddAid(MPosAID mPosAID) throws Exception {
        // INS 0x81 groups the EMV setup and flow commands, with P1 picking the operation: 0x00 add
        // AID, 0x01 get AID, 0x02 add public key, 0x03 delete public key, 0x04 byte flag, 0x05 raw
        // TLVs, 0x07 set DOL, 0x08 query DOL, 0x09 query AID, 0x10 start EMV, 0x11 add candidate,
        // 0x12 get candidates, 0x13 cardholder result, 0x14 online data, 0x15 online status.
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x00);
        apdu.setP2((byte) 0x00);
        apdu.setData(TlvUtils.makeTlvHex(mPosAID.toTLVs()));
        apdu.setLe((byte) 0x00);
        return apdu;
    }


    /**
     * 获取应用参数
     */
    public ApduRequest buildGetAid() throws Exception {
        // Get AID: P1 0x01 with no payload.
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x01);
        apdu.setP2((byte) 0x00);
        apdu.setData(null);
        apdu.setLe((byte) 0x00);
        return apdu;
    }


    /**
     * 查询应用参数
     */
    public ApduRequest buildQueryAid(MPosAID mPosAID) throws Exception {

        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x09);
        apdu.setP2((byte) 0x00);

        // Only the AID bytes from mPosAID go out, under 9F06; none of the model's other fields are
        // encoded for a query.
        BERTLV tlv = new BERTLV("9F06", mPosAID.getAid());
        apdu.setData(tlv.toBERTLVByteArray());
        apdu.setLe((byte) 0x00);

        return apdu;

    }


    /**
     * 添加公钥证书
     *
     * @param addPublicKeyParameter 公钥证书参数
     */
    public ApduRequest buildAddPublicKey(MPosAddPublicKeyParameter addPublicKeyParameter) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();


        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x02);
        apdu.setP2((byte) 0x00);
        // The public key model builds its own TLVs; this method only sets P1 0x02 around them.
        apdu.setData(TlvUtils.makeTlvHex(addPublicKeyParameter.toTLVs()));
        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * 删除公钥证书
     *
     * @param deletePublicKeyParameter 删除的公钥参数
     */
    public ApduRequest buildDeletePublicKey(MPosDeletePublicKeyParameter deletePublicKeyParameter) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();

        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x03);
        apdu.setP2((byte) 0x00);
        // Deletion sends whatever the delete parameter's toTLVs returns, under P1 0x03.
        apdu.setData(TlvUtils.makeTlvHex(deletePublicKeyParameter.toTLVs()));
        apdu.setLe((byte) 0x00);

        return apdu;
    }


    /**
     * 设置标志位
     * <ul>
     * <li>0x00(默认)：表示交易成功后，直接清空卡片信息
     * <li>0x01：表示必须有第二次指令上传从主服务器回来的处理信息，才能清空卡片中的信息
     * </ul>
     *
     * @param flag
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetByteFlag(byte flag) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x81);
        packet.setP1((byte) 0x04);
        packet.setP2((byte) 0x00);
        // The flag is wrapped as a single one-byte FF57 record and encoded directly.
        packet.setData(new BERTLV("FF57", new byte[]{flag}).toBERTLVByteArray());
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 设置TLV参数
     *
     * @param list
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetTlvs(List<BERTLV> list) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x81);
        packet.setP1((byte) 0x05);
        packet.setP2((byte) 0x00);
        // The caller's list goes straight through makeTlvHex; no tags are added, removed or
        // checked here.
        packet.setData(TlvUtils.makeTlvHex(list));
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 设置DOL数据
     *
     * @param type    DOL类型
     * @param dolList DOL数据
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetDol(DOLType type, List<String> dolList) throws Exception {
        // The DOL entries are joined into one hex text before a single conversion, so each entry
        // must already be hex text such as "9F0206".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < dolList.size(); i++) {
            stringBuilder.append(dolList.get(i));
        }

        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x07);
        apdu.setP2((byte) 0x00);
        List<BERTLV> bertlvList = new ArrayList<BERTLV>();

        // FF55 carries the DOL type's byte value and is placed before the FF56 record.
        bertlvList.add(new BERTLV("FF55", new byte[]{type.value()}));


        // The leading byte counts list entries, not bytes: ["9F0206", "9505"] gives 02 followed by
        // 9F 02 06 95 05. A list of 256 entries wraps the count to 00.
        byte[] valueLength = new byte[]{(byte) (dolList.size() & 0xFF)};
        byte[] value = StringUtil.hexStringToBytes(stringBuilder.toString());
        byte[] valueData = new byte[valueLength.length + value.length];
        System.arraycopy(valueLength, 0, valueData, 0, valueLength.length);
        System.arraycopy(value, 0, valueData, valueLength.length, value.length);

        // The FF56 value is the entry-count byte followed by all entry bytes, built by the two
        // array copies above.
        bertlvList.add(new BERTLV("FF56", valueData));

        apdu.setData(TlvUtils.makeTlvHex(bertlvList));
        apdu.setLe((byte) 0x00);

        return apdu;
    }


    /**
     * 查询DOL数据
     *
     * @param type DOL类型
     * @return
     * @throws Exception
     */
    public ApduRequest buildQueryDol(DOLType type) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x81);
        packet.setP1((byte) 0x08);
        packet.setP2((byte) 0x00);


        List<BERTLV> bertlvList = new ArrayList<BERTLV>();

        // A DOL query sends only the FF55 type record, using the same encoding as buildSetDol.
        bertlvList.add(new BERTLV("FF55", new byte[]{type.value()}));

        packet.setData(TlvUtils.makeTlvHex(bertlvList));
        packet.setLe((byte) 0x00);
        return packet;
    }


    /**
     * 开始EMV流程
     *
     * @param mPosEMVStartParameter EMV流程开启参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildStartEmv(MPosEMVStartParameter mPosEMVStartParameter) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x10);

        // P2 is a bitmask built from the forbid flags: magnetic stripe 0x04, contactless 0x02,
        // contact 0x01. Forbidding magnetic and contact gives 0x05; forbidding nothing leaves
        // 0x00.
        byte p2 = 0x00;

        if (mPosEMVStartParameter.isForbidMagicCard()) {
            p2 |= 0x04;    //禁止刷磁条卡
        }

        if (mPosEMVStartParameter.isForbidContactlessCard()) {
            p2 |= 0x02;    //禁止非接触卡
        }

        if (mPosEMVStartParameter.isForbidContactCard()) {
            p2 |= 0x01;    //禁止接触卡
        }

        apdu.setP2(p2);
        // The rest of the start parameters travel as TLVs from the model, separate from the
        // interface restrictions carried in P2.
        apdu.setData(TlvUtils.makeTlvHex(mPosEMVStartParameter.toTLVs()));
        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * 添加候选AID
     *
     * @param mPosCandidateAID 候选AID
     * @return
     * @throws Exception
     */
    public ApduRequest buildAddCandidateAid(MPosCandidateAID mPosCandidateAID) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x11);

        apdu.setP2((byte) 0x00);

        // The candidate AID model supplies the records for P1 0x11.
        apdu.setData(TlvUtils.makeTlvHex(mPosCandidateAID.toTLVs()));

        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * 获取候选AID
     *
     * @param tag9F06List 未使用，数据域始终为空
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetCandidate(List<BERTLV> tag9F06List) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();

        // Header only: P1 0x12, and the data field is always null.
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x12);

        apdu.setP2((byte) 0x00);

        apdu.setData(null);
        apdu.setLe((byte) 0x00);

        return apdu;
    }

    /**
     * 设置持卡人校验结果
     *
     * @param mPosCardHolderValidResult 持卡人校验结果
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetCardholderResult(MPosCardHolderValidResult mPosCardHolderValidResult) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();

        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x13);

        apdu.setP2((byte) 0x00);


        // The cardholder verification result model supplies the TLVs sent under P1 0x13.
        apdu.setData(TlvUtils.makeTlvHex(mPosCardHolderValidResult.toTLVs()));

        apdu.setLe((byte) 0x00);

        return apdu;
    }


    /**
     * 设置联机数据
     *
     * @param pboc_onlineData 联机数据
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetOnlineData(MPosPBOCOnlineData pboc_onlineData) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();

        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x14);

        // Online data uses P2 0x01, while the other commands in this INS group use 0x00 or the
        // start-EMV bitmask.
        apdu.setP2((byte) 0x01);
        apdu.setData(TlvUtils.makeTlvHex(pboc_onlineData.toTLVs()));

        apdu.setLe((byte) 0x00);

        return apdu;
    }

    /**
     * 获取联机状态
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetOnlineStatus() throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();

        // Online status query: P1 0x15, P2 0x00.
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x81);
        apdu.setP1((byte) 0x15);

        apdu.setP2((byte) 0x00);

        apdu.setLe((byte) 0x00);
        return apdu;
    }


    /**
     * 灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadKey(LoadKeyParameter loadKeyParam) throws Exception {
        // INS 0x8A groups key, MAC, PIN, track and PAN commands. Under P1 0x01, P2 picks the
        // key-loading form: 0x01 here, then 0xE1, 0xF1, 0x03, 0x02, 0x03 and 0xEF in the builders
        // below.
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x01);
        // The getters are compared with null, so they return boxed values. A null parameter or a
        // null index, ID or key throws IllegalArgumentException before any payload is built.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        // Payload layout: master key index, key ID, then the key bytes. A 16-byte key gives an
        // 18-byte data field.
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 利用纯密文灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadKeyVariant2(LoadKeyParameter loadKeyParam) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0xE1);
        // Same null checks and payload layout as buildLoadKey; only P2 differs, here 0xE1.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 利用CMAC认证灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadKeyVariant3(LoadKeyParameter loadKeyParam) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0xF1);
        // Same null checks and payload layout as buildLoadKey; only P2 differs, here 0xF1.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }
    /**
     * 利用GMAC认证灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadMacKey(LoadKeyParameter loadKeyParam) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x03);
        // Same null checks and payload layout as buildLoadKey; only P2 differs, here 0x03.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }
    /**
     * 利用SHA1+DES(3)认证灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadPinKey(LoadKeyParameter loadKeyParam) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x02);
        // Same null checks and payload layout as buildLoadKey; only P2 differs, here 0x02.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 利用SHA256+DES(3)认证灌工作密钥
     *
     * @param loadKeyParam 工作密钥参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildLoadSessionKey(LoadKeyParameter loadKeyParam) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x03);
        // Same null checks and payload layout as buildLoadKey; only P2 differs, here 0x03.
        if (loadKeyParam == null || loadKeyParam.getMasterKeyIndex() == null || loadKeyParam.getKeyID() == null || loadKeyParam.getKey() == null)
            throw new IllegalArgumentException();
        byte[] command = new byte[2 + loadKeyParam.getKey().length];
        command[0] = loadKeyParam.getMasterKeyIndex();
        command[1] = loadKeyParam.getKeyID();
        System.arraycopy(loadKeyParam.getKey(), 0, command, 2, loadKeyParam.getKey().length);
        packet.setData(command);
        packet.setLe((byte) 0x00);
        return packet;
    }


    /**
     * 计算传入数据的MAC值
     *
     * @param mPocCalculateMacDataIn 传入数据
     * @return
     * @throws Exception
     */
    public ApduRequest buildCalculateMac(MPocCalculateMacDataIn mPocCalculateMacDataIn) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);

        // MAC calculation sends the input model's TLVs under P1 0x02.
        packet.setData(TlvUtils.makeTlvHex(mPocCalculateMacDataIn.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }


    /**
     * 设置Map数据
     *
     * @param dataMap 输入数据
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetMapData(Map<Byte, byte[]> dataMap) throws Exception {
        byte[] mData = new byte[1024];
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x06);
        // P2 carries the number of map entries, so a map with more than 255 entries wraps this
        // count.
        packet.setP2((byte) dataMap.size());

        // Each entry is written as key byte, length byte, then data. For example, {0x01: [AA BB],
        // 0x02: [CC]} gives 01 02 AA BB 02 01 CC with P2 0x02. Entries are written in the map's
        // own key iteration order. All entries together must fit the 1024-byte scratch array, or
        // arraycopy throws an index exception.
        int count = 0;
        // 每项：键(1字节) + 数据长度(1字节) + 数据
        for (Byte key : dataMap.keySet()) {
            mData[count++] = key;
            mData[count++] = (byte) dataMap.get(key).length;
            System.arraycopy(dataMap.get(key), 0, mData, count, dataMap.get(key).length);
            count += dataMap.get(key).length;
        }
        // Only the bytes actually written are copied out, so the data field is exactly count bytes
        // long; an empty map gives an empty array.
        byte[] realData = new byte[count];
        System.arraycopy(mData, 0, realData, 0, count);
        packet.setData(realData);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取PIN数据
     *
     * @param mPosInputPinDataIn Pin数据输入
     * @return
     * @throws Exception
     */
    public ApduRequest buildInputPin(MPosInputPinDataIn mPosInputPinDataIn) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x00);
        // PIN entry is P1 0x03, with its settings taken from the input model's TLVs.
        packet.setData(TlvUtils.makeTlvHex(mPosInputPinDataIn.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }



    /**读取磁道数据指令，不进行等待刷卡，等待刷卡请使用{@link #buildWaitCard(BasicReaderListeners.WaitCardType, String, int)}
     * <ul>
     *     <li>0x01:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候,Tag='FF53'返回明文磁道数据，从SS之后开始返回(不包括起始标示符SS)
     *     <li>0x02:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之后的起始标志符。
     *     <li>0x03:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之前的所有数据
     *     <li>其它:不加密
     * </ul>
     *
     * @param mPosTrackParameter 读取磁道数据参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildReadTrack(MPosTrackParameter mPosTrackParameter) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x04);
        // The three track-read builders send identical payloads from the track parameter's TLVs
        // and differ only in P2: 0x01 here, 0x00 and 0x02 in the two variants.
        packet.setP2((byte) 0x01);

        packet.setData(TlvUtils.makeTlvHex(mPosTrackParameter.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }
    /**读取磁道数据指令，不进行等待刷卡，等待刷卡请使用{@link #buildWaitCard(BasicReaderListeners.WaitCardType, String, int)}
     * <ul>
     *     <li>0x01:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候,Tag='FF53'返回明文磁道数据，从SS之后开始返回(不包括起始标示符SS)
     *     <li>0x02:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之后的起始标志符。
     *     <li>0x03:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之前的所有数据
     *     <li>其它:不加密
     * </ul>
     *
     * @param mPosTrackParameter 读取磁道数据参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildReadTrackVariant2(MPosTrackParameter mPosTrackParameter) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x04);
        // P2 0x00 form of the track read.
        packet.setP2((byte) 0x00);

        packet.setData(TlvUtils.makeTlvHex(mPosTrackParameter.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }
    /**读取磁道数据指令，不进行等待刷卡，等待刷卡请使用{@link #buildWaitCard(BasicReaderListeners.WaitCardType, String, int)}
     * <ul>
     *     <li>0x01:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候,Tag='FF53'返回明文磁道数据，从SS之后开始返回(不包括起始标示符SS)
     *     <li>0x02:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之后的起始标志符。
     *     <li>0x03:进行加密,明文起始标志符：该参数仅对明文有效,当不加密的时候，Tag:'FF53'返回明文磁道数据，包含SS之前的所有数据
     *     <li>其它:不加密
     * </ul>
     *
     * @param mPosTrackParameter 读取磁道数据参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildReadTrackVariant3(MPosTrackParameter mPosTrackParameter) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x04);
        // P2 0x02 form of the track read.
        packet.setP2((byte) 0x02);

        packet.setData(TlvUtils.makeTlvHex(mPosTrackParameter.toTLVs()));
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取PAN数据
     *
     * @param panParameter 获取PAN测参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildPanData(PANParameter panParameter) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x8A);
        apdu.setP1((byte) 0x05);
        // PAN request under P1 0x05; P2 0x00 here, while the variant below uses 0x01 with the same
        // TLV payload.
        apdu.setP2((byte) 0x00);

        apdu.setData(TlvUtils.makeTlvHex(panParameter.toTLVs()));
        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * 32位用户应用标识
     *
     * @param panParameter 获取PAN测参数
     * @return
     * @throws Exception
     */
    public ApduRequest buildPanDataVariant2(PANParameter panParameter) throws Exception {
        BasicRequestPacket apdu = new BasicRequestPacket();
        apdu.setCla((byte) 0xFF);
        apdu.setIns((byte) 0x8A);
        apdu.setP1((byte) 0x05);
        // P2 0x01 form of the PAN request; the payload matches buildPanData.
        apdu.setP2((byte) 0x01);

        apdu.setData(TlvUtils.makeTlvHex(panParameter.toTLVs()));
        apdu.setLe((byte) 0x00);
        return apdu;
    }

    /**
     * 设置原始的6号包
     *
     * @param bytes 指令
     * @return
     * @throws Exception
     */
    public ApduRequest buildGetEncryptData(byte[] bytes) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x06);
        packet.setP2((byte) 0x00);

        // The caller's bytes become the data field as they are, with no TLV wrapping, under P1
        // 0x06, P2 0x00.
        packet.setData(bytes);

        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取IC卡数据
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildQueryKeyInfo() throws Exception {
        // INS 0x8B group, where P1 picks the operation: 0x00 and 0x01 are header-only queries,
        // 0x02 and 0x04 carry caller bytes unchanged, and 0x03 is another header-only request.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8B);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取IC卡数据的序列码
     *
     * @return
     * @throws Exception
     */
    public ApduRequest buildAcquireTerminalAuthenData() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8B);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    /**
     * 获取IC卡持卡人姓名
     */
    public ApduRequest buildSendRaw(byte[] bytes) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8B);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);
        // The bytes are passed through without any framing, so the caller must supply the complete
        // payload.
        packet.setData(bytes);
        packet.setLe((byte) 0x00);
        return packet;
    }


    /**
     * Header-only request: INS 0x8B, P1 0x03.
     */
    public ApduRequest buildAcquireKeyLoadRequestData() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8B);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    public ApduRequest buildSendRawAlt(byte[] bytes) throws Exception {

        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8B);
        packet.setP1((byte) 0x04);
        packet.setP2((byte) 0x00);
        // Same raw pass-through as buildSendRaw, but under P1 0x04.
        packet.setData(bytes);
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 带密钥标号的灌工作密钥
     *
     * @param keyID       对哪一组密钥灌密钥
     * @param devriveKeys 数据
     * @return
     * @throws Exception
     */
    public ApduRequest buildSetKeyWithHeader(Byte keyID, byte[] devriveKeys) throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();

        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x8A);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0xEF);

        packet.setData(devriveKeys);
        packet.setLe((byte) 0x00);

        // This array becomes the data field the packet carries: keyID, then 0x00, then the derived
        // key bytes. For example, keyID 0x02 with 16 key bytes gives 18 bytes starting 02 00. A
        // null keyID throws NullPointerException when it is unboxed.
        byte[] commandString = new byte[2 + devriveKeys.length];
        commandString[0] = keyID;
        commandString[1] = 0x00;
        System.arraycopy(devriveKeys, 0, commandString, 2, devriveKeys.length);
        packet.setData(commandString);

        return packet;
    }


    /**
     * INS 0x10 group for segmented data, where P1 picks the step: 0x00 create, 0x01 single DF22
     * segment, 0x02 DF22 with index, 0x03 DF23 total, 0x04 read the record count.
     */
    public ApduRequest buildPfCreate() throws Exception {
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x10);
        packet.setP1((byte) 0x00);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);
        return packet;
    }

    public ApduRequest buildSetDF22(byte[] data) throws Exception {
        List<BERTLV> list = new ArrayList<BERTLV>();
        // The caller's bytes form a single DF22 record, with no index attached.
        list.add(new BERTLV("DF22", data));

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x10);
        packet.setP1((byte) 0x01);
        packet.setP2((byte) 0x00);
        packet.setData(TlvUtils.makeTlvHex(list));
        packet.setLe((byte) 0x00);

        return packet;
    }

    public ApduRequest buildSetDF22Index(int indexOfList, byte[] data) throws Exception {
        List<BERTLV> list2 = new ArrayList<BERTLV>();
        byte[] indexData = new byte[2];
        list2.add(new BERTLV("DF22", data));
        // The index is sent as two bytes, high byte first: index 258 gives 01 02. Indices above
        // 65535 lose their upper bits.
        indexData[0] = (byte) (indexOfList / 256);        //数据索引(2个字节)
        indexData[1] = (byte) (indexOfList % 256);
        // DF22 comes first and DF23 second in this payload, so the segment and its index travel
        // together in one command.
        list2.add(new BERTLV("DF23", indexData));    //表示第几包数据

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x10);
        packet.setP1((byte) 0x02);
        packet.setP2((byte) 0x00);
        packet.setData(TlvUtils.makeTlvHex(list2));
        packet.setLe((byte) 0x00);

        return packet;
    }


    public ApduRequest buildSetDF23(int totalSegment) throws Exception {
        List<BERTLV> list3 = new ArrayList<BERTLV>();
        byte[] indexData = new byte[2];

        // Same two-byte, high-first encoding as the segment index: 300 segments gives 01 2C. Here
        // DF23 carries the total under P1 0x03, instead of an index under P1 0x02.
        indexData[0] = (byte) (totalSegment / 256);        //2个字节，高位在前
        indexData[1] = (byte) (totalSegment % 256);
        list3.add(new BERTLV("DF23", indexData));

        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x10);
        packet.setP1((byte) 0x03);
        packet.setP2((byte) 0x00);
        packet.setData(TlvUtils.makeTlvHex(list3));
        packet.setLe((byte) 0x00);
        return packet;
    }


    public ApduRequest buildPfReadRecCount() throws Exception {

        // Record count query: INS 0x10, P1 0x04, no payload.
        BasicRequestPacket packet = new BasicRequestPacket();
        packet.setCla((byte) 0xFF);
        packet.setIns((byte) 0x10);
        packet.setP1((byte) 0x04);
        packet.setP2((byte) 0x00);
        packet.setData(null);
        packet.setLe((byte) 0x00);

        return packet;
    }

    /**
     * 解析读头返回的APDU
     */
    public BasicResponsePacket parseResponse(byte[] rawResponsePacket) {
        // All parsing is done by BasicResponsePacket.fromBytes; this method adds no length or
        // status-word checks of its own.
        BasicResponsePacket response = new BasicResponsePacket();
        response.fromBytes(rawResponsePacket);
        return response;
    }
}
