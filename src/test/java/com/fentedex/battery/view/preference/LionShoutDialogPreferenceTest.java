/*
 * Checks that the choice preference built from XML-style attributes opens a single- or
 * multi-choice dialog depending on its choice mode, and saves whatever the dialog leaves checked.
 * Each test builds a preference on a live activity, opens its dialog through onClick, finds the
 * dialog's ListView, taps rows, and then idles the main looper so that queued callbacks run before
 * the summary, value index or change listener is checked.
 */
package com.fentedex.battery.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MultiChoiceDialog;
import unnamed.SingleChoiceDialog;

/** The settings' choice preferences store what their dialogs leave checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LionShoutDialogPreferenceTest {

    @Before
    public void resetSharedState() {
        // Runs before every test, so state left by an earlier test cannot carry over into this
        // one.
        TestState.reset();
    }

    /**
     * The choice mode is passed as a string: "0" gives a SingleChoiceDialog and "1" a
     * MultiChoiceDialog, as the instanceof assertions below require.
     */
    private LionShoutDialogPreference preference(Activity activity, String choiceMode) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.choiceMode, choiceMode)
                .addAttribute(R.attr.summaries, "@array/over_heat_temperature_summaries_c")
                .addAttribute(R.attr.entryValues, "@array/overheating_temperature_values")
                .addAttribute(R.attr.dialogTitle, "Overheating")
                .build();
        return new LionShoutDialogPreference(activity, attrs);
    }

    /**
     * Searches depth-first and returns the first ListView it meets, or null when the tree has
     * none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * onClick shows the dialog, and ShadowDialog then hands back the dialog most recently shown.
     */
    private static Dialog open(LionShoutDialogPreference preference) {
        preference.onClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void singleChoiceKeepsTheCurrentValueUntilAnotherEntryIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LionShoutDialogPreference preference = preference(activity, "0");
        preference.setValue("50");

        Dialog dialog = open(preference);
        assertTrue(dialog instanceof SingleChoiceDialog);
        ListView list = listOf(dialog.getWindow().getDecorView());
        // The stored value "50" is at position 2 of the entry values, so that row starts out
        // checked.
        assertEquals(2, list.getCheckedItemPosition());
        // Cancelling must leave the value and its summary exactly as they were.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50°C", preference.getSummary().toString());

        dialog = open(preference);
        list = listOf(dialog.getWindow().getDecorView());
        // The row view is passed as null, and position 3 holds "55".
        list.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // In single-choice mode a tap both saves the value and closes the dialog, without needing
        // a positive button.
        assertTrue(!dialog.isShowing());
        assertEquals("55°C", preference.getSummary().toString());
        assertEquals(3, preference.getValueIndex());
    }

    @Test
    public void multiChoiceStoresTheCheckedValuesInListOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LionShoutDialogPreference preference = preference(activity, "1");
        // In multi-choice mode the value is one comma-separated string, and its order need not
        // match the list order.
        preference.setValue("55,40");
        // A one-element array lets the anonymous listener record the new value, because captured
        // locals must be effectively final.
        final String[] stored = new String[1];
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changed, Object newValue) {
                stored[0] = (String) newValue;
                // Returning true lets the preference keep the new value.
                return true;
            }
        });

        Dialog dialog = open(preference);
        assertTrue(dialog instanceof MultiChoiceDialog);
        ListView list = listOf(dialog.getWindow().getDecorView());
        // Tapping position 0 unchecks 40, and tapping position 2 then checks 50.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 40 was unchecked, 50 checked, 55 kept.
        assertEquals("50,55", stored[0]);
    }
}
