// Stand-in for the house-ad server client of the app wall: the app-wall request is answered with
// no ads (an empty AppWallListEvent), clicks are recorded nowhere.
package com.fentedex.battery.util.request;

import android.content.Context;

import com.fentedex.battery.event.appwall.AppWallListEvent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class AdRequestManager {

    public AdRequestManager(Context context) {
    }

    public void sendGetAppWallRequest(String position, String showType) {
        EventBus.getDefault().post(new AppWallListEvent(new ArrayList()));
    }

    public void sendClickAdsURL(String url, String position, String adId, String showType, String index,
                                String adColumn, String flurryEvent) {
    }
}
