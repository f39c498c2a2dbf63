package com.fentedex.battery.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the battery center's lists: a hardware item (type, icon resource, time left as
 * hours and minutes, or timeText when there is none) or an app (icon, power used today).
 */
public class BatteryDetailItemBean {
    public int type;
    public String name;
    public Drawable icon;
    public int iconResId;
    public int hours;
    public int minutes;
    public String timeText;
    public String powerText;
    public String usage;
    public String packageName;
}
