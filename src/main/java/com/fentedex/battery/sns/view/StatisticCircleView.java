package com.fentedex.battery.sns.view;

import android.view.View;

/**
 * Has no drawing or behaviour of its own, so it renders as an empty view.
 */
public class StatisticCircleView extends View {
}
