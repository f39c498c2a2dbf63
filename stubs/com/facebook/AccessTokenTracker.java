// Stand-in for Facebook Login's AccessTokenTracker: the token never changes, so it never reports.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
