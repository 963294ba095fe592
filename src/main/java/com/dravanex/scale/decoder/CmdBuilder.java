/*
 * Static helpers that build the byte frames sent to the scale. Nearly every builder ends in
 * buildCmd, which lays out the command byte, the total frame length, a subcommand, the payload
 * bytes and a one-byte additive checksum. The other helpers only prepare payloads: a user profile
 * clamped to fixed ranges, a time value split into four bytes, and check values that mix time
 * bytes with MAC bytes. The class holds no state, so calls do not depend on one another.
 */
package com.dravanex.scale.decoder;

import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ConvertUtils;

/**
 * Describe:  command builder
 */
public class CmdBuilder {
    /**
     * Command bytes written at index 0: time sync, over/ack info, model check and test frames
     * respectively.
     */
    private static final int CMD_TABLE_TIME = 0x20;
    private static final int CMD_ALT_INFO = 0x1f;
    private static final int CMD_MODEL = 0x40;
    private static final int CMD_TEST = 0x32;

    /**
     * build end measurement command
     */
    public static byte[] buildEndAutomationCmd() {
        // A fixed frame with the buildCmd layout: 0xFD, length 5, subcommand 113, one data byte,
        // then a checksum of -3+5+113+1 = 116.
        int dataLen = 5;
        byte[] bytes = new byte[dataLen];
        bytes[0] = (byte) -3;
        bytes[1] = 5;
        bytes[2] = 113;
        bytes[3] = 1;
        for (int i = 0; i < 4; i++) {
            bytes[4] += bytes[i];
        }
        return bytes;
    }

    public static byte[] buildCmd(int cmd, int subCmd, int... data) {
        // The length byte counts the whole frame, three header bytes plus the payload plus the
        // checksum, so a frame with two data values is 6 bytes long.
        int dataLen = 4 + data.length;
        byte[] dataBytes = new byte[dataLen];
        dataBytes[0] = (byte) cmd;
        dataBytes[1] = (byte) dataLen;
        dataBytes[2] = (byte) subCmd;
        for (int i = 0; i < data.length; i++) {
            // Each int is cast to a byte, so only its low 8 bits are sent.
            dataBytes[i + 3] = (byte) data[i];
        }
        // The checksum is the sum of every earlier byte, kept to 8 bits; for example
        // buildCmd(0x1f, 1, 2) gives 0x1f, 5, 1, 2 and a checksum of 31+5+1+2 = 39 (0x27).
        for (int i = 0; i < dataBytes.length - 1; i++) {
            dataBytes[dataBytes.length - 1] += dataBytes[i];
        }
        return dataBytes;
    }

    public static byte[] buildCmdOther(int cmd, int subCmd, int... data) {
        // Builds the same frame layout and checksum as buildCmd.
        int dataLen = 4 + data.length;
        byte[] dataBytes = new byte[dataLen];
        dataBytes[0] = (byte) cmd;
        dataBytes[1] = (byte) dataLen;
        dataBytes[2] = (byte) subCmd;
        for (int i = 0; i < data.length; i++) {
            dataBytes[i + 3] = (byte) data[i];
        }
        for (int i = 0; i < dataBytes.length - 1; i++) {
            dataBytes[dataBytes.length - 1] += dataBytes[i];
        }
        return dataBytes;

    }

    public static byte[] buildOverCmd(int isReceived, int overId) {
        return buildCmd(CMD_ALT_INFO, isReceived, overId);
    }

    public static byte[] buildUserInfoCmd(int format, int code, BleUser user) {
        // The height is clamped to 60..220 and the age to 6..80 before sending, so a height of 230
        // goes out as 220 and an age of 3 as 6. The user id is always 1, and the result is an
        // 8-byte frame.
        int height = user.getHeight();
        int age = user.calcAge();
        int sex = user.getGender();
        int userId = 1;

        int adjHeight = height;
        if (height < 60) {
            adjHeight = 60;
        } else if (height > 220) {
            adjHeight = 220;
        }
        int adjAge = age;
        if (age < 6) {
            adjAge = 6;
        } else if (age > 80) {
            adjAge = 80;
        }
        return buildCmd(format, code, adjHeight, adjAge, sex, userId);
    }

    public static byte[] builderTimeCmd(int isReceived, long time) {
        return buildCmd(CMD_TABLE_TIME, isReceived, builderTimeData(time));
    }

    public static int[] builderTimeData(long time) {
        // Converts milliseconds to whole seconds since the base that DecoderConst returns, then
        // writes the four bytes least significant first; an offset of 0x01020304 gives {4, 3, 2,
        // 1}.
        long second = time / 1000;
        long sub = second - DecoderConst.getBaseTime2000YearSeconds();
        int[] model = new int[4];
        for (int i = 0; i < 4; i++) {
            model[i] = (int) (sub >> (i * 8)) & 0xff;
        }
        return model;
    }

