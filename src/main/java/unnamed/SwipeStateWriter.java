/*
 * Stores this app's swipe-enabled flag in its own state provider, using the column names and the
 * SETTING_SWIPE_ENABLE key that SwipeStateReader queries.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quick.easyswipe.mutex.provider.SwipeStateProvider;

public final class SwipeStateWriter {

    /**
     * Inserts a row when the query finds none and updates the existing row otherwise, storing 1
     * for on and 0 for off. A null cursor writes nothing. Any exception is swallowed, so the
     * caller cannot tell whether the value was saved.
     */
    public static void setSwipeServiceSate(Context context, boolean isSwipeOn) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    "COLUMN_STATE_SETTING",
                    "COLUMN_STATE_VALUE"
            };

            final String KEY_SETTING = "SETTING_SWIPE_ENABLE";

            String where = "COLUMN_STATE_SETTING = ?";
            String[] selectionArgs = new String[]{KEY_SETTING};
            // The query only decides between insert and update; its rows are never read.
            cursor = context.getContentResolver().query(SwipeStateProvider.contentUri(), projection, where, selectionArgs, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("COLUMN_STATE_SETTING", KEY_SETTING);
            contentValues.put("COLUMN_STATE_VALUE", (isSwipeOn ? 1 : 0));
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    context.getContentResolver().insert(SwipeStateProvider.contentUri(), contentValues);
                } else {
                    context.getContentResolver().update(SwipeStateProvider.contentUri(), contentValues, where, selectionArgs);
                }
            }
        } catch (Exception e) {
            // state could not be written; ignored
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


}
