/*
 * Holds one package name with its record id, parcelled as a long followed by a string and rebuilt
 * through CREATOR. The Parcel constructor reads in writeToParcel's order. packageName defaults to
 * an empty string but comes back null if a null was written.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class JunkWhiteListBean implements Parcelable {
    public long recordId = -1;
    public String packageName = "";

    public JunkWhiteListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected JunkWhiteListBean(Parcel in) {
        recordId = in.readLong();
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeString(packageName);
    }

    public static final Creator<JunkWhiteListBean> CREATOR = new Creator<JunkWhiteListBean>() {
        @Override
        public JunkWhiteListBean createFromParcel(Parcel in) {
            return new JunkWhiteListBean(in);
        }

        @Override
        public JunkWhiteListBean[] newArray(int size) {
            return new JunkWhiteListBean[size];
        }
    };
}
