package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One charge session of battery_charge_record: the day it started on, the levels and times at its
 * start and end, and data, the JSON of level samples taken while it ran.
 */
public class ChargeRecordBean implements Parcelable {

    public static final Parcelable.Creator<ChargeRecordBean> CREATOR = new Parcelable.Creator<ChargeRecordBean>() {
        @Override
        public ChargeRecordBean createFromParcel(Parcel in) {
            return new ChargeRecordBean(in);
        }

        @Override
        public ChargeRecordBean[] newArray(int size) {
            return new ChargeRecordBean[size];
        }
    };
    public long id;
    public String date;
    public int startLevel;
    public int endLevel;
    public long startTime;
    public long endTime;
    public String data;

    public ChargeRecordBean() {
    }

    protected ChargeRecordBean(Parcel in) {
        id = in.readLong();
        date = in.readString();
        startLevel = in.readInt();
        endLevel = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeInt(startLevel);
        dest.writeInt(endLevel);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(data);
    }
}
