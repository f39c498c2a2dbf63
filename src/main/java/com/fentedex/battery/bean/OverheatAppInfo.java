package com.fentedex.battery.bean;

import java.io.Serializable;

/**
 * A running app the older home lists as heating the phone: its name, package and process, the
 * power it drew today (mAh, and as text) and whether it is picked for cooling.
 */
public class OverheatAppInfo implements Serializable {
    public String appName;
    public String pkgName;
    public int pid;
    public double power;
    public String powerText;
    public boolean checked;
}
