/*
 * A preference that stores a string chosen from entryValues through a single-choice dialog
 * (choiceMode 0) or a multi-choice dialog (choiceMode 1). A click opens the dialog seeded with the
 * current selection. On dismissal, the checked indexes are turned back into entry values and
 * passed to setValue, which persists the value and notifies the change listener. In single mode,
 * setValue also updates the summary. Multi mode stores the chosen values joined with commas.
 */
package com.fentedex.battery.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.MultiChoiceDialog;
import com.fentedex.battery.R;
import unnamed.SingleChoiceDialog;
import unnamed.ValueChangedEvent;

public class LionShoutDialogPreference extends Preference implements
        DialogInterface.OnDismissListener {

    /**
     * 0 selects single choice and 1 selects multi choice; any other value makes showDialog throw.
     */
    private int choiceMode = 0;
    private Dialog dialog;
    private String dialogTitle = null;
    private CharSequence[] summaries = null;
    private CharSequence[] descriptions = null;
    private String value = null;
    private CharSequence[] entryValues = null;
    /**
     * Makes the first setValue persist even when the value is unchanged. For example,
     * setValue(null) on a fresh instance finds changed false but still persists.
     */
    private boolean valueSet;
    private int resourceId = 0;
    private Context context;

    public LionShoutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        readAttributes(attrs);
    }

    public LionShoutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * For example, value "a,c" with entryValues [a, b, c] gives [0, 2]. A part that matches no
     * entry adds -1.
     */
    private List<Integer> parseValueIndexes() {
        List<Integer> indexes = new ArrayList<>();
        if (value != null) {
            String[] valueArray = value.split(",");
            for (String v : valueArray) {
                indexes.add(findIndexOfValue(v));
            }
        }

        return indexes;
    }

    private void readAttributes(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.LionShoutDialogPreference);

            // Indexes 0 to 5 are positions within the LionShoutDialogPreference styleable array.
            choiceMode = a.getInt(0, 0);
            summaries = a.getTextArray(1);
            descriptions = a.getTextArray(2);
            dialogTitle = a.getString(3);
            entryValues = a.getTextArray(4);
            resourceId = a.getResourceId(5, 0);

            a.recycle();
        }
    }

    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            // The search runs from the end, so a duplicated entry value resolves to its last
            // index.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getValueIndex() {
        return findIndexOfValue(value);
    }

    @Override
    protected void onClick() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        showDialog(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (choiceMode == 0) {
            SingleChoiceDialog d = (SingleChoiceDialog) dialog;
            int selectedIndex = d.getCheckedIndex();
            // When nothing is checked, index 0 is used, so dismissing without a choice stores the
            // first entry value.
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
            setValue(entryValues[selectedIndex].toString());
            // An event is posted on the default EventBus after every single-choice dismissal, even
            // when the value did not change.
            EventBus.getDefault().post(new ValueChangedEvent());
        } else {
            MultiChoiceDialog d = (MultiChoiceDialog) dialog;

            List<Integer> indexes = d.getCheckedIndexes();
            // For example, checked indexes [0, 2] with entryValues [a, b, c] build "a,c". With
            // nothing checked, the value is the empty string.
            String value = "";
            for (int i = 0; i < indexes.size(); i++) {
                value += entryValues[indexes.get(i)].toString();
                if (i < indexes.size() - 1) {
                    value += ",";
                }
            }
            setValue(value);
        }

        // Clearing the dialog makes the next click build a new one seeded with the current value.
        this.dialog = null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted string is read, with the current value as the fallback.
        setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
    }

    public void setSummary1_array(CharSequence[] array) {
        this.summaries = array;
    }

    public void setValue(String value) {
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueSet) {
            this.value = value;
            valueSet = true;
            persistString(value);
            // The listener is called only on a real change, not on the first forced set.
            if (changed) {
                OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                if (listener != null) {
                    listener.onPreferenceChange(this, value);
                }
            }
        }

        // The summary is updated only in single mode. A value with no matching entry (index -1)
        // shows the first summary.
        if (choiceMode == 0) {

            int index = findIndexOfValue(value);
            if (index == -1) {
                setSummary(null);
                setSummary(summaries[0]);
            } else {
                setSummary(summaries[index]);
            }
        }
    }

    protected void showDialog(Bundle state) {
        // The preference's context must be an Activity, or this cast throws.
        final Activity activity = (Activity) getContext();

        if (choiceMode == 0) {
            dialog = new SingleChoiceDialog(activity, summaries, descriptions, getValueIndex(), dialogTitle);
        } else if (choiceMode == 1) {
            dialog = new MultiChoiceDialog(activity, summaries, descriptions, parseValueIndexes(), dialogTitle);
        } else {
            throw new RuntimeException("Choice mode is invalid.");
        }

        // The listener is attached before show(), so every dismissal reaches onDismiss.
        dialog.setOnDismissListener(this);

        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
