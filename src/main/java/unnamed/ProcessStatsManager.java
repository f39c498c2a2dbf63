/*
 * Keeps the application context from the first init call only, so a later call with another
 * context never replaces it.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context of the process that reads usage and process statistics; the remote service
 * sets it once when it is created.
 */
public final class ProcessStatsManager {
    private static Context context;

    public static void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }
}
