/*
 * Maps SaverModeBean fields to JSON keys and returns the object as a string; level goes under
 * brightness and timeout under screen_timeout.
 */
package com.fentedex.battery.util;

import com.fentedex.battery.bean.SaverModeBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a saver mode's settings as JSON for the operation history, under the save_mode column
 * names.
 */
public class SaveModeJsonHelper {

    public String getJsonSaveModeString(SaverModeBean mode) {
        JSONObject json = new JSONObject();
        // If a put throws, the keys added before it are kept, and the partial object is still
        // returned rather than an error.
        try {
            json.put("name", mode.name);
            json.put("type", mode.type);
            json.put("brightness", mode.level);
            json.put("screen_timeout", mode.timeout);
            json.put("vibrate", mode.vibrate);
            json.put("wifi", mode.wifi);
            json.put("mobile_data", mode.mobileData);
            json.put("bluetooth", mode.bluetooth);
            json.put("auto_sync", mode.autoSync);
            json.put("haptic", mode.haptic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
