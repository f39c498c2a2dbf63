package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Power one app used, from the per-app figures stored in battery_stat: one sample's value, or
 * the sum over a day.
 */
public class AppPowerBean implements Parcelable {

    public static final Parcelable.Creator<AppPowerBean> CREATOR = new Parcelable.Creator<AppPowerBean>() {
        @Override
        public AppPowerBean createFromParcel(Parcel in) {
            return new AppPowerBean(in);
        }

        @Override
        public AppPowerBean[] newArray(int size) {
            return new AppPowerBean[size];
        }
    };
    public String pkgName;
    public int uid;
    public double power;

    public AppPowerBean() {
    }

    protected AppPowerBean(Parcel in) {
        pkgName = in.readString();
        uid = in.readInt();
        power = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(uid);
        dest.writeDouble(power);
    }
}
