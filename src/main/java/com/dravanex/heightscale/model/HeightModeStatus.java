package com.dravanex.heightscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.heightscale.constant.StorageMeaMode;
import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.heightscale.constant.WorkMode;

/**
 * 身高模式状态描述
 */
public class HeightModeStatus implements Parcelable {

    /**
     * Any of the three modes may be null; the parcel stores null as -1.
     */
    private UserMode userMode = null;

    private WorkMode workMode = null;

    private StorageMeaMode storageMeaMode = null;

    public HeightModeStatus(UserMode userMode, WorkMode workMode, StorageMeaMode storageMeaMode) {
        this.userMode = userMode;
        this.workMode = workMode;
        this.storageMeaMode = storageMeaMode;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string for logging; a null mode prints as "null" inside quotes.
        return "{" +
                "\"HeightModeStatus\": " +
                "{" +
                "\"userMode\": " +
                "\"" + userMode +
                '\"' +
                ", \"workMode\": " +
                "\"" + workMode +
                '\"' +
                ", \"storageMeaMode\": " +
                "\"" + storageMeaMode +
                '\"' +
                "}" +
                "}";
    }

    /**
     *  Describe the kinds of special objects contained in this Parcelable
     *  instance's marshaled representation. For example, if the object will
     *  include a file descriptor in the output of {@link #writeToParcel(android.os.Parcel, int)},
     *  the return value of this method must include the
     *  {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     *  @return a bitmask indicating the set of special object types marshaled
     *  by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *  Flatten this object in to a Parcel.
     *
     *  @param dest The Parcel in which the object should be written.
     *  @param flags Additional flags about how the object should be written.
     *  May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Modes are stored by enum ordinal. Reordering or inserting constants in UserMode,
        // WorkMode or StorageMeaMode changes how parcels written earlier read back.
        dest.writeInt(this.userMode == null ? -1 : this.userMode.ordinal());
        dest.writeInt(this.workMode == null ? -1 : this.workMode.ordinal());
        dest.writeInt(this.storageMeaMode == null ? -1 : this.storageMeaMode.ordinal());
    }

    public void readFromParcel(Parcel source) {
        int tmpUserMode = source.readInt();
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException; only -1 is
        // mapped back to null.
        this.userMode = tmpUserMode == -1 ? null : UserMode.values()[tmpUserMode];
        int tmpWorkMode = source.readInt();
        this.workMode = tmpWorkMode == -1 ? null : WorkMode.values()[tmpWorkMode];
        int tmpStorageMeaMode = source.readInt();
        this.storageMeaMode = tmpStorageMeaMode == -1 ? null : StorageMeaMode.values()[tmpStorageMeaMode];
    }

    /**
     * Used by CREATOR and mirrors readFromParcel, so the read order must stay userMode, workMode,
     * then storageMeaMode, the same as writeToParcel.
     */
    protected HeightModeStatus(Parcel in) {
        int tmpUserMode = in.readInt();
        this.userMode = tmpUserMode == -1 ? null : UserMode.values()[tmpUserMode];
        int tmpWorkMode = in.readInt();
        this.workMode = tmpWorkMode == -1 ? null : WorkMode.values()[tmpWorkMode];
        int tmpStorageMeaMode = in.readInt();
        this.storageMeaMode = tmpStorageMeaMode == -1 ? null : StorageMeaMode.values()[tmpStorageMeaMode];
    }

    public static final Creator<HeightModeStatus> CREATOR = new Creator<HeightModeStatus>() {
        @Override
        public HeightModeStatus createFromParcel(Parcel source) {
            return new HeightModeStatus(source);
        }

        @Override
        public HeightModeStatus[] newArray(int size) {
            return new HeightModeStatus[size];
        }
    };
}
