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
        try {
            json.put("name", mode.name);
            json.put("type", mode.extraFlags);
            json.put("brightness", mode.level);
            json.put("screen_timeout", mode.timeout);
            json.put("vibrate", mode.wifiOff);
            json.put("wifi", mode.bluetoothOff);
            json.put("mobile_data", mode.brightnessLow);
            json.put("bluetooth", mode.dataOff);
            json.put("auto_sync", mode.vibrationOff);
            json.put("haptic", mode.autoSync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
