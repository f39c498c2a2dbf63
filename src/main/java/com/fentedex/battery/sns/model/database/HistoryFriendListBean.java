/*
 * One history_friend row; consumeValue holds the mAh as text.
 */
package com.fentedex.battery.sns.model.database;

/**
 * The mAh this device consumed on one day (date yyyy-MM-dd), as sent to the friends' center.
 */
public class HistoryFriendListBean {
    public String date;
    public String consumeValue;
}
