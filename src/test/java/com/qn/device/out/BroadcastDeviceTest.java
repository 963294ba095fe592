/*
 * Checks a QNBleBroadcastDevice built by QNBleApi.buildBroadcastDevice from a hand-made advert.
 * scanned fills a 31-byte advert in which the device type, steadiness bit and unit code vary. The
 * first test follows one advert through unit detection, a measurement for a user, a Parcel round
 * trip and a unit sync, checking the ConfigHolder config set in setUp along the way. The second
 * test checks the error codes for a type that cannot change unit, an empty device, an unsupported
 * unit and an unsteady reading.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Parcel;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import sdk.core.internal.config.ConfigHolder;

/**
 * A broadcast scale seen by the app: its reading and unit from the advert, the measurement made
 * from it, and the unit the app sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastDeviceTest {

    private QNBleApi api;
    private Application context;
    private BluetoothAdapter adapter;
    private final QNConfig config = new QNConfig();
    /**
     * A one-element array lets the lambdas store the last code. Each assertion reads the code left
     * by the call just before it.
     */
    private final int[] status = new int[1];

    @Before
    public void setUp() {
        api = Licensed.begin("0513", "4");
        context = RuntimeEnvironment.getApplication();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // A non-default duration that the unit sync must leave unchanged.
        config.setDuration(5000);
        ConfigHolder.getInstance().setConfig(config);
    }

    @After
    public void tearDown() {
        Licensed.end();
    }

    /** A broadcast scale's advert: 65.40 kg, resistance 480, the given unit code and steadiness. */
    private QNBleBroadcastDevice scanned(int type, int broadcastUnit, boolean steady) {
        byte[] name = "QN-S3".getBytes();
        // 31 bytes, the size of a legacy BLE advert; bytes not set stay zero.
        byte[] record = new byte[31];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = 6; record[i++] = 0x09;
        for (byte b : name) record[i++] = b;
        // Length 20 covers the 0xFF type at 11 and bytes 12 through 30, the rest of the record.
        // The model id 0x13, 0x05 is low byte first, and the type at 14 follows it.
        record[i++] = 20; record[i++] = (byte) 0xFF; record[i++] = 0x13; record[i++] = 0x05;
        record[14] = (byte) type;
        // Shift binds tighter than |, so steadiness sits in bit 0 and the unit code starts at bit
        // 1. Unit 2 with steady gives 5.
        record[20] = (byte) ((steady ? 1 : 0) | broadcastUnit << 1);
        record[21] = (byte) 0x8C; record[22] = 0x19;
        record[23] = (byte) 0xE0; record[24] = 0x01;
        return api.buildBroadcastDevice(adapter.getRemoteDevice("C4:00:00:00:00:05"), -50, record, (code, msg) -> status[0] = code);
    }

    @Test
    public void broadcastReadingBecomesMeasurementAndUnitSyncs() {
        QNBleBroadcastDevice device = scanned(121, 2, true);
        // Unit code 2 reads as pounds, and building the device also writes that unit into the
        // app's config.
        assertEquals(QNUnit.WEIGHT_UNIT_LB, device.getUnit());
        assertEquals(QNUnit.WEIGHT_UNIT_LB, ConfigHolder.getInstance().getConfig().getUnit());
        assertEquals("the app's other settings stay", 5000, ConfigHolder.getInstance().getConfig().getDuration());

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        QNUser user = new QNUser().initFields("u1", 168, "female", birthday.getTime(), 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, 1, 1000, new QNIndicateConfig());
        QNScaleData data = device.generateScaleData(user, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.OK.getCode(), status[0]);
        assertEquals(65.4, data.getItemValue(1), 1e-9);
        // Item 2 is close to weight over height squared: 65.4 / 2.8224 ≈ 23.17, within 0.06.
        assertEquals(65.4 / (1.68 * 1.68), data.getItemValue(2), 0.06);
        // Handed to another screen in a parcel, the device still makes the same measurement
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // The write left the position at the end, so reading must start again from 0.
        parcel.setDataPosition(0);
        QNScaleData again = QNBleBroadcastDevice.CREATOR.createFromParcel(parcel).generateScaleData(user, (code, msg) -> status[0] = code);
        assertEquals(data.getItemValue(3), again.getItemValue(3), 1e-9);

        // JIN is accepted for type 121 and replaces the unit in the config.
        device.syncUnit(QNUnit.WEIGHT_UNIT_JIN, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.OK.getCode(), status[0]);
        assertEquals("kept as the app's unit code", QNUnit.WEIGHT_UNIT_JIN, ConfigHolder.getInstance().getConfig().getUnit());
    }

    @Test
    public void unitSyncAndMeasurementRefuseWhatTheScaleCannotDo() {
        // Type 120 refuses a unit change whatever the target.
        scanned(120, 1, true).syncUnit(QNUnit.WEIGHT_UNIT_LB, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.ERROR_NOSUPPORT_MODIFY.getCode(), status[0]);
        // A device built without an advert is refused the same way.
        new QNBleBroadcastDevice().syncUnit(QNUnit.WEIGHT_UNIT_LB, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.ERROR_NOSUPPORT_MODIFY.getCode(), status[0]);
        scanned(121, 1, true).syncUnit(QNUnit.WEIGHT_UNIT_ST_ONLY, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), status[0]);
        // An unsteady reading returns null with ERROR_NOCOMPLETE_MEASURE, even for an empty
        // QNUser.
        assertNull(scanned(121, 1, false).generateScaleData(new QNUser(), (code, msg) -> status[0] = code));
        assertEquals(CheckStatus.ERROR_NOCOMPLETE_MEASURE.getCode(), status[0]);
    }
}