    public static byte[] buildModelData(int isReceived, String mac, long time) {
        int[] timeArray = builderTimeData(time);
        int[] macArray = ConvertUtils.convertMacToInts(mac);
        // The check value is the XOR of the four time bytes plus a weighted sum of the six MAC
        // bytes. It is sent as a single data byte, so buildCmd keeps only its low 8 bits. The MAC
        // array must have at least six entries.
        int timeCheck = timeArray[0] ^ timeArray[1] ^ timeArray[2] ^ timeArray[3];
        int macCheck = (macArray[5] << 1) + (macArray[4] << 1) + (macArray[3] << 1) + (macArray[2] << 2) + (macArray[1] << 2) + (macArray[0] << 2);
        return buildCmd(CMD_MODEL, isReceived, new int[]{timeCheck + macCheck});

    }

    public static byte[] buildTestData(int isReceived) {
        // A frame with no payload, so it is 4 bytes: command, length 4, subcommand and checksum.
        return buildCmd(CMD_TEST, isReceived);
    }


    /**
     * User test information
     */
    public static byte[] buildScaleData(boolean isSeven, int isReceived, String mac, boolean isResistance, long time, String age, String gender, String height, String level, int weightUnit, int genderTwo) {
        int[] timeArray = builderTimeData(time);
        int[] macArray = ConvertUtils.convertMacToInts(mac);
        // Here the check value becomes the command byte itself; it uses each time byte plus one
        // and right-shifted MAC bytes, unlike buildModelData.
        int timeCheck = (timeArray[0] + 1) ^ (timeArray[1] + 1) ^ (timeArray[2] + 1) ^ (timeArray[3] + 1);
        int macCheck = (macArray[5] >> 1) + (macArray[4] >> 1) + (macArray[3] >> 1) + (macArray[2] >> 2) + (macArray[1] >> 2) + (macArray[0] >> 2);

        // age, height, gender and level are parsed as hexadecimal strings, and Integer.parseInt
        // throws NumberFormatException on any other text. Each value is then split into two bytes.
        // The user-test field is always zero.
        byte[] ageBytes = ConvertUtils.int2Bytes(Integer.parseInt(age, 16), 2);
        byte[] userTestBytes = ConvertUtils.int2Bytes(Integer.parseInt("0000", 16), 2);
        byte[] heightBytes = ConvertUtils.int2Bytes(Integer.parseInt(height, 16), 2);
        byte[] genderBytes = ConvertUtils.int2Bytes(Integer.parseInt(gender, 16), 2);
        byte[] levelBytes = ConvertUtils.int2Bytes(Integer.parseInt(level, 16), 2);
        byte genderByte;
        // Any genderTwo value other than 1 maps to 2.
        if (genderTwo == 1) {
            genderByte = 1;
        } else {
            genderByte = 2;
        }

        if (isResistance) {
            int unit;
            // Unit code 3 maps to 1 and 2 maps to 2; code 9 and any unknown code map to 0.
            switch (weightUnit) {
                case 3:
                    unit = 1;
                    break;
                case 9:
                    unit = 0;
                    break;
                case 2:
                    unit = 2;
                    break;
                default:
                    unit = 0;
                    break;
            }
            if (isSeven) {
                return buildCmd(timeCheck + macCheck, isReceived, ageBytes[0], ageBytes[1], userTestBytes[0], userTestBytes[1],
                        heightBytes[0], heightBytes[1], genderBytes[0], genderBytes[1], levelBytes[0], levelBytes[1], unit, genderByte);
            } else {
                // Without isSeven, a genderByte of 1 drops the trailing gender byte, giving a
                // 15-byte frame instead of 16; the ten profile bytes plus unit and gender make 16.
                if (genderByte == 1) {
                    return buildCmd(timeCheck + macCheck, isReceived, ageBytes[0], ageBytes[1], userTestBytes[0], userTestBytes[1],
                            heightBytes[0], heightBytes[1], genderBytes[0], genderBytes[1], levelBytes[0], levelBytes[1], unit);
                } else {
                    return buildCmd(timeCheck + macCheck, isReceived, ageBytes[0], ageBytes[1], userTestBytes[0], userTestBytes[1],
                            heightBytes[0], heightBytes[1], genderBytes[0], genderBytes[1], levelBytes[0], levelBytes[1], unit, genderByte);
                }
            }
        } else {
            // Without resistance there is no unit byte, so the ten profile bytes plus the gender
            // byte make a 15-byte frame.
            return buildCmd(timeCheck + macCheck, isReceived, ageBytes[0], ageBytes[1], userTestBytes[0], userTestBytes[1],
                    heightBytes[0], heightBytes[1], genderBytes[0], genderBytes[1], levelBytes[0], levelBytes[1], genderByte);
        }
    }


    /**
     * Weight digit processing
     * Splits weight * 10 into a high byte and a low byte.
     */
    public static int[] codeWeight(float weight) {
        int[] weightArr = new int[2];
        // The weight is scaled to tenths and truncated. For example 65.5 kg becomes 655, the high
        // byte is 655 >> 8 = 2 and the low byte is 655 % 256 = 143.
        int weightInt = (int) (weight * 10);

        int w1 = weightInt >> 8;//high byte
        int w2 = weightInt % 256;//low byte
        weightArr[0] = w1;
        weightArr[1] = w2;
        return weightArr;

    }
}
