/*
 * Parses a raw BLE advertisement into typed fields and carries both those fields and the original
 * bytes across Parcels. parseFromBytes walks the length-type-value structures once and fills local
 * collections, which the private constructor then stores. If any exception occurs during the walk,
 * the result is a record that keeps only the raw bytes. The getters expose the fields, the info
 * and toString methods format them as hex text for logging, and equals and hashCode look only at
 * the raw bytes. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.dravanex.qnble.scanner;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dravanex.qnble.utils.QNBleLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ScanRecord implements Parcelable {
    /**
     * These are the AD type codes of the Bluetooth advertising data format, matched against the
     * type byte that follows each structure's length byte.
     */
    private static final int DATA_TYPE_FLAGS                        = 0X01;

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0X02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE= 0X03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0X04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE= 0X05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL= 0X06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0X07;

    private static final int DATA_TYPE_LOCAL_NAME_SHORT             = 0X08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE          = 0X09;
    private static final int DATA_TYPE_TX_POWER_LEVEL               = 0X0A;
    private static final int DATA_TYPE_SERVICE_DATA_16_BIT          = 0X16;
    private static final int DATA_TYPE_SERVICE_DATA_32_BIT          = 0X20;
    private static final int DATA_TYPE_SERVICE_DATA_128_BIT         = 0X21;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA   = 0XFF;

    /**
     * Null both when no UUID structure was parsed and in the fallback record; otherwise it holds
     * the UUIDs in the order they were advertised.
     */
    @Nullable private final List<ParcelUuid>               mServiceUuids;
    /**
     * 广播包中的厂商数据 [key 为厂商 cid]
     */

    private final SparseArray<byte[]> mManufacturerSpecificData;
    /**
     * 广播包服务数据
     */
    private final Map<ParcelUuid, byte[]>                  mServiceData;
    /**
     * 广播包标志量
     */
    private final int                                      mAdvertiseFlags;
    /**
     * A signed dBm value from the Tx power structure, or Integer.MIN_VALUE when the advertisement
     * has none.
     */
    private final int                                      mTxPowerLevel;
    /**
     * Null when neither a short nor a complete local name is present; when both occur, the later
     * structure wins.
     */
    private final String                                   mDeviceName;
    /**
     * The full input array, kept as given even when parsing fails; it alone decides equality.
     */
    private final byte[]                                   mBytes;

    private ScanRecord(@Nullable List<ParcelUuid> serviceUuids,
            SparseArray<byte[]> manufacturerSpecificData,
            Map<ParcelUuid, byte[]> serviceData,
            int advertiseFlags,
            int txPowerLevel,
            String deviceName,
            byte[] bytes) {
        mServiceUuids = serviceUuids;
        mManufacturerSpecificData = manufacturerSpecificData;
        mServiceData = serviceData;
        mDeviceName = deviceName;
        mAdvertiseFlags = advertiseFlags;
        mTxPowerLevel = txPowerLevel;
        mBytes = bytes;
    }

    /**
     * Returns null only for null input. Each structure is a length byte that counts the type byte
     * plus the data, then the type byte, then length-1 data bytes. For example, 02 01 06 is a
     * flags structure whose value is 6. Structures of unknown type are skipped by advancing past
     * their data.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) return null;
        int currentPos = 0;
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        String localName = null;
        // Integer.MIN_VALUE here and -1 above mark fields the advertisement does not carry, so
        // callers can tell an absent field from a zero value.
        int txPowerLevel = Integer.MIN_VALUE;

        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<>();

        try {
            while (currentPos < scanRecord.length) {
                // A zero length marks the padding after the last structure, so parsing stops there
                // instead of reading the zero-filled bytes as types.
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int fieldName = scanRecord[currentPos++] & 0xFF;

                if (fieldName == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA) {
                    // The company ID is little-endian: bytes 34 12 give 0x1234. If the structure
                    // is shorter than the two ID bytes, the read or the negative length passed to
                    // extractBytes throws, and the catch below produces the fallback record. A
                    // second structure with the same ID replaces the first in the SparseArray.
                    int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) +
                            (scanRecord[currentPos] & 0xFF);
                    byte[] manufacturerDataBytes = extractBytes(scanRecord, currentPos + 2, dataLength - 2);
                    manufacturerData.put(manufacturerId, manufacturerDataBytes);
                    // Skips the whole data part, so the next loop pass starts on the next length
                    // byte.
                    currentPos += dataLength;
                    continue;
                }
                if (fieldName == DATA_TYPE_SERVICE_DATA_16_BIT || fieldName == DATA_TYPE_SERVICE_DATA_32_BIT
                        || fieldName == DATA_TYPE_SERVICE_DATA_128_BIT) {
                    // The UUID width follows from the type (2, 4 or 16 bytes), and the rest of the
                    // data is the payload. For example, a 16-bit structure with dataLength 5 gives
                    // a 2-byte UUID and 3 payload bytes. A repeated UUID keeps only the last
                    // payload.
                    int serviceUuidLength = 2;
                    if (fieldName == DATA_TYPE_SERVICE_DATA_32_BIT) {
                        serviceUuidLength = 4;
                    } else if (fieldName == DATA_TYPE_SERVICE_DATA_128_BIT) {
                        serviceUuidLength = 16;
                    }
                    byte[] serviceDataUuidBytes = extractBytes(scanRecord, currentPos, serviceUuidLength);
                    ParcelUuid serviceDataUuid = UuidUtils.uuidFromBytes(serviceDataUuidBytes);
                    byte[] serviceDataBytes = extractBytes(scanRecord, currentPos + serviceUuidLength, dataLength - serviceUuidLength);
                    serviceData.put(serviceDataUuid, serviceDataBytes);
                    currentPos += dataLength;
                    continue;
                }

                switch (fieldName) {
                    case DATA_TYPE_FLAGS:
                        // Only the first data byte is read, unsigned, as the flags value.
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                        // Partial and complete lists are treated alike, and the UUIDs from every
                        // list structure go into one list.
                        parseServiceUuid(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                        parseServiceUuid(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                    case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                        parseServiceUuid(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case DATA_TYPE_LOCAL_NAME_SHORT:
                    case DATA_TYPE_LOCAL_NAME_COMPLETE:
                        // Decoded with the platform default charset.
                        localName = new String(extractBytes(scanRecord, currentPos, dataLength));
                        break;
                    case DATA_TYPE_TX_POWER_LEVEL:
                        // Read without masking, so the byte keeps its sign: F4 gives -12.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                }

                currentPos += dataLength;
            }

            // Turning an empty list into null lets callers test for null alone, as
            // getServiceUuidsInfo does.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new ScanRecord(serviceUuids, manufacturerData, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            // Any exception in the walk is logged with the raw bytes, such as an index past the
            // end when a length byte claims more data than the array holds. The answer is then a
            // record that keeps only those bytes, so the method never returns null for non-null
            // input.
            QNBleLogger.e("unable to parse scan record: " + Arrays.toString(scanRecord));
            return new ScanRecord(null, null, null, -1, Integer.MIN_VALUE,
                    null, scanRecord);
        }
    }

    /**
     * Formats bytes as space-separated two-digit uppercase hex; for example, {0x0A, 0x1B} gives 0A
     * 1B. trim drops the trailing space, and null gives an empty string.
     */
    private String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b)).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Reads consecutive UUIDs of uuidLength bytes until dataLength is used up; for example,
     * dataLength 4 with 2-byte UUIDs adds two entries. It appends to the caller's list and returns
     * the position after the last UUID.
     */
    private static int parseServiceUuid(byte[] scanRecord, int currentPos, int dataLength, int uuidLength, List<ParcelUuid> serviceUuids) {
        while (dataLength > 0) {
            byte[] uuidBytes = extractBytes(scanRecord, currentPos, uuidLength);
            serviceUuids.add(UuidUtils.uuidFromBytes(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    public int getAdvertiseFlags() {
        return mAdvertiseFlags;
    }

    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }

    /**
     * Keys are company IDs. Returns null for the fallback record, a case the int overload below
     * guards itself.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }

    @Nullable
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        // The fallback record of a malformed advert has no collections.
        if (mManufacturerSpecificData == null) {
            return null;
        }
        return mManufacturerSpecificData.get(manufacturerId);
    }

    /**
     * Null for a fallback record that has not yet been through a Parcel.
     */
    public Map<ParcelUuid, byte[]> getServiceData() {
        return mServiceData;
    }

    @Nullable
    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        // A null key and a missing map both give null, the same as an unknown UUID does.
        if (serviceDataUuid == null || mServiceData == null) {
            return null;
        }
        return mServiceData.get(serviceDataUuid);
    }

    public int getTxPowerLevel() {
        return mTxPowerLevel;
    }

    @Nullable
    public String getDeviceName() {
        return mDeviceName;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanRecord that = (ScanRecord) o;

        // Only the raw bytes are compared, so two records parsed from the same advertisement are
        // equal whatever their other fields hold. hashCode hashes the same array to stay
        // consistent with this.
        return Arrays.equals(mBytes, that.mBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }

    @Override
    public String toString() {
        // Flags and Tx power print -1 and Integer.MIN_VALUE as they are when absent. The
        // manufacturer and service sections are left out when their collections are null or empty.
        StringBuilder sb = new StringBuilder();
        sb.append("Advertise Data:\n");
        sb.append("Flags: " + getAdvertiseFlags() + "\n");
        sb.append("Tx Power Level: " + getTxPowerLevel() + "\n");

        SparseArray<byte[]> manufacturerData = getManufacturerSpecificData();
        if (manufacturerData != null && manufacturerData.size() > 0) {
            sb.append("Manufacturer Specific Data:\n");
            for (int i = 0; i < manufacturerData.size(); i++) {
                int key = manufacturerData.keyAt(i);
                byte[] value = manufacturerData.get(key);
                // The ID prints as four hex digits; for example, 300 prints as 012C.
                sb.append("Manufacturer ID: ").append(String.format("%04X", key)).append("\n");
                sb.append("Data: ").append(bytesToString(value)).append("\n");
            }
        }

        Map<ParcelUuid, byte[]> serviceData = getServiceData();
        if (serviceData != null && !serviceData.isEmpty()) {
            sb.append("Service Data:\n");
            // HashMap iteration order, so the service entries print in no fixed order.
            for (ParcelUuid key : serviceData.keySet()) {
                byte[] value = serviceData.get(key);
                sb.append("Service UUID: ").append(key).append("\n");
                sb.append("Data: ").append(bytesToString(value)).append("\n");
            }
        }

        return sb.toString();
    }

    public String getServiceUuidsInfo() {
        List<ParcelUuid> serviceUuids = getServiceUuids();
        StringBuilder sb = new StringBuilder();
        sb.append(" [广播服务 ");
        // The label is followed by the uppercase UUID strings, or by the word null when the record
        // has no UUIDs.
        if (serviceUuids != null) {
            for (int i = 0; i < serviceUuids.size(); i++) {
                ParcelUuid parcelUuid = serviceUuids.get(i);
                String uuid = parcelUuid.getUuid().toString().toUpperCase(Locale.US);
                sb.append(uuid);
                // 添加空格分隔符，除了最后一个元素
                if (i < serviceUuids.size() - 1) {
                    sb.append(" ");
                }
            }
        } else {
            sb.append("null");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns an empty string when there is no manufacturer data, including for the fallback
     * record. Otherwise it gives one bracketed ID and data pair per company, each starting with a
     * space.
     */
    public String getManufacturerInfo() {
        StringBuilder sb = new StringBuilder();
        SparseArray<byte[]> manufacturerData = getManufacturerSpecificData();
        if (manufacturerData != null && manufacturerData.size() > 0) {
            for (int i = 0; i < manufacturerData.size(); i++) {
                int key = manufacturerData.keyAt(i);
                byte[] value = manufacturerData.get(key);
                sb.append(" [Manufacturer ID: ").append(String.format("%04X", key)).append("]");
                sb.append(" [Manufacturer Data: ").append(bytesToString(value)).append("]");
            }
        }

        return sb.toString();
    }

    /**
     * Copies length bytes from start. A negative length or a range past the array end throws, and
     * parseFromBytes turns that into its fallback record.
     */
    private static byte[] extractBytes(byte[] scanRecord, int start, int length){
        byte[] bytes = new byte[length];
        System.arraycopy(scanRecord, start, bytes, 0, length);
        return bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, or every later field is
        // misread: flags, UUID list, manufacturer data, service data count and entries, Tx power,
        // name, raw bytes.
        dest.writeInt(this.mAdvertiseFlags);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.mServiceUuids);
        dest.writeSparseArray((SparseArray) this.mManufacturerSpecificData);

        // The fallback record's missing service data travels as an empty one.
        Map<ParcelUuid, byte[]> serviceData = this.mServiceData == null ? new HashMap<ParcelUuid, byte[]>() : this.mServiceData;
        // Written as a count followed by key and value pairs, which the Parcel constructor reads
        // back in a loop of that count.
        dest.writeInt(serviceData.size());
        for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
            dest.writeParcelable(entry.getKey(), flags);
            dest.writeByteArray(entry.getValue());
        }

        dest.writeInt(this.mTxPowerLevel);
        dest.writeString(this.mDeviceName);
        dest.writeByteArray(this.mBytes);
    }

    protected ScanRecord(Parcel in) {
        this.mAdvertiseFlags = in.readInt();
        this.mServiceUuids = in.createTypedArrayList(ParcelUuid.CREATOR);
        this.mManufacturerSpecificData = in.readSparseArray(byte[].class.getClassLoader());

        int serviceDataSize = in.readInt();
        this.mServiceData = new HashMap<ParcelUuid, byte[]>(serviceDataSize);

        for (int i = 0; i < serviceDataSize; i++) {
            ParcelUuid key = in.readParcelable(ParcelUuid.class.getClassLoader());
            byte[] value = in.createByteArray();
            this.mServiceData.put(key, value);
        }

        this.mTxPowerLevel = in.readInt();
        this.mDeviceName = in.readString();
        this.mBytes = in.createByteArray();
    }

    /**
     * Rebuilds records through the Parcel constructor, not through parseFromBytes, so the raw
     * bytes are not parsed again.
     */
    public static final Creator<ScanRecord> CREATOR = new Creator<ScanRecord>() {
        @Override
        public ScanRecord createFromParcel(Parcel source) {
            return new ScanRecord(source);
        }

        @Override
        public ScanRecord[] newArray(int size) {
            return new ScanRecord[size];
        }
    };
}
