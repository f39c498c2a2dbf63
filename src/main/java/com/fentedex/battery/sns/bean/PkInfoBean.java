/*
 * Implements Serializable itself rather than extending BaseBean. fromJson fills only id, pk_date,
 * result and the two usernames.
 */
package com.fentedex.battery.sns.bean;

import java.io.Serializable;

/**
 * A PK (battery-saving challenge) between two users, a and b, as the push message of its result
 * carries it: passed to PkResultActivity as the "pkinfo" extra.
 */
public class PkInfoBean implements Serializable {
    public int id;
    public String pk_date;
    /**
     * Read as follows: 1 means a won, 2 means b won, and any other value is a draw.
     */
    public int result;
    public String a_username;
    public String a_fb_id;
    public String a_device_id;
    public String b_username;
    public String b_fb_id;
    public String b_device_id;
}
