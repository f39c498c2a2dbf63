/*
 * Decides whether an interstitial may show, using the enabled flag, the back-navigation rule and
 * today's count from a local JSON record.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class InterstitialConfig implements Serializable {
    public boolean enabled = false;
    public int maxShowTimes = 1;
    public boolean showOnBack = true;

    public final boolean isShow(Context context, boolean afterBack) {
        int showCount = 0;
        try {

            SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
            String data = sharedPreferences.getString("main_quite_interstital_show_times", "");
            if (!TextUtils.isEmpty(data)) {
                JSONObject jSONObject = new JSONObject(data);
                String todayDate = BatteryUtils.getDateStringForToday();
                // A missing today key or bad JSON throws, and the count is reset to 0.
                showCount = jSONObject.getInt(todayDate);
            }
        } catch (Exception e) {
            showCount = 0;
        }

        // After back navigation it shows only if showOnBack is false; the default maxShowTimes of
        // 1 allows a count of 0 only.
        return enabled && (!afterBack || !showOnBack) && showCount < maxShowTimes;
    }
}
