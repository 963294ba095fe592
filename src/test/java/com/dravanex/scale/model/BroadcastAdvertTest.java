/*
 * Checks broadcast-scale adverts layer by layer. ScanRecord.parseFromBytes splits a raw record
 * into name, flags and manufacturer data keyed by company id, and BaseBroadcastData.buildData
 * reads a manufacturer payload for a given scale category. UnitTransform maps unit codes between
 * the broadcast and BLE forms. The last test compares the library's ScanRecord and
 * ScanFilterConverter with the platform's. `payload120` builds the payload shared by the first two
 * tests.
 */
package com.dravanex.scale.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravanex.qnble.scanner.ScanFilter;
import com.dravanex.qnble.scanner.ScanFilterConverter;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.scale.decoder.utils.UnitTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * A broadcast scale's advert, from the raw record to its weight and flags.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastAdvertTest {

    /** Manufacturer payload of a 120 scale: steady, lb, 72.35 kg, resistance 500, code 0x1234. */
    private static byte[] payload120(boolean steady) {
        // 31 bytes; the second test shows a 30-byte payload yields null for category 120.
        byte[] data = new byte[31];
        // Unit 2 shifted past the steady bit gives 4, and steady adds 1, so the byte is 5.
        data[20] = (byte) ((steady ? 1 : 0) | (2 << 1));
        data[21] = (byte) 0x43; // 7235 = 0x1C43, little-endian
        data[22] = (byte) 0x1C;
        data[23] = (byte) 0xF4; // 500 = 0x01F4, little-endian
        data[24] = (byte) 0x01;
        data[29] = (byte) 0x12;
        data[30] = (byte) 0x34;
        return data;
    }

    @Test
    public void advertRecordToSteadyBroadcastWeight() {
        byte[] payload = payload120(true);
        // 3 bytes of flags, 6 of name (length, type, "QN-S"), 4 of manufacturer header (length,
        // 0xFF, two company bytes), the payload, and two zero bytes left after it.
        byte[] record = new byte[3 + 6 + 4 + payload.length + 2];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;              // flags
        record[i++] = 5; record[i++] = 0x09; record[i++] = 'Q'; record[i++] = 'N'; record[i++] = '-'; record[i++] = 'S'; // name
        // The length counts the type byte and the two company bytes as well: 31 + 3 = 34.
        record[i++] = (byte) (payload.length + 3); record[i++] = (byte) 0xFF;   // manufacturer data
        // The company id is stored low byte first, so 0xCD 0xAB reads as 0xABCD.
        record[i++] = (byte) 0xCD; record[i++] = (byte) 0xAB;                   // company id 0xABCD
        System.arraycopy(payload, 0, record, i, payload.length);

        ScanRecord scanRecord = ScanRecord.parseFromBytes(record);
        assertEquals("QN-S", scanRecord.getDeviceName());
        assertEquals(6, scanRecord.getAdvertiseFlags());
        // The parsed manufacturer data is the payload alone, without the company id bytes.
        assertArrayEquals(payload, scanRecord.getManufacturerSpecificData(0xABCD));

        BaseBroadcastData data = BaseBroadcastData.buildData(scanRecord.getManufacturerSpecificData(0xABCD), 120);
        // 7235 at 0.01 kg steps is 72.35.
        assertEquals(72.35, data.getWeight(), 1e-9);
        assertTrue(data.isSteady());
        assertEquals(2, data.getUnitType());
        assertEquals(500, data.getResistanceValue());
        assertEquals(0x1234, data.getMeasureCode());
    }

    @Test
    public void unsteadyOrShortAdvertsCarryNoResult() {
        // Category 121 with the steady bit clear still gives an object, but with resistance and
        // measure code zero even though the payload holds 500 and 0x1234.
        BaseBroadcastData measuring = BaseBroadcastData.buildData(payload120(false), 121);
        assertFalse(measuring.isSteady());
        assertEquals(0, measuring.getResistanceValue());
        assertEquals(0, measuring.getMeasureCode());
        assertNull(BaseBroadcastData.buildData(new byte[30], 120));
        // The same valid payload gives null for category 100.
        assertNull(BaseBroadcastData.buildData(payload120(true), 100));
    }

    @Test
    public void broadcastAndBleUnitCodesMap() {
        // kg, lb, jin and st:lb both ways; the st code 0 only with the flag
        assertEquals(1, UnitTransform.broadcastToBle(1));
        assertEquals(4, UnitTransform.broadcastToBle(3));
        assertEquals(8, UnitTransform.broadcastToBle(0, true));
        assertEquals(3, UnitTransform.bleToBroadcast(4));
        assertEquals(0, UnitTransform.bleToBroadcast(8, true));
        assertEquals(2, UnitTransform.bleToBroadcast(16));
    }

    @Test
    public void longServiceUuidsAndFiltersReadAsThePlatformDoes() {
        UUID service = UUID.fromString("0783B03E-8535-B5A0-7140-A304D2495CB7");
        // 18 bytes: length 17, type 0x07 (complete list of 128-bit service UUIDs), then the UUID's
        // 16 bytes little-endian, least significant half first.
        ByteBuffer le = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        le.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        byte[] record = le.array();
        assertEquals(android.bluetooth.le.ScanRecord.parseFromBytes(record).getServiceUuids(),
                ScanRecord.parseFromBytes(record).getServiceUuids());
        assertEquals(service, ScanRecord.parseFromBytes(record).getServiceUuids().get(0).getUuid());

        // A filter on the name alone, without service data
        ScanFilter byName = new ScanFilter(null, "QN-Scale", null, null, null, null, -1, null, null);
        assertEquals("QN-Scale", ScanFilterConverter.toPlatformFilter(byName).getDeviceName());
    }
}
