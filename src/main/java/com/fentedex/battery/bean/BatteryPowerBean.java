/*
 * Holds one battery-percentage sample (id, charging status, timestamp and percentage) and moves it
 * between Android components as a Parcelable. writeToParcel writes the four values, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same long, int, long, int order.
 */
package com.fentedex.battery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电池使用百分比 数据bean 类
 */
public class BatteryPowerBean implements Parcelable {
    
    /**
     * Android looks up this static CREATOR to rebuild instances: createFromParcel hands the Parcel
     * to the protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<BatteryPowerBean> CREATOR = new Parcelable.Creator<BatteryPowerBean>() {
        
        @Override
        public BatteryPowerBean createFromParcel(Parcel p_Source) {
            return new BatteryPowerBean(p_Source);
        }
        
        @Override
        public BatteryPowerBean[] newArray(int p_Size) {
            return new BatteryPowerBean[p_Size];
        }
    };
    
    // ID
    public long id = -1;
    
    //充电状态
    public int  chargingStatus = 0;
    
    //记录电量变化时的时间戳.
    public long timestamp = 0L;
    
    //百分比
    public int  percentage=0;
    
    
    
    /**
     * 构造方法
     */
    public BatteryPowerBean() {
    }
    
    /**
     * 构造方法 用于Parcelabel接口实现序列化
     *
     * @param p_Source : 与此相关的序列化数据。
     */
    protected BatteryPowerBean(Parcel p_Source) {
        // The reads must follow the write order exactly, because a Parcel carries no field names.
        // Swapping two reads of the same type would silently exchange their values rather than
        // fail.
        this.id = p_Source.readLong();
        this.chargingStatus = p_Source.readInt();
        this.timestamp  =  p_Source.readLong();
        this.percentage = p_Source.readInt();
        
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        // Produces text such as id:5|charging_status:1|persentage80|timestamp1000, with no colon
        // after the last two labels.
        String string = "id:" + id +
                "|charging_status:" + chargingStatus +
                "|persentage" + percentage +
                "|timestamp"  + timestamp;
        return string;
    }
    
    @Override
    public void writeToParcel(Parcel p_Dest, int p_Flag) {
        p_Dest.writeLong(id);
        p_Dest.writeInt(chargingStatus);
        p_Dest.writeLong(timestamp);
        p_Dest.writeInt(percentage);
        
    }
}
