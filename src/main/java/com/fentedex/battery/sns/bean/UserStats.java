/*
 * A plain Serializable holder. All numbers default to zero and text to the empty string, except
 * firstUseTime, which is the text "0".
 */
package com.fentedex.battery.sns.bean;

/**
 * A user's statistics on the community server: profile, totals of consumed mAh, saved seconds
 * and CERs (mg) (the extra* parts are those of the user's other devices), and PK results.
 */
public class UserStats extends BaseBean {
    public String fbId = "";
    public String nickName = "";
    public String model = "";
    public double batteryCapacity;
    /**
     * Seconds are kept as int, while the mAh figures are double.
     */
    public int savedTime;
    public int extraSavedTime;
    public double consumedPower;
    public double extraConsumedPower;
    public double averagePower;
    public double carbonReduced;
    public double extraCarbonReduced;
    public int pkTotal;
    public int pkWin;
    public int pkDraw;
    public int pkLose;
    public String firstUseTime = "0";
}
