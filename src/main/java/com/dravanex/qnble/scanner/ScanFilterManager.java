/*
 * Keeps one process-wide list of filters and matches scan results against them in software.
 * matchFilter accepts a result when any filter matches. Each filter checks, in order, address,
 * name, service UUID under its mask, service-data prefix and manufacturer-data prefix under its
 * mask, and skips any criterion it leaves unset.
 */
package com.dravanex.qnble.scanner;

import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

/**
 * The scan's filters, one set for the process; none (null or empty) reports every device.
 */
public class ScanFilterManager {

    /**
     * volatile, so a newly assigned list is visible to other threads.
     */
    private volatile List<ScanFilter> filters;

    /**
     * Holder idiom: class initialisation creates the instance on the first getInstance call, once
     * and thread-safely.
     */
    private static class SingletonHolder {
        private static final ScanFilterManager INSTANCE = new ScanFilterManager();
    }

    public static ScanFilterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<ScanFilter> getFilters() {
        return filters;
    }

    /**
     * The software match of the platforms without scan filters: true when any filter matches.
     */
    public boolean matchFilter(List<ScanFilter> filters, ScanResult result) {
        // An empty list gives false and a null list throws, so callers handle the case of no
        // filters before calling.
        for (ScanFilter filter : filters) {
            if (matches(filter, result)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ScanFilter filter, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // The address is compared ignoring case; the name below must match exactly.
        if (filter.getDeviceAddress() != null && !filter.getDeviceAddress().equalsIgnoreCase(result.getMac())) {
            return false;
        }
        if (filter.getDeviceName() != null && !filter.getDeviceName().equals(record.getDeviceName())) {
            return false;
        }
        if (filter.getServiceUuid() != null && !hasService(record.getServiceUuids(), filter.getServiceUuid(), filter.getServiceUuidMask())) {
            return false;
        }
        if (filter.getServiceDataUuid() != null
                && !startsWith(record.getServiceData(filter.getServiceDataUuid()), filter.getServiceData(), null)) {
            return false;
        }
        return filter.getManufacturerId() < 0
                || startsWith(record.getManufacturerSpecificData(filter.getManufacturerId()), filter.getManufacturerData(), filter.getManufacturerDataMask());
    }

    private static boolean hasService(List<ParcelUuid> uuids, ParcelUuid wanted, ParcelUuid mask) {
        UUID want = wanted.getUuid();
        // -1L sets all 64 bits, so without a mask every bit must be equal.
        long msbMask = mask == null ? -1L : mask.getUuid().getMostSignificantBits();
        long lsbMask = mask == null ? -1L : mask.getUuid().getLeastSignificantBits();
        for (int i = 0; uuids != null && i < uuids.size(); i++) {
            UUID uuid = uuids.get(i).getUuid();
            // XOR leaves the bits that differ, and the mask keeps only those that count; zero in
            // both halves means a match.
            if (((uuid.getMostSignificantBits() ^ want.getMostSignificantBits()) & msbMask) == 0
                    && ((uuid.getLeastSignificantBits() ^ want.getLeastSignificantBits()) & lsbMask) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The data begins with the wanted bytes, compared under the mask; null wanted bytes need only
     * the data to be there.
     */
    private static boolean startsWith(byte[] data, byte[] wanted, byte[] mask) {
        if (data == null) {
            return false;
        }
        if (wanted == null) {
            return true;
        }
        if (data.length < wanted.length) {
            return false;
        }
        for (int i = 0; i < wanted.length; i++) {
            // Each byte is widened to int with its sign, but data, wanted and mask widen the same
            // way, so a mask byte of 0xFF still keeps all eight bits of both sides.
            int m = mask == null ? 0xFF : mask[i];
            if ((data[i] & m) != (wanted[i] & m)) {
                return false;
            }
        }
        return true;
    }
}
