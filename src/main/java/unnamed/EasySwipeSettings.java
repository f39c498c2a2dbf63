/*
 * Reads and writes the on/off flag under the key swipe_toogle in SettingsPrefs, falling back to
 * SwipeDefaults while it is unset.
 */
package unnamed;

public final class EasySwipeSettings {
  public static boolean isEasySwipeOn() {
    final SwipeMenuManager s = SwipeMenuManager.getInstance();
    return SettingsPrefs.getInstance(s.getGlobalContext())
        .getBoolean("swipe_toogle", SwipeDefaults.defaultEasySwipeOn());
  }

  public static void toggleEasySwipe(boolean isOn) {
    final SwipeMenuManager s = SwipeMenuManager.getInstance();
    // putBoolean commits synchronously.
    SettingsPrefs.getInstance(s.getGlobalContext()).putBoolean("swipe_toogle", isOn);
  }
}
