/*
 * Reads another package's swipe-enabled flag through that package's content provider, whose
 * authority is the package name plus ".state_provider".
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class SwipeStateReader {

    /**
     * Returns null only for a null context. isSwipeOn then fails on that same context and reports
     * off.
     */
    public static String getAuthorities(Context context, String packageName) {
        if (context != null) {
            return packageName+".state_provider";
        }
        return null;
    }

    public static boolean isSwipeOn(Context context, String packageName) {
        boolean isOpen = false;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    "COLUMN_STATE_SETTING",
                    "COLUMN_STATE_VALUE"
            };

            final String KEY_SETTING = "SETTING_SWIPE_ENABLE";

            String where = "COLUMN_STATE_SETTING = ?";
            String[] selectionArgs = new String[]{KEY_SETTING};
            Uri uri = Uri.parse("content://" + getAuthorities(context, packageName) + "/easy_swipe");
            cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int state = cursor.getInt(cursor.getColumnIndex("COLUMN_STATE_VALUE"));
                if (state == 1) {
                    isOpen = true;
                }
            }
        } catch (Exception e) {
            // provider missing or unreadable: treated as off
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isOpen;
    }

}
