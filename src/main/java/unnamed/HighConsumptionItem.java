/*
 * Serializable icon item for one app's power use: package, power as a number and as text, time
 * counters, share, flags, uid and a second drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class HighConsumptionItem extends IconItemBean implements Serializable {
    public String packageName;
    public double power;
    public String todayPower;
    public long usageTime = 0;
    public long bgTime = 0;
    public long wakelockTime = 0;
    public long wifiTime = 0;
    public float percent = 0.0F;
    public long lastUsed = 0;
    public boolean isSystemApp = false;
    public boolean isRunning = false;
    public long cpuTime = 0;
    public long screenTime = 0;
    public int uid = 0;
    public long gpsTime = 0;
    public boolean isForeground = false;
    public Drawable icon2 = null;

    /**
     * The pkg value is the inherited text field, not packageName, and power and todaypower each
     * appear twice.
     */
    public String toString() {
        return "HighConsumptionBean{todaypower='" + todayPower + "', power=" + power + ", pkg=" + text + ", power=" + power + ", todaypower=" + todayPower + "}";
    }
}
