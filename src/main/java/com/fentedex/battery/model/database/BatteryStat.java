/*
 * Records one span of a named state as its start, its length and the state string, parcelled as
 * two longs and a string. The protected Parcel constructor delegates to readFromParcel, which can
 * also reload an existing instance. Both depend on writeToParcel's order.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryStat implements Parcelable {
    public long startTime = 0;
    public long duration = 0;
    /**
     * state stays null until assigned, and writeString and readString carry that null through a
     * Parcel unchanged.
     */
    public String state = null;

    public BatteryStat() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BatteryStat(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel source) {
        startTime = source.readLong();
        duration = source.readLong();
        state = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(duration);
        dest.writeString(state);
    }

    public static final Creator<BatteryStat> CREATOR = new Creator<BatteryStat>() {
        @Override
        public BatteryStat createFromParcel(Parcel in) {
            return new BatteryStat(in);
        }

        @Override
        public BatteryStat[] newArray(int size) {
            return new BatteryStat[size];
        }
    };
}
