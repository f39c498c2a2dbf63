/*
 * All values are text with non-null defaults: rank defaults to "0" and the others to the empty
 * string.
 */
package com.fentedex.battery.sns.bean;

/**
 * One user's row in a friends ranking: the rank (from "1"), who it is and the value ranked on
 * (saved time, CERs or consumed mAh, as text).
 */
public class RankUser extends BaseBean {
    public String rank = "0";
    public String fbId = "";
    public String androidId = "";
    public String name = "";
    public String value = "";
}
