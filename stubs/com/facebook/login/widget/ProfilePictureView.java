// Stand-in for Facebook Login's ProfilePictureView: an empty view, no picture is fetched.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the real view.
     */
    public final void setProfileId(String profileId) {
    }
}
