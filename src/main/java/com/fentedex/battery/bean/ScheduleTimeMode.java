/*
 * Stores one time schedule: an id, a selected flag, start and end clock times, start and end mode
 * strings, a weekday list, and two longs named within and outer. The fields are private and
 * reached through plain getters and setters. The parcel methods write and read all eleven fields
 * in the same order, and CREATOR rebuilds an object through the private constructor that calls
 * readFromParcel.
 */
package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleTimeMode implements Parcelable {
	
	public static final Creator<ScheduleTimeMode> CREATOR = new Creator<ScheduleTimeMode>() {
		
		@Override
		public ScheduleTimeMode createFromParcel(Parcel p_Source) {
			return new ScheduleTimeMode(p_Source);
		}
		@Override
		public ScheduleTimeMode[] newArray(int p_Size) {
			return new ScheduleTimeMode[p_Size];
		}
	}; 
    private long id;
    private boolean selected = false;
    
    /**
     * The defaults run from 23:00 to 7:00, so the end time may fall earlier in the day than the
     * start. No hour or minute range is enforced.
     */
    private int startHour = 23;
    private int startMin = 00;
    private int endHour = 7;
    private int endMin = 0;
    
    /**
     * startMode and endMode have no default and stay null until a setter or readFromParcel assigns
     * them.
     */
    private String startMode;
    private String endMode;
    
    /**
     * A comma-separated string that defaults to the seven numbers 1 through 7. It is stored and
     * returned as given, without parsing.
     */
    private String weekdays = "1,2,3,4,5,6,7";
    private long within = 3;
    private long outer = 2;
    
    
    public ScheduleTimeMode() {
	}
    private ScheduleTimeMode(Parcel p_Source) {
		this.readFromParcel(p_Source);
	}
    
    public int getEndhour() {
        return endHour;
    }
    public int getEndmin() {
        return endMin;
    }

    public String getEndmode() {
        return endMode;
    }
    
    public long getId() {
        return id;
    }
    public long getOuter() {
        return outer;
    }
    
    
    public int getStarthour() {
        return startHour;
    }
    public int getStartmin() {
        return startMin;
    }
    public String getStartmode() {
        return startMode;
    }
    public String getWeekdays() {
        return weekdays;
    }
    
    public long getWithin() {
        return within;
    }
    public boolean isSelected() {
        return selected;
    }
    /**
     * Public so that an instance can be refilled. The read order must match writeToParcel exactly,
     * and selected becomes true only for the int 1.
     */
    public void readFromParcel(Parcel p_Source) {
        this.id = p_Source.readLong();
        this.selected = p_Source.readInt() == 1;
        this.startHour = p_Source.readInt();
        this.startMin = p_Source.readInt();
        this.endHour = p_Source.readInt();
        this.endMin = p_Source.readInt();
        this.startMode = p_Source.readString();
        this.endMode = p_Source.readString();
        this.weekdays = p_Source.readString();
        this.within = p_Source.readLong();
        this.outer = p_Source.readLong();
    }
    /**
     * The setters assign directly without validation, so callers must supply meaningful hours,
     * minutes and mode strings.
     */
    public void setEndhour(int endhour) {
        this.endHour = endhour;
    }
    public void setEndmin(int endmin) {
        this.endMin = endmin;
    }
    public void setEndmode(String endmode) {
        this.endMode = endmode;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setOuter(long outer) {
        this.outer = outer;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setStarthour(int starthour) {
        this.startHour = starthour;
    }
    public void setStartmin(int startmin) {
        this.startMin = startmin;
    }
    public void setStartmode(String startmode) {
        this.startMode = startmode;
    }
    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }
    public void setWithin(long within) {
        this.within = within;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel p_Dest, int p_Flag) {
        p_Dest.writeLong(id);
        p_Dest.writeInt(selected ? 1 : 0);
        p_Dest.writeInt(startHour);
        p_Dest.writeInt(startMin);
        p_Dest.writeInt(endHour);
        p_Dest.writeInt(endMin);
        // writeString accepts null, so unset mode strings are written as null and read back as
        // null.
        p_Dest.writeString(startMode);
        p_Dest.writeString(endMode);
        p_Dest.writeString(weekdays);
        p_Dest.writeLong(within);
        p_Dest.writeLong(outer);
    }
}
