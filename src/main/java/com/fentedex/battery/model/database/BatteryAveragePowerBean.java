/*
 * Carries one averaged power value over a time span and moves it across process or component
 * boundaries as a Parcelable. writeToParcel writes startTime, endTime and averagePower in that
 * order, and CREATOR rebuilds an instance through the Parcel constructor, which reads them back in
 * the same order.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryAveragePowerBean implements Parcelable {
    public long startTime = -1;
    public long endTime = 0;
    public double averagePower = 0d;

    public BatteryAveragePowerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly: two longs, then a double. Swapping them would
     * silently misread the bytes rather than fail.
     */
    protected BatteryAveragePowerBean(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        averagePower = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(averagePower);
    }

    public static final Creator<BatteryAveragePowerBean> CREATOR = new Creator<BatteryAveragePowerBean>() {
        @Override
        public BatteryAveragePowerBean createFromParcel(Parcel in) {
            return new BatteryAveragePowerBean(in);
        }

        @Override
        public BatteryAveragePowerBean[] newArray(int size) {
            return new BatteryAveragePowerBean[size];
        }
    };
}
