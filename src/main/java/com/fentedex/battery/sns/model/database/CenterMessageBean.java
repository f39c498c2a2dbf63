/*
 * Carries one center_message row from the DAO to the report screens, and across component
 * boundaries as a Parcelable.
 */
package com.fentedex.battery.sns.model.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One report of the community center (table center_message): type 1 a daily report, 2 a weekly
 * report; the day it covers (date), when it was made (time, "HH:mm"), its report data (content,
 * data: JSON) and whether it still shows a badge.
 */
public class CenterMessageBean implements Parcelable {
    /**
     * -1 marks a bean not read from the table; rows read by CenterMessageDao carry their primary
     * key.
     */
    public long id = -1;
    public int type;
    public String date;
    public String time;
    public String content;
    public String data;
    public boolean hasBadge;

    public CenterMessageBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected CenterMessageBean(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        date = in.readString();
        time = in.readString();
        content = in.readString();
        data = in.readString();
        // The boolean travels as an int: 1 reads as true, any other value as false.
        hasBadge = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(data);
        dest.writeInt(hasBadge ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this to rebuild beans, and arrays of them, from a Parcel.
     */
    public static final Creator<CenterMessageBean> CREATOR = new Creator<CenterMessageBean>() {
        @Override
        public CenterMessageBean createFromParcel(Parcel in) {
            return new CenterMessageBean(in);
        }

        @Override
        public CenterMessageBean[] newArray(int size) {
            return new CenterMessageBean[size];
        }
    };
}
