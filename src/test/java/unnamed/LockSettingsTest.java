/*
 * Checks that LockSettings reads the app lock's preferences, looked up by their resource-string
 * keys, and that values which are missing or unparseable fall back to resource defaults. A
 * LockSettings object reads its values when it is constructed, so the test builds one before
 * writing preferences and another after. Type 1 reads LockerPreferences' setting store, while type
 * 0 reads a different store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lock screen reads the app lock's settings by resource key, with resource defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockSettingsTest {

    @Before
    public void resetSharedState() {
        // Resets shared state so that the first LockSettings finds no stored values.
        TestState.reset();
    }

    @Test
    public void readsStoredValuesAndFallsBackToResourceDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the password is null and the others take the defaults 3, 300 and 0.
        LockSettings unset = new LockSettings(context, 1);
        assertNull(unset.password);
        assertEquals(3, unset.patternSize);
        assertEquals(300, unset.showMillis);
        assertEquals(0, unset.lockType);

        // The keys come from R.string resources, so LockSettings and this test must share the same
        // key strings; the lock mode alone uses a literal key and is stored as an int.
        LockerPreferences.getLocalSettingShared(context).edit()
                .putString(context.getString(R.string.pref_key_password), "1234")
                .putString(context.getString(R.string.pref_key_pattern_size), "4")
                .putString(context.getString(R.string.pref_key_anim_show_millis), "not a number")
                .putBoolean(context.getString(R.string.pref_key_pattern_stealth), true)
                .putInt("locker_setting_locker_mode", 1)
                .commit();
        // A new object is needed because the values are read only at construction.
        LockSettings stored = new LockSettings(context, 1);
        assertEquals("1234", stored.password);
        // The pattern size is stored as the string "4" and parsed to the int 4.
        assertEquals(4, stored.patternSize);
        // "not a number" cannot be parsed, so the default 300 is used instead of an exception
        // being thrown.
        assertEquals(300, stored.showMillis);
        assertEquals(true, stored.patternStealth);
        // lockType is taken from the int stored under locker_setting_locker_mode.
        assertEquals(1, stored.lockType);

        // Other types read the setup guide's store, which holds none of these.
        assertNull(new LockSettings(context, 0).password);
    }
}
