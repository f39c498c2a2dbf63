package com.fentedex.battery.bean;

/**
 * The Facebook profile fields the rank server keeps for a signed-in user (gender: 1 male, 2
 * female, 0 unknown).
 */
public class FacebookUserInfo {
    public String userId;
    public String name;
    public int gender;
    public int ageMin;
    public int ageMax;
    public String email;
}
