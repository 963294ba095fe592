/*
 * Scan settings that outside code can read but not change. A ScanConfigBuilder collects values and
 * build copies them into a new instance; the other way to create one is unparceling. As a
 * Parcelable, a config can travel inside an Intent or Bundle, and writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.dravanex.qnble.scanner;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanConfig implements Parcelable {
    public long getConnectOutTime() {
        return connectOutTime;
    }

    /**
     * 超时时间
     */
    private long duration;
    /**
     * 扫描时长
     */
    private long interval;
    /**
     * 设备多个时间差，超过此时间则为两台设备
     */
    private long scanOutTime;
    /**
     * 是否支持增强广播
     */
    private boolean enhanceBleBroadcast;
    /**
     * 连接超时时间
     */
    private long connectOutTime;
    /**
     * 是否允许重复数据
     */
    private boolean allowDuplicates;
    /**
     * 厂家id
     */
    private String companyId;

    /**
     * Each call returns a fresh builder, so settings from one chain never leak into another.
     */
    public static ScanConfigBuilder builder() {
        return new ScanConfigBuilder();
    }

    /**
     * Fields start at their Java defaults except scanOutTime at 6000 and connectOutTime at 15000;
     * every setter returns the builder so calls can be chained.
     */
    public static class ScanConfigBuilder {
        /**
         * 超时时间
         */
        private long duration;

        /**
         * 扫描时长
         */
        private long interval;

        private String scanId;
        /**
         * 是否允许重复数据
         */
        private boolean allowDuplicates;
        /**
         * 设备多个时间差，超过此时间则为两台设备
         */
        private long scanOutTime = 6000;
        /**
         * 连接超时时间
         */
        private long connectOutTime = 15000;
        /**
         * 是否支持增强广播
         */
        private boolean enhanceBleBroadcast;
        private String companyId;

        public ScanConfigBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public ScanConfigBuilder interval(long interval) {
            this.interval = interval;
            return this;
        }

        public ScanConfigBuilder allowDuplicates(boolean allow) {
            this.allowDuplicates = allow;
            return this;
        }

        public ScanConfigBuilder scanOutTime(long time) {
            this.scanOutTime = time;
            return this;
        }

        public ScanConfigBuilder connectOutTime(long connectOutTime) {
            this.connectOutTime = connectOutTime;
            return this;
        }

        public ScanConfigBuilder setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
            this.enhanceBleBroadcast = enhanceBleBroadcast;
            return this;
        }

        /**
         * Copies the builder's values into a fresh instance, so changing the builder after build
         * leaves configs already built untouched.
         */
        public ScanConfig build() {
            ScanConfig scanConfig = new ScanConfig();
            scanConfig.duration = duration;
            scanConfig.allowDuplicates = allowDuplicates;
            scanConfig.interval = interval;
            scanConfig.scanOutTime = scanOutTime;
            scanConfig.connectOutTime = connectOutTime;
            scanConfig.enhanceBleBroadcast = enhanceBleBroadcast;
            scanConfig.companyId = companyId;
            return scanConfig;
        }

        public ScanConfigBuilder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }
    }

    /**
     * Private so outside code must go through the builder; the Parcel constructor is the only
     * other way in.
     */
    private ScanConfig() {
    }

    public long getDuration() {
        return duration;
    }

    public long getInterval() {
        return interval;
    }

    public long getScanOutTime() {
        return scanOutTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * Reads fields in exactly writeToParcel's order; a boolean comes back true for any nonzero
     * byte, and companyId may come back null.
     */
    protected ScanConfig(Parcel in) {
        duration = in.readLong();
        interval = in.readLong();
        scanOutTime = in.readLong();
        enhanceBleBroadcast = in.readByte() != 0;
        connectOutTime = in.readLong();
        allowDuplicates = in.readByte() != 0;
        companyId = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild instances and arrays
     * from a parcel.
     */
    public static final Creator<ScanConfig> CREATOR = new Creator<ScanConfig>() {
        @Override
        public ScanConfig createFromParcel(Parcel in) {
            return new ScanConfig(in);
        }

        @Override
        public ScanConfig[] newArray(int size) {
            return new ScanConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * The order here fixes the layout: three longs, enhanceBleBroadcast as a 1 or 0 byte,
     * connectOutTime, allowDuplicates as a byte, then companyId, which may be null. Reordering
     * either side without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeLong(interval);
        dest.writeLong(scanOutTime);
        dest.writeByte((byte) (enhanceBleBroadcast ? 1 : 0));
        dest.writeLong(connectOutTime);
        dest.writeByte((byte) (allowDuplicates ? 1 : 0));
        dest.writeString(companyId);
    }
}
