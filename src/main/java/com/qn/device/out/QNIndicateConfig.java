package com.qn.device.out;

import android.os.Parcel;

import com.dravanex.scale.model.IndicateConfig;

/**
 * What a user scale shows: the app's side of IndicateConfig, with the same switches, all on by
 * default.
 */
public class QNIndicateConfig extends IndicateConfig {

    public QNIndicateConfig() {
    }

    /**
     * Reads the parcel exactly as IndicateConfig writes it, because this class adds no fields.
     */
    protected QNIndicateConfig(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR, so unparcelling yields a QNIndicateConfig rather than the base
     * IndicateConfig.
     */
    public static final Creator<QNIndicateConfig> CREATOR = new Creator<QNIndicateConfig>() {
        @Override
        public QNIndicateConfig createFromParcel(Parcel source) {
            return new QNIndicateConfig(source);
        }

        @Override
        public QNIndicateConfig[] newArray(int size) {
            return new QNIndicateConfig[size];
        }
    };
}
