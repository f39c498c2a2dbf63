/*
 * Holds one result record: timing, a percentage, a saved time, the app it concerns and its display
 * text. writeToParcel emits the fields in a fixed sequence, and CREATOR rebuilds the record
 * through the protected Parcel constructor, which reads that same sequence back.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class BatterySaverResultBean implements Parcelable {
    public long recordId = -1;
    public long timestamp = 0;
    /**
     * startTime through summary have no initializer, so a new instance holds 0, 0.0 or null in
     * them. By contrast, recordId starts at -1, detail starts empty and level starts at 0.
     */
    public long startTime;
    public double percentage;
    public long savedTime;
    public long duration;
    public String packageName;
    public String appName;
    public String iconPath;
    public String summary;
    public String detail = "";
    public int level = 0;

    public BatterySaverResultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors writeToParcel: three longs, a double, two longs, five strings, then an int. A
     * new field must be inserted at the same position in both methods, or every later value is
     * read into the wrong field.
     */
    protected BatterySaverResultBean(Parcel in) {
        recordId = in.readLong();
        timestamp = in.readLong();
        startTime = in.readLong();
        percentage = in.readDouble();
        savedTime = in.readLong();
        duration = in.readLong();
        packageName = in.readString();
        appName = in.readString();
        iconPath = in.readString();
        summary = in.readString();
        detail = in.readString();
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeLong(timestamp);
        dest.writeLong(startTime);
        dest.writeDouble(percentage);
        dest.writeLong(savedTime);
        dest.writeLong(duration);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(iconPath);
        dest.writeString(summary);
        dest.writeString(detail);
        dest.writeInt(level);
    }

    public static final Creator<BatterySaverResultBean> CREATOR = new Creator<BatterySaverResultBean>() {
        @Override
        public BatterySaverResultBean createFromParcel(Parcel in) {
            return new BatterySaverResultBean(in);
        }

        @Override
        public BatterySaverResultBean[] newArray(int size) {
            return new BatterySaverResultBean[size];
        }
    };
}
