/*
 * Carries one entry's display and filtering settings: names, texts, an image URL, included and
 * excluded package lists, ordering, flags, theme, version, priority and style. writeToParcel and
 * the Parcel constructor handle the same fifteen values in the same order, so any field added to
 * one method must be added at the same position in the other.
 */
package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LockShowBean implements Parcelable {

    public static final Parcelable.Creator<LockShowBean> CREATOR = new Parcelable.Creator<LockShowBean>() {
        @Override
        public LockShowBean createFromParcel(Parcel in) {
            return new LockShowBean(in);
        }

        @Override
        public LockShowBean[] newArray(int size) {
            return new LockShowBean[size];
        }
    };
    public String name;
    public String packageName;
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public ArrayList<String> includedApps;
    public ArrayList<String> excludedApps;
    public int sortOrder = -1;
    public boolean enabled;
    public boolean showNotification;
    public String themeName;
    public int versionCode;
    /**
     * selected is not part of the parcel, so it is false on any object rebuilt from a Parcel.
     */
    public boolean selected = false;
    /**
     * Defaults to -100, and sortOrder defaults to -1. Both are replaced by the written values when
     * the object is read from a Parcel.
     */
    public int priority = -100;
    public String styleName = "default";

    public LockShowBean() {
    }

    protected LockShowBean(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        // If a null list was written, createStringArrayList returns null, so includedApps and
        // excludedApps can be null after unparcelling as well as before.
        includedApps = in.createStringArrayList();
        excludedApps = in.createStringArrayList();
        sortOrder = in.readInt();
        // Each boolean travels as one byte. Any nonzero byte reads as true, which matches the 1 or
        // 0 written in writeToParcel.
        enabled = in.readByte() != 0;
        showNotification = in.readByte() != 0;
        themeName = in.readString();
        versionCode = in.readInt();
        priority = in.readInt();
        // Replaces the "default" initial value with whatever was written, including null if the
        // sender held null.
        styleName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeStringList(includedApps);
        dest.writeStringList(excludedApps);
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeString(themeName);
        dest.writeInt(versionCode);
        dest.writeInt(priority);
        dest.writeString(styleName);
    }
}
