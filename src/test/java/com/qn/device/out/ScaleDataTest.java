/*
 * Checks how a measurement becomes the indicators an app reads. setUp saves a config for model
 * 0512 with method 4 and show types 3 to 19 without 16, then builds the device and a 35-year-old,
 * 175 cm male user from it. The measured helper runs ScaleMeasuredBean.generate on a 76.0 kg
 * reading with the given impedances, and QNScaleData.convertData turns the result into items. The
 * tests check that the items agree with each other, that they change in the right direction with
 * impedance, the split into body segments for eight electrodes, and the resistance threshold taken
 * against an earlier hmac.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.yl.pack.YLPacker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sdk.core.internal.util.DeviceConfigStore;

/**
 * A measurement as the app receives it: body composition from ScaleMeasuredBean.generate, the
 * items of QNScaleData.convertData, and the resistance threshold against an earlier hmac.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleDataTest {

    private QNBleDevice device;
    private QNUser user;

    @Before
    public void setUp() {
        // The items convertData produces depend on this saved model: its method and its list of
        // shown types.
        FileData.ModelsBean model = new FileData.ModelsBean();
        model.setInternalModel("0512");
        model.setModel("CS20M");
        model.setMethod(4);
        List<Integer> shown = new ArrayList<>();
        for (int type = 3; type <= 19; type++) {
            // Type 16 is left out of the shown types, which is part of why item 16 stays null
            // below.
            if (type != 16) {
                shown.add(type);
            }
        }
        model.setShowTypes(shown);
        FileData fileData = new FileData();
        fileData.setModels(Collections.singletonList(model));
        // Saved to the shared store, so tearDown must clear it.
        DeviceConfigStore.save(fileData);
        device = new QNBleDevice().initFromModel("0512", "C4:00:00:00:00:02");
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        // Each test measures this same user, born 35 years before today.
        user = new QNUser().initFields("u1", 175, "male", birthday.getTime(), 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 1.0, 1, 1000, new QNIndicateConfig());
    }

    @After
    public void tearDown() {
        // Saves an empty config, so a later test does not pick up model 0512.
        DeviceConfigStore.save(new FileData());
    }

    /** A four-electrode measurement as the decoder hands it on, made into indicators by generate. */
    private BleScaleData measured(int r50, int r500) {
        BleScaleData data = new BleScaleData();
        data.setWeight(76.0);
        data.setMeasureTime(new Date());
        data.setResistance50(r50);
        data.setResistance500(r500);
        // The raw and true resistances are set equal, so any later adjustment starts from the
        // value passed in.
        data.setTrueResistance50(r50);
        data.setTrueResistance500(r500);
        data.setMac(device.getMac());
        // The method comes from the device and so from the saved config's method 4.
        data.setMethod(device.getProtocolMethod());
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user.toBleUser(user, false));
        bean.setScaleProtocolType(0);
        return bean.generate().getData();
    }

    @Test
    public void fourElectrodeMeasurementBecomesConsistentItems() throws Exception {
        QNScaleData scaleData = new QNScaleData().convertData(device, measured(500, 450), user);

        double weight = scaleData.getItemValue(1);
        // The 76.0 kg set in measured comes out as 75.0 kg, with the clothes weight taken off only
        // once.
        assertEquals("clothes weight taken off once", 75.0, weight, 1e-9);
        // BMI is weight over height in metres squared: 75 / (1.75 × 1.75) ≈ 24.49, with a
        // tolerance of 0.06.
        assertEquals(weight / (1.75 * 1.75), scaleData.getItemValue(2), 0.06);
        double fatRate = scaleData.getItemValue(3);
        assertTrue("body fat " + fatRate, fatRate > 5 && fatRate < 40);
        // Fat mass (weight × rate / 100) plus item 12 must add back to the weight, within 0.1 kg.
        assertEquals(weight, weight * fatRate / 100 + scaleData.getItemValue(12), 0.1);
        for (int type = 3; type <= 15; type++) {
            assertNotNull("item " + type, scaleData.getItem(type));
        }
        assertNull("no heart rate measured", scaleData.getItem(16));
        // Item 33 lies outside the shown types 3 to 19 and is still present.
        assertNotNull(scaleData.getItem(33));
        assertNull("no eight-electrode items", scaleData.getItem(101));

        JSONObject hmac = new JSONObject(YLPacker.unpack(scaleData.getHmac()));
        // The adjusted resistance stored in the hmac is the 500 passed in, since no threshold has
        // been applied yet.
        assertEquals(500, hmac.getInt("resistance_50_adjust"));
        assertEquals("0512", hmac.getString("model_id"));
    }

    @Test
    public void indicatorsFollowTheImpedanceAndTheMethod() {
        QNScaleData lowImpedance = new QNScaleData().convertData(device, measured(400, 360), user);
        QNScaleData highImpedance = new QNScaleData().convertData(device, measured(650, 590), user);
        // With a higher impedance the body fat rate (item 3) must rise and item 12 must fall.
        assertTrue(lowImpedance.getItemValue(3) < highImpedance.getItemValue(3));
        assertTrue(lowImpedance.getItemValue(12) > highImpedance.getItemValue(12));

        BleScaleData weightOnly = measured(500, 450);
        // Initialised again with method 1, the data has zero body fat but still a positive BMI.
        weightOnly.init(1, user.toBleUser(user, false), 0);
        assertEquals(0, weightOnly.getBodyfat(), 0);
        assertTrue(weightOnly.getBmi() > 0);
    }

    @Test
    public void eightElectrodeMeasurementSplitsIntoSegments() {
        // Both resistance pairs are zero here; the segment impedances are set by
        // AppListener.eightElectrodes.
        BleScaleData data = measured(0, 0);
        AppListener.eightElectrodes(data);
        data.setMethod(7);
        // The method must be 7 before calcEightData is called, so the segment values are computed
        // for eight electrodes.
        data.calcEightData(user.toBleUser(user, false), false);

        QNScaleData scaleData = new QNScaleData().convertData(device, data, user);
        double muscles = 0;
        double fats = 0;
        // Types 101 to 105 are segment muscle masses, and type + 5 (106 to 110) is the fat of the
        // same segment.
        for (int type = 101; type <= 105; type++) {
            muscles += scaleData.getItemValue(type);
            fats += scaleData.getItemValue(type + 5);
        }
        // The five segment muscles must add up to the total muscle mass, and the five segment fats
        // to the total fat mass, each within 0.3 kg.
        assertEquals(data.getMuscleMass(), muscles, 0.3);
        assertEquals(data.getWeight() * data.getBodyfat() / 100, fats, 0.3);
        // Muscle types 101-105: right arm, left arm, trunk, right leg, left leg
        double limbs = 0;
        for (int type : new int[]{101, 102, 104, 105}) {
            assertTrue("limb " + type + ": " + scaleData.getItemValue(type), scaleData.getItemValue(type) > 1);
            limbs += scaleData.getItemValue(type);
        }
        double trunk = scaleData.getItemValue(103);
        // The trunk muscle must be larger than all four limbs together and smaller than the
        // whole-body total.
        assertTrue("trunk " + trunk + " between the limbs " + limbs + " and the total", trunk > limbs && trunk < muscles);
        // Each limb's fat rate near the whole body's
        for (int type : new int[]{101, 102, 104, 105}) {
            double fat = scaleData.getItemValue(type + 5);
            // A limb's fat rate is its fat over its fat plus muscle, as a percent, and must be
            // within 10 points of the whole body's.
            double rate = fat / (fat + scaleData.getItemValue(type)) * 100;
            assertEquals("limb " + type + " fat rate", data.getBodyfat(), rate, 10);
        }
        // Items 111 and 117 and the other listed ones must also be filled for an eight-electrode
        // reading.
        for (int type : new int[]{21, 22, 27, 28, 29, 30, 31, 32, 111, 117}) {
            assertNotNull("item " + type, scaleData.getItem(type));
        }
    }

    @Test
    public void fatThresholdClampsResistancesToTheLastMeasurement() throws Exception {
        // The reference hmac comes from a 500/450 measurement.
        String lastHmac = new QNScaleData().convertData(device, measured(500, 450), user).getHmac();
        QNScaleData scaleData = new QNScaleData().convertData(device, measured(650, 600), user);
        int[] status = new int[1];
        // With threshold 5.0 against that hmac, the 650/600 measurement is checked, and the
        // callback reports the status code.
        scaleData.setFatThreshold(lastHmac, 5.0, (code, msg) -> status[0] = code);

        assertEquals(CheckStatus.OK.getCode(), status[0]);
        JSONObject hmac = new JSONObject(YLPacker.unpack(scaleData.getHmac()));
        // Each adjusted resistance is lowered by 50: 650 becomes 600, and 600 becomes 550.
        assertEquals(600, hmac.getInt("resistance_50_adjust"));
        assertEquals(550, hmac.getInt("resistance_500_adjust"));
        // Item 1 is still 75.0 after the threshold, so applying it does not take the clothes
        // weight off again.
        assertEquals("clothes not taken off again", 75.0, scaleData.getItemValue(1), 1e-9);

        // A packed empty JSON object as the earlier hmac makes the call report
        // ERROR_ILLEGAL_ARGUMENT.
        scaleData.setFatThreshold(YLPacker.pack("{}"), 5.0, (code, msg) -> status[0] = code);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), status[0]);
    }
}
