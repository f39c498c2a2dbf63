// Stand-in for the house-ad server's ad bean of the app wall: one promoted app.
package com.fentedex.battery.model;

public class AdItem {
    private int id;
    private String linkUrl;
    private String clickRecordUrl;

    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getClickRecordUrl() {
        return clickRecordUrl;
    }
}
