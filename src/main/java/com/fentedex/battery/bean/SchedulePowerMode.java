/*
 * Keeps one scheduled power setting: an id, an enabled flag, a start hour and two long values
 * named within and outer. All five are parcelled in the order id, enabled, startHour, within,
 * outer, which both parcel methods share.
 */
package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SchedulePowerMode implements Parcelable {

    public static final Parcelable.Creator<SchedulePowerMode> CREATOR = new Parcelable.Creator<SchedulePowerMode>() {

        @Override
        public SchedulePowerMode createFromParcel(Parcel p_Source) {
            return new SchedulePowerMode(p_Source);
        }

        @Override
        public SchedulePowerMode[] newArray(int p_Size) {
            return new SchedulePowerMode[p_Size];
        }
    };
    public int id;
    public boolean enabled = false;

    /**
     * The defaults are startHour 23, within 3 and outer 2. Unparcelling overwrites them, and any
     * int is accepted as the hour.
     */
    public int startHour = 23;
    public long within = 3;
    public long outer = 2;

    public SchedulePowerMode() {
    }

    private SchedulePowerMode(Parcel p_Source) {
        this.readFromParcel(p_Source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * enabled is stored as an int and is true only when it equals 1.
     */
    public void readFromParcel(Parcel p_Source) {
        this.id = p_Source.readInt();
        this.enabled = p_Source.readInt() == 1;
        this.startHour = p_Source.readInt();
        this.within = p_Source.readLong();
        this.outer = p_Source.readLong();
    }

    @Override
    public void writeToParcel(Parcel p_Dest, int p_Flag) {
        p_Dest.writeInt(id);
        // enabled is written as 1 or 0 to match the == 1 test in readFromParcel.
        p_Dest.writeInt(enabled ? 1 : 0);
        p_Dest.writeInt(startHour);
        p_Dest.writeLong(within);
        p_Dest.writeLong(outer);
    }

}
