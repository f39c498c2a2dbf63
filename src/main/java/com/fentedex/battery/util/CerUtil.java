/*
 * Turns saved battery time into milligrams of CO2 and writes them as text in the largest fitting
 * unit: getCERs and getCERsSplit run getCERsValue and then getCERsText. uploadScreenLockStatus
 * posts the screen lock state to the portal and does nothing with the reply.
 */
package com.fentedex.battery.util;

import android.content.Context;

import com.fentedex.battery.R;

import java.math.BigDecimal;

/**
 * CERs: the CO2 that saved battery time kept out of the air. The energy saved is the average
 * power (mA) at 3.7 V over the saved time; factor is the CO2 of one kWh in kg, so the mWh saved
 * times factor gives mg.
 */
public class CerUtil {

    /** The CO2 in mg. */
    public static double getCERsValue(long saveSeconds, double averagePower, double factor) {
        // Example: 200 mA at 3.7 V is 740 mW. Over 3600 s that is 740 mWh, and a factor of 0.5
        // gives 370 mg.
        return averagePower * 3.7 * saveSeconds / 3600.0 * factor;
    }

    /** The CO2 as text with its unit. */
    public static String getCERs(Context context, long saveSeconds, double averagePower, double factor) {
        return getCERsText(context, getCERsValue(saveSeconds, averagePower, factor));
    }

    /** The CO2 as "value: unit" text, for screens that split the value from its unit at the colon. */
    public static String getCERsSplit(Context context, long saveSeconds, double averagePower, double factor) {
        // replaceFirst takes a regex, but a single space matches only itself. The number part has
        // no space, so "370 mg" becomes "370: mg".
        return getCERs(context, saveSeconds, averagePower, factor).replaceFirst(" ", ": ");
    }

    /** mg as text: whole mg below 1000 mg, else g, else kg above 1000 g (two decimals). */
    public static String getCERsText(Context context, double mg) {
        // new BigDecimal(double) keeps the double's exact binary value, and NaN or an infinity
        // throws NumberFormatException. Example: 1234.5 mg divided by 1000 to two places, half up,
        // gives 1.23 g. 2,500,000 mg gives 2500.00 g, which is over 1000, so it becomes 2.50 kg.
        BigDecimal value = new BigDecimal(mg);
        if (value.doubleValue() < 1000) {
            return value.setScale(0, BigDecimal.ROUND_HALF_UP) + " " + context.getString(R.string.unit_mg);
        }
        value = value.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP);
        if (value.doubleValue() <= 1000) {
            return value + " " + context.getString(R.string.unit_g);
        }
        return value.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP) + " " + context.getString(R.string.unit_kg);
    }

    /** Tells the portal whether this phone's screen lock is secure. */
    public static void uploadScreenLockStatus(Context context, boolean isScreenLock) {
        java.util.Map<String, Object> params = unnamed.AppInfo.getBaseParam(context);
        params.put("action", "upload_screen_lock_status");
        params.put("screen_lock", isScreenLock ? 1 : 0);
        // Both callbacks are empty, so neither the success nor the failure of the post changes
        // anything here.
        unnamed.JsonPostHelper.doJsonPost(com.android.volley.toolbox.Volley.newRequestQueue(context),
                "https://battery.vendor.example/view/portal/api.php", params, context,
                new unnamed.ResponseCallback<org.json.JSONObject>() {
                    @Override
                    public void onSuccess(org.json.JSONObject response) {
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
    }
}
