package com.fentedex.battery.history.data;

/**
 * One row of the operation history (history_record): what was done to a saver mode, when, and
 * the mode's name and settings (JSON) at that time.
 */
public class HistoryRecord {
    private long id;
    private int type;
    private long timestamp;
    private String description;
    private String mode_name;
    private String mode_parameber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getMode_name() {
        return mode_name;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public String getMode_parameber() {
        return mode_parameber;
    }

    public void setMode_parameber(String mode_parameber) {
        this.mode_parameber = mode_parameber;
    }
}
