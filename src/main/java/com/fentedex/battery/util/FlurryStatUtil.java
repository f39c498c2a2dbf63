/*
 * Logs ad load and ad click events to Flurry. Each event name is built from the action, the
 * network name at index network in NETWORKS, and the slot.
 */
package com.fentedex.battery.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Analytics of the home screen's native ads: a load or a click, of network 0 (Facebook) or 1
 * (AdMob), in ad slot n.
 */
public class FlurryStatUtil {
    private static final String[] NETWORKS = {"facebook", "admob"};

    public static void flurryAdLoadStat(Context context, int network, int slot) {
        // network must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        FlurryAgent.logEvent("AdLoad-" + NETWORKS[network] + "-" + slot);
    }

    public static void flurryAdClickStat(Context context, int network, int slot) {
        FlurryAgent.logEvent("AdClick-" + NETWORKS[network] + "-" + slot);
    }
}
