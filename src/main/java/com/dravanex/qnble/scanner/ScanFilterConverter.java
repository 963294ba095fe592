package com.dravanex.qnble.scanner;

import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanFilterConverter {
    /**
     * Copies every field of the library filter onto the platform builder, so unset fields reach
     * the builder as the values the getters return; service data only with its UUID, which the
     * platform requires.
     */
    public static android.bluetooth.le.ScanFilter toPlatformFilter(ScanFilter filter) {
        // The second setManufacturerData call, with a mask, replaces what the first one set, so
        // only the masked form takes effect.
        android.bluetooth.le.ScanFilter.Builder builder = new android.bluetooth.le.ScanFilter.Builder()
            .setDeviceAddress(filter.getDeviceAddress())
            .setDeviceName(filter.getDeviceName())
            .setServiceUuid(filter.getServiceUuid(), filter.getServiceUuidMask())
            .setManufacturerData(filter.getManufacturerId(), filter.getManufacturerData())
            .setManufacturerData(filter.getManufacturerId(), filter.getManufacturerData(), filter.getManufacturerDataMask());
        if (filter.getServiceDataUuid() != null) {
            builder.setServiceData(filter.getServiceDataUuid(), filter.getServiceData());
        }
        return builder.build();
    }

}
