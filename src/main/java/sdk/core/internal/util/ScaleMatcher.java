package sdk.core.internal.util;

import android.os.ParcelUuid;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * Scales known by something other than the model-id advert, and the config's say on whether a
 * scanned scale may be used.
 */
public class ScaleMatcher {

    /** The model id of the old scales that advertise only their name. */
    public static final String FIXED_MODEL_ID = "0334";

    private static final ParcelUuid COMPAT_SERVICE = new ParcelUuid(HeightScaleConstant.UUID_HEIGHT_SCALE_COMPAT_SERVICES);

    /**
     * An old scale that advertises one of the old names and no model id.
     */
    public static boolean isFixedModelScale(ScanResult result) {
        String name = result.getTruthLocalName();
        // A scale without a name is never a fixed-model scale.
        return name != null && (ScanResult.OLD_IOT_DEVICES.contains(name) || ScanResult.OLD_METAL_DEVICES.contains(name)
                || ScanResult.OLD_WEIGHT_DEVICES.contains(name) || ScanResult.OLD_COMMON_DEVICES.contains(name));
    }

    /**
     * A compatible height scale: it carries service data of the compat service (0xABFF).
     */
    public static boolean isCompatScale(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // The service-data map may be null when the advert carries none.
        return record.getServiceData() != null && record.getServiceData().containsKey(COMPAT_SERVICE);
    }

    /**
     * A compatible height scale's model id, the first two bytes of its compat service data.
     */
    public static String decodeCompatModelId(ScanResult result) {
        byte[] data = result.getScanRecord().getServiceData(COMPAT_SERVICE);
        // With fewer than two bytes, the ordinary advert decode is used. Otherwise the bytes print
        // as four hex digits, e.g. 0x01, 0x2A gives "012A".
        return data == null || data.length < 2 ? ScaleBleUtils.decodeInternalModel(result) : String.format("%02X%02X", data[0], data[1]);
    }

    /**
     * True when the config lists the scale's model; the same check guards the scan and the
     * devices an app builds from its own scan.
     */
    public static boolean isAllowedDevice(ScanResult result) {
        // The checks run in order: old name first, then compat service data, then the ordinary
        // advert. Case is ignored, so "012a" matches a config model "012A".
        String modelId = isFixedModelScale(result) ? FIXED_MODEL_ID
                : isCompatScale(result) ? decodeCompatModelId(result) : ScaleBleUtils.decodeInternalModel(result);
        // getConfig falls back to the default model, whose internal model is empty
        return modelId != null && !modelId.isEmpty() && DeviceConfigStore.getConfig(modelId).getInternalModel().equalsIgnoreCase(modelId);
    }
}
