/*
 * Backs a ContentProvider with a one-table SQLite database in which each row pairs a setting key,
 * the primary key in COLUMN_STATE_SETTING, with an integer COLUMN_STATE_VALUE. query, insert,
 * update and delete pass selection and values straight to that table and ignore the Uri's path.
 * The database file opens lazily on first access through the helper created in onCreate.
 */
package com.quick.easyswipe.mutex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import unnamed.SwipeMenuManager;

/**
 * This app's easy-swipe state, content://&lt;package&gt;.state_provider/easy_swipe: rows of
 * COLUMN_STATE_SETTING and COLUMN_STATE_VALUE, written by SwipeStateWriter and read by sister
 * apps through SwipeStateReader.
 */
public class SwipeStateProvider extends ContentProvider {
    private static final String TABLE = "easy_swipe";
    private SQLiteOpenHelper helper;

    public static Uri contentUri() {
        // The authority is the package name reported by SwipeMenuManager plus ".state_provider".
        return Uri.parse("content://" + SwipeMenuManager.getInstance().getPkgName() + ".state_provider/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "swipe_state.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because the setting is the primary key, a second insert for the same setting
                // adds no duplicate row; SQLiteDatabase.insert returns -1 in that case.
                db.execSQL("CREATE TABLE " + TABLE + " (COLUMN_STATE_SETTING TEXT PRIMARY KEY, COLUMN_STATE_VALUE INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        helper.getWritableDatabase().insert(TABLE, null, values);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows the selection matched; a null selection deletes every row.
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection updates every row.
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
