/*
 * Holds one saver mode: an id, name and description, a level and timeout, six on/off switches
 * (vibrate, wifi, bluetooth, mobile data, auto sync, haptic) and a type. Instances are copied with
 * clone and moved as Parcelables. CREATOR calls the private Parcel constructor, which delegates to
 * readFromParcel. notify and locked are left out of both parcel methods, so they are false on a
 * newly rebuilt object.
 */
package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.RecordBase;

/**
 * Parcelable and cloneable; name and description are written and read, in that order, between
 * id and enabled.
 */
public class SaverModeBean extends RecordBase implements Parcelable, Cloneable {


    public static final Parcelable.Creator<SaverModeBean> CREATOR = new Parcelable.Creator<SaverModeBean>() {

        @Override
        public SaverModeBean createFromParcel(Parcel p_Source) {
            return new SaverModeBean(p_Source);
        }

        @Override
        public SaverModeBean[] newArray(int p_Size) {
            return new SaverModeBean[p_Size];
        }
    };
    public long id = 0;
    public String name = "";
    public String description = "";
    public boolean enabled = false;
    public int level = 0;
    public int timeout = 0;
    public boolean vibrate = false;
    public boolean wifi = false;
    public boolean bluetooth = false;
    public boolean mobileData = false;
    public boolean autoSync = false;
    public boolean haptic = false;
    public int type = 0;

    public boolean notify = false;
    public boolean locked = false;


    public SaverModeBean() {
    }

    /** Whether the list holds a "Default Mode", the one built from the device settings (type 1). */
    public static boolean hasDefaultMode(List<SaverModeBean> modes) {
        // A linear scan that stops at the first entry whose type is 1. An empty list returns
        // false, and a null list throws NullPointerException.
        for (SaverModeBean mode : modes) {
            if (mode.type == 1) {
                return true;
            }
        }
        return false;
    }

    private SaverModeBean(Parcel p_Source) {
        readFromParcel(p_Source);
    }

    @Override
    public SaverModeBean clone() {
        // If super.clone throws CloneNotSupportedException, the trace is printed and null is
        // returned, so callers must expect a possible null.
        SaverModeBean clone = null;
        try {
            clone = (SaverModeBean) super.clone();
        } catch (CloneNotSupportedException p_E) {
            p_E.printStackTrace();
        }
        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public so that an existing instance can be refilled. It overwrites the thirteen parcelled
     * fields and leaves notify and locked as they were.
     */
    public void readFromParcel(Parcel p_Source) {
        id = p_Source.readLong();
        name = p_Source.readString();
        description = p_Source.readString();
        // Booleans are stored as ints and count as true only when the value is exactly 1, so a
        // stray 2 reads as false.
        enabled = p_Source.readInt() == 1;
        level = p_Source.readInt();
        timeout = p_Source.readInt();

        vibrate = p_Source.readInt() == 1;
        wifi = p_Source.readInt() == 1;
        bluetooth = p_Source.readInt() == 1;

        mobileData = p_Source.readInt() == 1;
        autoSync = p_Source.readInt() == 1;
        haptic = p_Source.readInt() == 1;

        type = p_Source.readInt();

    }

    @Override
    public void writeToParcel(Parcel p_Dest, int p_Fzlag) {

        // Thirteen values in fixed order: id, name, description, enabled, level, timeout, six
        // switches, type.
        p_Dest.writeLong(id);
        p_Dest.writeString(name);
        p_Dest.writeString(description);
        p_Dest.writeInt(enabled ? 1 : 0);
        p_Dest.writeInt(level);
        p_Dest.writeInt(timeout);
        p_Dest.writeInt(vibrate ? 1 : 0);
        p_Dest.writeInt(wifi ? 1 : 0);
        p_Dest.writeInt(bluetooth ? 1 : 0);
        p_Dest.writeInt(mobileData ? 1 : 0);
        p_Dest.writeInt(autoSync ? 1 : 0);
        p_Dest.writeInt(haptic ? 1 : 0);
        p_Dest.writeInt(type);

    }

}
