/*
 * Fields stay null until set. The share screen reads only the first bean it gets.
 */
package com.fentedex.battery.sns.bean;

/**
 * The figures of one day handed to the share screen: mAh used, the day's total, seconds saved and
 * CERs.
 */
public class FbShareBean extends BaseBean {
    public String usage;
    public String totalUsage;
    public long saverTime;
    public String cers;
}
