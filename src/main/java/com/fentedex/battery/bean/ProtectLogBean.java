/*
 * Records one protection log entry for an app: its type, the battery levels at start and end, the
 * start and end time strings, and the enabled and completed flags. The ten values other than the
 * icon are written by writeToParcel and read back by the Parcel constructor in the same order, so
 * the two methods must change together.
 */
package com.fentedex.battery.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ProtectLogBean implements Parcelable {

    public static final Parcelable.Creator<ProtectLogBean> CREATOR = new Parcelable.Creator<ProtectLogBean>() {
        @Override
        public ProtectLogBean createFromParcel(Parcel p_Source) {
            return new ProtectLogBean(p_Source);
        }

        @Override
        public ProtectLogBean[] newArray(int p_Size) {
            return new ProtectLogBean[p_Size];
        }
    };
    // 主键ID
    public long id = -1;
    // 记录的包名
    public String packageName = "";
    // 应用名
    public String appName = "";
    // 记录保护的类型
    public int protectType = 0;
    // 保护开始时电池电量
    public double startLevel = 0;
    public boolean enabled = false;
    // 保护结束时此时的电池电量
    public double endLevel = 0;
    // 保护开始时此时时间
    public String startTime = "";
    /**
     * Both times are plain strings, so no time format is checked or enforced here.
     */
    public String endTime = "";
    // 保护记录是否已完成
    public boolean completed = false;
    // 包名对应Icon，不参与序列化
    public Drawable icon = null;

    /**
     * Sets the same empty strings that the field initialisers give, so a new entry starts with
     * non-null times.
     */
    public ProtectLogBean() {
        startTime = "";
        endTime = "";
    }

    protected ProtectLogBean(Parcel in) {
        id = in.readLong();
        packageName = in.readString();
        appName = in.readString();
        protectType = in.readInt();
        startLevel = in.readDouble();
        enabled = in.readByte() != 0;
        endLevel = in.readDouble();
        // startTime and endTime can come back null if null was written, even though the no-arg
        // constructor keeps them empty.
        startTime = in.readString();
        endTime = in.readString();
        completed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p_Dest, int p_Flag) {
        // The levels are written as doubles, so fractional battery levels keep their value across
        // the Parcel.
        p_Dest.writeLong(id);
        p_Dest.writeString(packageName);
        p_Dest.writeString(appName);
        p_Dest.writeInt(protectType);
        p_Dest.writeDouble(startLevel);
        p_Dest.writeByte((byte) (enabled ? 1 : 0));
        p_Dest.writeDouble(endLevel);
        p_Dest.writeString(startTime);
        p_Dest.writeString(endTime);
        p_Dest.writeByte((byte) (completed ? 1 : 0));
    }
}
