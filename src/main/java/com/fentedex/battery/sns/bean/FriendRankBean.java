/*
 * All three values are text and stay null until set.
 */
package com.fentedex.battery.sns.bean;

/**
 * A friend's row of the PB center's rankings: the rank, the Facebook id and the mAh consumed.
 */
public class FriendRankBean extends BaseBean {
    public String rank;
    public String fbId;
    public String consume;
}
