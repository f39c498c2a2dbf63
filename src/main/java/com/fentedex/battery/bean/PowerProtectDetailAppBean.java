/*
 * Describes one app's power-usage entry: package, name, usage amount and percentage, summary,
 * last-use time and a selection flag. Seven fields are parcelled, in an order that writeToParcel
 * and the Parcel constructor share.
 */
package com.fentedex.battery.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class PowerProtectDetailAppBean implements Parcelable {

    public static final Parcelable.Creator<PowerProtectDetailAppBean> CREATOR = new Parcelable.Creator<PowerProtectDetailAppBean>() {
        @Override
        public PowerProtectDetailAppBean createFromParcel(Parcel in) {
            return new PowerProtectDetailAppBean(in);
        }

        @Override
        public PowerProtectDetailAppBean[] newArray(int size) {
            return new PowerProtectDetailAppBean[size];
        }
    };

    /**
     * The strings start empty, but readString returns null where null was written, so after
     * unparcelling they may be null.
     */
    public String packageName = "";
    public String appName = "";
    public double powerUsage = 0;
    public double usagePercentage = 0;
    public String summary = "";
    public long lastUsedTime = 0;
    public boolean selected = false;
    /**
     * The Drawable icon is never parcelled, so a copy rebuilt from a Parcel has a null icon and
     * needs it set again.
     */
    public Drawable icon = null;

    public PowerProtectDetailAppBean() {

    }

    protected PowerProtectDetailAppBean(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        powerUsage = in.readDouble();
        usagePercentage = in.readDouble();
        summary = in.readString();
        lastUsedTime = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeDouble(powerUsage);
        dest.writeDouble(usagePercentage);
        dest.writeString(summary);
        dest.writeLong(lastUsedTime);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
