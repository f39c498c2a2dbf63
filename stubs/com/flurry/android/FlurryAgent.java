// Stand-in for Flurry Analytics' FlurryAgent: records nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void logEvent(String eventId) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void onEvent(String eventId) {
    }

    public static void onError(String errorId, String message, Throwable exception) {
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        /**
         * Ignores the API key; the real build starts Flurry with it.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
