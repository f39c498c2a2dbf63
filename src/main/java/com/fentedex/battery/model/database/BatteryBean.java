/*
 * Holds one record, keyed by package name and type, with a title, a start time and a duration, and
 * parcels it field by field. The private Parcel constructor used by CREATOR delegates to the
 * public readFromParcel. A caller can therefore also refill an existing instance from a Parcel
 * written by writeToParcel.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryBean implements Parcelable {
    public long recordId = -1;
    public int type = -1;
    public String packageName = "";
    public String title = "";
    public long startTime = 0;
    public long duration = 0;

    public BatteryBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every field in the order writeToParcel wrote them. readString returns null when a
     * null was written, so packageName and title can lose their empty-string defaults here.
     */
    public void readFromParcel(Parcel source) {
        recordId = source.readLong();
        type = source.readInt();
        packageName = source.readString();
        title = source.readString();
        startTime = source.readLong();
        duration = source.readLong();
    }

    private BatteryBean(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeInt(type);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(duration);
    }

    public static final Creator<BatteryBean> CREATOR = new Creator<BatteryBean>() {
        @Override
        public BatteryBean createFromParcel(Parcel source) {
            return new BatteryBean(source);
        }

        @Override
        public BatteryBean[] newArray(int size) {
            return new BatteryBean[size];
        }
    };
}
