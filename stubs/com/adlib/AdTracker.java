// Stand-in for the ad library's AdTracker: tracks nothing.
package com.adlib;

import android.content.Context;

public class AdTracker {
    public AdTracker(Context context) {
    }
}
