/*
 * Base RelativeLayout for ad creatives whose start, pause, resume and destroy hooks do nothing, so
 * subclasses override only the ones they need.
 */
package com.elrilor.view.plugplay.video;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base view for creatives; subclasses override the lifecycle hooks.
 */
public class CreativeView extends RelativeLayout {

    public CreativeView(final Context context) {
        super(context);
    }

    public void start() {}
    public void pause() {}
    public void resume() {}
    public void destroy() {}
    /**
     * Empty body, so window focus changes are not passed on to the RelativeLayout handling.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {}
}
