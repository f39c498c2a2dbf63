package com.fentedex.battery.history.data;

/**
 * One row of the notification history (notification_record): its type, when it was shown and its
 * text.
 */
public class NotificationRecord {
    private int type;
    private long timestamp;
    private String description;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
