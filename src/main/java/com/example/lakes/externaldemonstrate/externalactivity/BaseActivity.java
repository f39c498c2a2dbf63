/*
 * Base for full-screen popup activities that each hold one MagicManager feature type and close
 * through hideActivity.
 */
package com.example.lakes.externaldemonstrate.externalactivity;

import android.app.Activity;
import android.content.Context;

import unnamed.MagicManager;

/**
 * A full-screen out-of-app popup of one magic feature; its close button hides it.
 */
public abstract class BaseActivity extends Activity {

    protected MagicManager.MagicType featureType;

    /**
     * Only finishes the activity passed in, which need not be this one.
     */
    protected void hideActivity(Activity activity, Context context, MagicManager.CloseType closeType) {
        activity.finish();
    }
}
