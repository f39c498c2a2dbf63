/*
 * It does not extend BaseBean, so unlike the beans it is not Serializable.
 */
package com.fentedex.battery.sns.bean;

/**
 * Today's figures of the center header: mAh consumed (text), seconds saved and CERs (text).
 */
public class TodayPowerConsume {
    public String consume = "0";
    public long saveTime;
    public String cers = "0";
}
