/*
 * A category header that restyles its row every time it is bound. The background comes from the
 * theme's main_color attribute, with battery_green_light as the fallback. When the row is a
 * TextView, it also gets wrap-content width, a height from category_height, 16-unit horizontal
 * padding through BatteryUtils.dpToPx, 14dp text and the first-level text color.
 */
package com.fentedex.battery.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class LionShoutPreferenceCategory extends PreferenceCategory {
    public LionShoutPreferenceCategory(Context context) {
        super(context);
    }

    public LionShoutPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LionShoutPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The attribute is resolved against the current theme; if the theme does not define it,
        // getColor falls back to the default on the next line.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.main_color});
        final int color = a.getColor(0, getContext().getResources().getColor(R.color.battery_green_light));
        a.recycle();

        view.setBackgroundColor(color);

        if (view instanceof TextView) {
            TextView txtView = (TextView) view;

            ViewGroup.LayoutParams lp = txtView.getLayoutParams();

            // Only the width and height are changed here, on the existing params object.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = (int) getContext().getResources().getDimension(
                    R.dimen.category_height);

            // The left and right padding each take dpToPx of 16, and the top and bottom padding
            // are zero.
            txtView.setPadding(BatteryUtils.dpToPx(getContext(), 16), 0,
                    BatteryUtils.dpToPx(getContext(), 16), 0);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            txtView.setTextColor(getContext().getResources().getColor(R.color.text_first_level_color));
            
            // Assigning the edited params again applies the new width and height to the view.
            txtView.setLayoutParams(lp);
        }
    }
}
