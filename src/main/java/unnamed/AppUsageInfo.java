package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Per-app usage and storage figures, with label and icon for display.
 */
public final class AppUsageInfo extends RecordBase {
    public String label2 = "";
    public int count = 0;
    public double cacheSize = 0;
    public double totalSize = 0;
    public double dataSize = 0;
    public double usage = 0;
    public Drawable icon = null;
    public String packageName = "";

    public String versionName = "";
    public String category = "";
    public String appName = "";
    public int uid;
    public String installDate = "";
    public String updateDate = "";
    /** The app's drain today (mAh), from the usage table. */
    public double historyMah;
    /** mW now, the figure shown, and its mAh (-1 while the voltage is unknown). */
    public double power;
    public double displayPower;
    public double mah;

}
