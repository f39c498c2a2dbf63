/*
 * A two-state preference whose row shows a SwitchView mirroring the checked state, plus a summary
 * line picked by that state. Both constructors store the context and then read the summary-on
 * text, the summary-off text and the disable-dependents flag from the CheckBoxPreference
 * styleable. onBindView then sets the switch and writes the summary, hiding the summary view when
 * no text applies.
 */
package com.fentedex.battery.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.view.SwitchView;

public class CustomerCheckPreference extends TwoStatePreference {

    /**
     * Used by readAttributes, so each constructor assigns it before calling readAttributes.
     */
    private Context context;

    public CustomerCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public CustomerCheckPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Indexes 0, 1 and 2 are positions within the CheckBoxPreference styleable array, so
            // they depend on that array's attribute order.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxPreference);
            setSummaryOn(a.getString(0));
            setSummaryOff(a.getString(1));
            // With the default false, dependents are disabled while this preference is unchecked;
            // with true, they are disabled while it is checked.
            setDisableDependentsState(a.getBoolean(2, false));
            a.recycle();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The layout may lack a switch_view, and the null check then skips the switch.
        SwitchView switchView = (SwitchView) view.findViewById(R.id.switch_view);
        if (switchView != null) {
            switchView.setOpened(isChecked());
        }

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            boolean useDefaultSummary = true;
            // Text is chosen in this order: the state-specific summary, then the plain summary.
            // For example, if the preference is checked and summaryOn is empty, getSummary() is
            // used; if that is empty too, nothing is written.
            if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {
                summaryView.setText(getSummaryOn());
                useDefaultSummary = false;
            } else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {
                summaryView.setText(getSummaryOff());
                useDefaultSummary = false;
            }

            if (useDefaultSummary) {
                final CharSequence summary = getSummary();
                if (!TextUtils.isEmpty(summary)) {
                    summaryView.setText(summary);
                    useDefaultSummary = false;
                }
            }

            // The summary view is shown only if one of the branches above wrote text into it.
            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                // Someone has written to it
                newVisibility = View.VISIBLE;
            }
            // Visibility is changed only when it differs from the current value.
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }
}
