/*
 * Checks QNUtils.decodeShareData on share codes built in the test. group packs four bytes into one
 * 32-bit value, in a given order and each XORed with a mask, rotates it and writes it as eight hex
 * digits. Three such groups make up the 24-character code. The test decodes the code before and
 * after Licensed.begin, decodes it as a link with and without a timestamp and as a code that is
 * too short, and checks the status code of every call in order.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.CheckStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A measurement shared by another app as a 24-character code or a link with it, read back with
 * QNUtils.decodeShareData.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest {

    private final List<Integer> codes = new ArrayList<>();

    @After
    public void tearDown() {
        Licensed.end();
    }

    /** One 8-digit group of a share code: four bytes in the group's order, masked, rotated. */
    private static String group(int[] bytes, int[] order, int[] mask) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Shifts the value left a byte at a time, so bytes[order[0]] ^ mask[0] ends up in the
            // top byte.
            value = value << 8 | ((bytes[order[i]] ^ mask[i]) & 0xff);
        }
        // Rotates left by 17 within 32 bits: the top 15 bits move to the bottom, so 0x00000001
        // becomes 0x00020000; the mask drops the bits pushed above bit 31.
        value = (value << 17 | value >>> 15) & 0xFFFFFFFFL;
        return String.format("%08X", value);
    }

    /** Serial 123456, 75.00 kg and the impedance pair that gives 500 and 450. */
    private static String shareCode() {
        int[] first = {67, 74, 88, 76};
        int[] second = {87, 70, 83, 77};
        int[] serial = {0, 0x12, 0x34, 0x56};
        // 2350 goes in high byte first: 2350 >> 8 is 9, and 2350 & 0xff is 46.
        int[] weightAndR2 = {0x1D, 0x4C, 2350 >> 8, 2350 & 0xff};
        int[] r1 = {0, 600 >> 8, 600 & 0xff, 0};
        // The first and third groups share an order and a mask; the second has its own.
        return group(serial, new int[]{2, 0, 3, 1}, first) + group(weightAndR2, new int[]{3, 0, 1, 2}, second)
                + group(r1, new int[]{2, 0, 3, 1}, first);
    }

    @Test
    public void aShareCodeGivesTheScaleAndItsMeasurement() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        QNUser user = new QNUser().initFields("u1", 175, "male", birthday.getTime(), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0, 1, 1000, new QNIndicateConfig());
        // Before the licence, decoding returns null and reports ERROR_NOT_INIT_SDK, the first code
        // in the list.
        assertNull("before the licence check", QNUtils.decodeShareData(shareCode(), user, (c, m) -> codes.add(c)));
        Licensed.begin("0512", "4");
        // What the app's config says about measuring: four-electrode body fat
        sdk.core.internal.util.DeviceConfigStore.measureMethod = 4;

        QNShareData shared = QNUtils.decodeShareData(shareCode(), user, (c, m) -> codes.add(c));
        assertEquals("123456", shared.getSn());
        assertEquals(75.0, shared.getQNScaleData().getItemValue(1), 1e-9);
        assertTrue(shared.getQNScaleData().getItemValue(3) > 5);
        // Shown as a link with argument 60 and no timestamp, the code decodes to the same serial.
        QNShareData linked = QNUtils.decodeShareData("http://t.example/s?c=" + shareCode(), 60, user, (c, m) -> codes.add(c));
        assertEquals("123456", linked.getSn());

        long longAgo = System.currentTimeMillis() / 1000 - 3600;
        // A timestamp 3600 s old, with argument 60, makes the link decode to null.
        assertNull(QNUtils.decodeShareData("http://t.example/s?c=" + shareCode() + "&timestamp=" + longAgo, 60, user, (c, m) -> codes.add(c)));
        // Four characters are not a valid code and give ERROR_CODER_INVALID.
        assertNull(QNUtils.decodeShareData("0123", user, (c, m) -> codes.add(c)));
        // One code per call, in order: the one made before the licence, the two successful
        // decodes, then the two rejected ones.
        assertEquals(Arrays.asList(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), CheckStatus.OK.getCode(), CheckStatus.OK.getCode(),
                CheckStatus.ERROR_CODER_INVALID.getCode(), CheckStatus.ERROR_CODER_INVALID.getCode()), codes);
    }
}
