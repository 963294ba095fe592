/*
 * Checks the calculations an app can run with no scale connected: rebuilding body data from a
 * measurement's hmac, from a stored record and from resistances with that hmac, then physique from
 * weight alone, recalculation, the model list and unit conversion. setUp opens the licensed state
 * through Licensed.begin and tearDown closes it, and each test first overwrites the stored device
 * config through config(). measurement() builds a four-electrode reading along the same
 * BleScaleData, ScaleMeasuredBean and QNScaleData path a scale's data takes, so the hmac under
 * test is a real one. Item 3 is compared with a 0.05 tolerance throughout.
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
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import sdk.core.internal.util.DeviceConfigStore;

/**
 * The calculations an app runs without a scale: from a measurement's hmac, from a weight alone,
 * and the config's model list and unit conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    /**
     * One address for every device and stored record here, so all of them name the same scale.
     */
    private static final String MAC = "C4:00:00:00:00:0A";

    private QNBleApi api;
    private QNUser user;
    /**
     * A fixed instant, reused as the measure time of the original, the stored record and each
     * generated result.
     */
    private final Date measured = new Date(1_700_000_000_000L);
    /**
     * Result codes from every callback; only the last one is asserted, after recalculation.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        // Registers model 0512 with method 4 and marks the SDK initialised; config() later
        // replaces this stored config.
        api = Licensed.begin("0512", "4");
        user = AppListener.adult(api);
    }

    @After
    public void tearDown() {
        Licensed.end();
    }

    /**
     * Saves a whole new FileData, so a second call in one test leaves only its own flags;
     * physique=false makes physiqueCalculation return null below.
     */
    private void config(boolean resistanceEncrypt, boolean physique) {
        FileData.ModelsBean model = new FileData.ModelsBean();
        model.setInternalModel("0512");
        model.setModel("CS20M");
        model.setMethod(4);
        model.setShowTypes(java.util.Arrays.asList(3, 9, 12));
        FileData fileData = new FileData();
        fileData.setAppId(Licensed.APP_ID);
        fileData.setModels(Collections.singletonList(model));
        fileData.setResistanceEncrypt(resistanceEncrypt);
        fileData.setPhysiqueCalculation(physique);
        DeviceConfigStore.save(fileData);
    }

    /** A four-electrode measurement of 76 kg as the app receives it. */
    private QNScaleData measurement(int r50, int r500) {
        QNBleDevice device = new QNBleDevice().initFromModel("0512", MAC);
        BleScaleData data = new BleScaleData();
        data.setWeight(76.0);
        data.setMeasureTime(measured);
        // Raw and true resistances are set to the same pair.
        data.setResistance50(r50);
        data.setResistance500(r500);
        data.setTrueResistance50(r50);
        data.setTrueResistance500(r500);
        data.setMac(MAC);
        data.setMethod(4);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        // The user converted for the measurement, so generate() computes the indicators for this
        // user's profile.
        bean.setUser(user.toBleUser(user, false));
        // generate() fills in the body data and convertData wraps it for the app, hmac included.
        return new QNScaleData().convertData(device, bean.generate().getData(), user);
    }

    @Test
    public void aMeasurementsHmacGivesItsDataAgain() {
        config(false, false);
        QNScaleData original = measurement(450, 350);
        String hmac = original.getHmac();

        // Rebuilds the data from the hmac alone, with no weight or resistances passed in.
        QNScaleData byHmac = api.calculateScaleDataByHmac(user, hmac, null);
        assertEquals(original.getItemValue(3), byHmac.getItemValue(3), 0.05);

        // A stored record built from weight, time, address and hmac; setUser must come before
        // generateScaleData so the data is computed for this user.
        QNScaleStoreData stored = new QNScaleStoreData().buildStoreData(original.getWeight(), measured, MAC, hmac, (c, m) -> codes.add(c));
        stored.setUser(user);
        assertEquals(original.getItemValue(3), stored.generateScaleData().getItemValue(3), 0.05);

        // The resistances the measurement handed out, with its hmac
        QNScaleData generated = api.generateScaleData(user, "0512", original.getWeight(), original.getResistance50(),
                original.getResistance500(), 0, hmac, measured);
        // The pair getResistance50/getResistance500 hand out, passed with the hmac, gives the same
        // item 3 as the original.
        assertEquals(original.getItemValue(3), generated.getItemValue(3), 0.05);
        // The raw 450/350 given to measurement() are refused with null, so only the pair the
        // measurement hands out matches its hmac.
        assertNull("resistances that aren't the measurement's", api.generateScaleData(user, "0512", original.getWeight(), 450, 350, 0, hmac, measured));

        // A measurement the adjuster changed against the last one, with the pair handed out
        QNScaleData adjusted = measurement(650, 600);
        // Adjusts this reading against the previous measurement's hmac, which changes its own hmac
        // and resistances; the generated data must then agree with the adjusted values.
        adjusted.setFatThreshold(hmac, 5.0, (c, m) -> codes.add(c));
        QNScaleData adjustedGenerated = api.generateScaleData(user, "0512", adjusted.getWeight(), adjusted.getResistance50(),
                adjusted.getResistance500(), 0, adjusted.getHmac(), measured);
        assertEquals(adjusted.getItemValue(3), adjustedGenerated.getItemValue(3), 0.05);

        // An eight-electrode measurement, its segments read back from the hmac
        QNBleDevice device = new QNBleDevice().initFromModel("0512", MAC);
        BleScaleData eight = new BleScaleData();
        eight.setWeight(76.0);
        eight.setMeasureTime(measured);
        eight.setMac(MAC);
        // Method 7 here against method 4 for the four-electrode readings above.
        eight.setMethod(7);
        AppListener.eightElectrodes(eight);
        eight.setResistance50(665);
        eight.setResistance500(605);
        eight.setTrueResistance50(665);
        eight.setTrueResistance500(605);
        // calcEightData has to run before convertData, or the eight-electrode indicators are
        // missing when they are wrapped.
        eight.calcEightData(user.toBleUser(user, false), false);
        QNScaleData eightData = new QNScaleData().convertData(device, eight, user);
        QNScaleData eightGenerated = api.generateScaleData(user, "0512", eightData.getWeight(), eightData.getResistance50(),
                eightData.getResistance500(), 0, eightData.getHmac(), measured);
        assertEquals(eightData.getItemValue(3), eightGenerated.getItemValue(3), 0.05);
        // Guards against both sides agreeing on an empty item 3.
        assertTrue(eightGenerated.getItemValue(3) > 5);
    }

    @Test
    public void calculationsTheConfigAllows() {
        config(false, false);
        // With physiqueCalculation off in the config, the call returns null.
        assertNull("not in this app's config", api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, new Date()));
        config(true, true);
        QNScaleData physique = api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, new Date());
        // 70 kg / (1.75 m)² = 22.86, and the 0.06 tolerance also covers a value rounded to 22.9.
        assertEquals(70 / (1.75 * 1.75), physique.getItemValue(2), 0.06);
        // Item 3 is computed from the weight alone, with no resistances.
        assertTrue(physique.getItemValue(3) > 5);

        QNScaleData original = measurement(450, 350);
        QNScaleData recalculated = api.recalculateScaleData(user, original.getResistance50(), original.getResistance500(),
                original.getHmac(), (c, m) -> codes.add(c));
        assertEquals(original.getItemValue(3), recalculated.getItemValue(3), 0.05);
        // Recalculation reports OK through its callback as its last code.
        assertEquals(CheckStatus.OK.getCode(), (int) codes.get(codes.size() - 1));

        Map<String, String> models = api.readAuthDeviceInfoList((c, m) -> codes.add(c));
        // The map is keyed by internal model and gives the model name from the config: 0512 →
        // CS20M.
        assertEquals("CS20M", models.get("0512"));
        // 70 kg × 2.20462 = 154.32 lb, within 0.05 of 154.3.
        assertEquals(154.3, api.convertWeight(70, QNUnit.WEIGHT_UNIT_LB), 0.05);
        assertNotNull(api.getConfig());
    }
}
