/*
 * Collects the BLE UUIDs, device names and local-broadcast keys used for height scales. The
 * standard and CP30A protocols each have a service UUID with a read and a write characteristic,
 * while the compat entry defines only a service. ACTION_ strings name broadcast intents and EXTRA_
 * strings name their payload keys; for example, the CP30A callback sends a height bean under
 * EXTRA_HEIGHT_RESULT with ACTION_HEIGHT_RESULT.
 */
package com.dravanex.heightscale.constant;

import java.util.UUID;

public interface HeightScaleConstant {

    /**
     * 获取体脂秤测量数据
     */
    UUID UUID_HEIGHT_SCALE_SERVICES = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    /**
     * Read and write characteristics under the standard service above; the decoders get these
     * UUIDs with each update.
     */
    UUID UUID_HEIGHT_SCALE_READ = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    UUID UUID_HEIGHT_SCALE_WRITE = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");

    /*CP30A*/
    UUID UUID_CP30A_HEIGHT_SCALE_SERVICES = UUID.fromString("000078B2-0000-1000-8000-00805f9b34fb");
    UUID UUID_CP30A_HEIGHT_SCALE_READ = UUID.fromString("00008A82-0000-1000-8000-00805f9b34fb");
    UUID UUID_CP30A_HEIGHT_SCALE_WRITE = UUID.fromString("00008A83-0000-1000-8000-00805f9b34fb");

    UUID UUID_HEIGHT_SCALE_COMPAT_SERVICES = UUID.fromString("0000abff-0000-1000-8000-00805f9b34fb");

    /**
     * QN-HS is a prefix of QN-HS2, so a startsWith test on the first name also matches the second.
     */
    String HEIGHT_SCALE_NAME = "QN-HS";
    String HEIGHT_SCALE_NAME_TWO = "QN-HS2";

    String ACTION_REAL_TIME_HEIGHT = "com.dravanex.heightscale.ACTION_REAL_TIME_HEIGHT";
    String EXTRA_REAL_TIME_HEIGHT = "com.dravanex.heightscale.EXTRA_REAL_TIME_HEIGHT";

    String ACTION_MEASURE_HEIGHT_FAIL = "com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL";

    String EXTRA_HEIGHT = "com.dravanex.heightscale.EXTRA_HEIGHT";

    String EXTRA_HEIGHT_MODE = "com.dravanex.heightscale.EXTRA_HEIGHT_MODE";

    String ACTION_HEIGHT_RESULT = "com.dravanex.heightscale.ACTION_HEIGHT_RESULT";
    String EXTRA_HEIGHT_RESULT = "com.dravanex.heightscale.EXTRA_HEIGHT_RESULT";

    String EXTRA_MODE_STATUS = "com.dravanex.heightscale.EXTRA_MODE_STATUS";

    String ACTION_GET_BARCODE = "com.dravanex.heightscale.ACTION_GET_BARCODE";
    String EXTRA_GET_BARCODE = "com.dravanex.heightscale.EXTRA_GET_BARCODE";
    /**
     * The barcode fail action has no matching extra key.
     */
    String ACTION_BARCODE_FAIL = "com.dravanex.heightscale.ACTION_BARCODE_FAIL";

    String ACTION_COMPAT_CONFIG_RESULT = "com.dravanex.heightscale.ACTION_COMPAT_CONFIG_RESULT";
    String EXTRA_COMPAT_CONFIG_RESULT = "com.dravanex.heightscale.EXTRA_COMPAT_CONFIG_RESULT";
}
