/*
 * Process-wide wrapper around the shared preferences file com.well.swipe.setting. It is created
 * lazily with double-checked locking from the first Context passed in. Getters supply defaults of
 * 0 or an empty string. Setters share one Editor and commit synchronously, except putString2,
 * which applies asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
  /**
   * volatile makes the double-checked locking publish a fully constructed instance to other
   * threads.
   */
  private static volatile SettingsPrefs instance;
  Context context;
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  private SettingsPrefs(Context context) {
    this.context = context;
    // Mode 0 is MODE_PRIVATE.
    prefs = this.context.getSharedPreferences("com.well.swipe.setting", 0);
    editor = prefs.edit();
  }

  /** 双层检索单例实现 */

  public static SettingsPrefs getInstance(Context context) {
    if (instance == null) {
      synchronized (SettingsPrefs.class) {
        if (instance == null) {
          // Only the first caller's context is used and kept for the life of the process; later
          // calls ignore their argument.
          instance = new SettingsPrefs(context);
        }
      }
    }
    return instance;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////                getter            ////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////////

  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  public String getString(String key) {
    return prefs.getString(key, "");
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////                setter             ////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////////

  public void putBoolean(String key, boolean value) {
    editor.putBoolean(key, value);
    // commit blocks until the write finishes; its success result is discarded.
    editor.commit();
  }

  public void putString(String key, String value) {
    editor.putString(key, value);
    editor.commit();
  }

  public void putString2(String key, String value) {
    editor.putString(key, value);
    // apply writes in the background, so a failure is not reported to the caller.
    editor.apply();
  }
}
