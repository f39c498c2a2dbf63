/*
 * Stores one record of a junk size with its time, parcelled as three longs in the order recordId,
 * junkSize, timestamp. CREATOR builds instances through the protected Parcel constructor, which
 * must read those longs in that same order.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class JunkCleanBean implements Parcelable {

    /**
     * recordId starts at -1 and the other two fields at 0 until they are assigned.
     */
    public long recordId = -1;
    public long junkSize = 0;
    public long timestamp = 0;

    public JunkCleanBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected JunkCleanBean(Parcel in) {
        recordId = in.readLong();
        junkSize = in.readLong();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeLong(junkSize);
        dest.writeLong(timestamp);
    }

    public static final Creator<JunkCleanBean> CREATOR = new Creator<JunkCleanBean>() {
        @Override
        public JunkCleanBean createFromParcel(Parcel in) {
            return new JunkCleanBean(in);
        }

        @Override
        public JunkCleanBean[] newArray(int size) {
            return new JunkCleanBean[size];
        }
    };
}
