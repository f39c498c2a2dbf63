package com.fentedex.battery.bean;

/**
 * One row of the saver ranking: the place, who holds it and the battery time saved (ms);
 * highlighted marks the row of this device.
 */
public class RankUserInfo {
    public int rank;
    public String deviceId;
    public String facebookId;
    public String name;
    public long saveTime;
    public boolean highlighted;
}
