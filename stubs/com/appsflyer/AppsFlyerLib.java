// Stand-in for AppsFlyer's AppsFlyerLib (4.x API): records and sends nothing.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    /**
     * Real startTracking begins reporting; here nothing starts.
     */
    public void startTracking(Application application, String devKey) {
    }
}
