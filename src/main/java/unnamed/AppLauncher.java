/*
 * Starts another app by package name and reports whether the start went through, logging the
 * result when logging is enabled. The calendar package gets special handling: instead of its
 * launch intent, a calendar view opened at the current time is shown. The shortcut overload only
 * reads the package name and passes it on.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

public final class AppLauncher {

    private static boolean openCalendarNow(Context context) {
        boolean isOpen = false;
        try {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, System.currentTimeMillis());
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            context.startActivity(intent);
            isOpen = true;
        } catch (Exception e) {
        }
        return isOpen;
    }

    public static boolean launch(Context context, AppShortcut appShortcut) {
        return launch(context, appShortcut.getPackageName());
    }

    public static boolean launch(Context context, String packageName) {
        boolean launched = false;
        if (context == null)
            return false;
        try {
            if (TextUtils.equals(packageName, "com.android.calendar")) {
                // The boolean result is ignored, so launched becomes true on this path even if the
                // calendar view could not be opened.
                openCalendarNow(context);
            } else
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            // Reached only if startActivity did not throw, so any exception leaves launched false.
            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LogConfig.enabled) {
            Log.v("easy-swipe", "launch: "+launched);
        }
        return launched;
    }
}
