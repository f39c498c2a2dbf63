/*
 * Holds the Activity it was created with in a package-visible final field and does nothing else.
 */
package com.fentedex.battery.activity;

import android.app.Activity;

/**
 * The Facebook account of the ranking screen: the screen whose rows it signs in from.
 */
public class SocialAccountHelper {
    final Activity activity;

    public SocialAccountHelper(Activity activity) {
        this.activity = activity;
    }
}
