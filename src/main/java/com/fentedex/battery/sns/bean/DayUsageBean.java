/*
 * A plain holder: numeric text defaults to "0", cers to the empty string and saverTime to 0.
 */
package com.fentedex.battery.sns.bean;

/**
 * One day of the usage detail screen: its date (MM-dd), mAh used, seconds saved, CERs as
 * "value:unit" text, and the value charted for it.
 */
public class DayUsageBean extends BaseBean {
    public String date = "";
    public String usage = "0";
    public long saverTime;
    public String cers = "";
    public String value = "0";
}
