// Stand-in for the sister app's Wi-Fi check library: the result of a Wi-Fi check, passed to
// NetworkMasterActivity as the "wifi_check_data" extra.
package com.fentedex.wifi.check;

import java.io.Serializable;
import java.util.Map;

public class WifiCheckResult implements Serializable {
    public String ssid;
    public Map<String, WifiDeviceInfo> devices;
}
