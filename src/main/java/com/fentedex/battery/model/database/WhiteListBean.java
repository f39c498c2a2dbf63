/*
 * Describes one entry with an id, a timestamp, a type, a packageinfo string and a description,
 * kept private behind getters and setters and moved across a Parcel. Unlike the other beans, its
 * fields have no initializers, so a new instance holds 0 and null until the setters run. The
 * private Parcel constructor used by CREATOR calls readFromParcel, which is public so that an
 * existing instance can also be refilled.
 */
package com.fentedex.battery.model.database;

import android.os.Parcel;
import android.os.Parcelable;

public class WhiteListBean implements Parcelable {
    private long id;
    private long timestamp;
    private int type;
    /**
     * packageinfo is kept as an opaque string; nothing in this class parses or validates it.
     */
    private String packageinfo;
    private String description;


    public WhiteListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    private WhiteListBean(Parcel in) {
        this.readFromParcel(in);
    }

    public String getDescription() {
        return this.description;
    }

    public long getId() {
        return this.id;
    }

    public String getPackageinfo() {
        return this.packageinfo;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Reads long, long, int, string, string, matching writeToParcel. Any change to the field order
     * must be made in both methods together.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.timestamp = source.readLong();
        this.type = source.readInt();
        this.packageinfo = source.readString();
        this.description = source.readString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageinfo(String packageinfo) {
        this.packageinfo = packageinfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.type);
        dest.writeString(this.packageinfo);
        dest.writeString(this.description);
    }

    public static final Creator<WhiteListBean> CREATOR = new Creator<WhiteListBean>() {
        @Override
        public WhiteListBean createFromParcel(Parcel in) {
            return new WhiteListBean(in);
        }

        @Override
        public WhiteListBean[] newArray(int size) {
            return new WhiteListBean[size];
        }
    };
}
