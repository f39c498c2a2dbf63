/*
 * Bare View with only the layout-inflation constructor and no drawing or state of its own.
 */
package com.fentedex.battery.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatisticCircleView extends View {
    public StatisticCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
