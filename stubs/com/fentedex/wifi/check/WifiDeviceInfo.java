// Stand-in for the sister app's Wi-Fi check library: one device found on the network.
package com.fentedex.wifi.check;

import java.io.Serializable;

public class WifiDeviceInfo implements Serializable {
    public String ip;
    public String mac;
}
