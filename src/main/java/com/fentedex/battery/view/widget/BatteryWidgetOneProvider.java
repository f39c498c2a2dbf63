/*
 * Drives a home-screen widget that shows either a plain battery state or a count of items to
 * optimize, read from the remote stat shared preferences. Every path changes one static
 * RemoteViews and then pushes it to all placed instances of this provider. A tap sends
 * action_widget_one_clicked back here, which sets the STAT_WIDGET_ONE_IS_BOOST flag, shows a
 * rotating animation and sets an alarm. Eight seconds later the alarm sends
 * action_remove_optimizable, which restores the plain state, clears the flag and opens
 * WidgetOneResultActivity. While the flag is true, further taps are ignored.
 */
package com.fentedex.battery.view.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.WidgetOneResultActivity;

import unnamed.SharedPrefsProvider;

public class BatteryWidgetOneProvider extends AppWidgetProvider {
    /**
     * Static because Android makes a new provider object for each broadcast, and the views must
     * carry over between them. It is lost when the process dies, which onReceive handles by
     * rebuilding it.
     */
    private static RemoteViews widgetViews;
    private Context           context;

    /**
     * Clearing rl_rotate removes the animation that each tap adds with addView, so children from
     * earlier taps do not pile up.
     */
    private static void showNormalState(RemoteViews views) {
        views.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_normal);
        views.setViewVisibility(R.id.ll_clean, View.GONE);
        views.removeAllViews(R.id.rl_rotate);
        views.setViewVisibility(R.id.iv_circle, View.VISIBLE);
        views.setViewVisibility(R.id.iv_battery, View.GONE);


    }

    /**
     * For example, a count of 3 shows "3" in tv_count with the clean panel visible.
     */
    private static void showOptimizeCount(RemoteViews views, int count) {
        views.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
        views.setViewVisibility(R.id.ll_clean, View.VISIBLE);
        views.setTextViewText(R.id.tv_count, String.valueOf(count));
        views.setViewVisibility(R.id.iv_battery, View.GONE);


    }

    /**
     * Updates every placed instance of this provider at once. It returns without doing anything
     * when none are placed, and it only prints any exception.
     */
    private static void pushWidgetUpdate(RemoteViews views, Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null)
                return;
            ComponentName thisWidget = new ComponentName(context, BatteryWidgetOneProvider.class);
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
            manager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * The intent names this class explicitly, so the tap comes back to onReceive as
     * action_widget_one_clicked. Request code 66 with FLAG_UPDATE_CURRENT reuses one PendingIntent
     * across rebinds.
     */
    private static void bindClickIntent(RemoteViews views, Context context) {
        Intent intent = new Intent("action_widget_one_clicked").setClass(context, BatteryWidgetOneProvider.class);
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 66, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.iv_bg, clickIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Runs when the first instance is placed. It draws the state from the stored count, binds the
     * tap and clears the boost flag, so a leftover true value does not make taps ignored.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        this.context = context;

        widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_one);

        int optimizeCount = SharedPrefsProvider.getRemoteStatShared(context).getInt("widget_enable_optimize_count", 0);

        if (optimizeCount > 0) {
            showOptimizeCount(widgetViews, optimizeCount);
        } else {
            showNormalState(widgetViews);
        }

        bindClickIntent(widgetViews, context);

        pushWidgetUpdate(widgetViews, context);

        SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST",
                false).commit();


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent dispatches the standard widget actions to onUpdate, onEnabled and the other
        // callbacks before the custom actions below are checked.
        super.onReceive(context, intent);
        if (this.context == null) {
            this.context = context;
        }

        // After a process restart the static views are gone. They are rebuilt with the tap bound,
        // but they show no state until one of the actions below draws it.
        if (widgetViews == null) {
            widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_one);
            bindClickIntent(widgetViews, context);
        }

        if ("action_widget_optimize_count".equals(intent.getAction())) {
            // A missing extra gives 0, and any value of 0 or less shows the plain state.
            int optimizeCount = intent.getIntExtra("widget_optimize_count", 0);

            if (optimizeCount > 0) {
                showOptimizeCount(widgetViews, optimizeCount);
            } else {
                showNormalState(widgetViews);
            }
            pushWidgetUpdate(widgetViews, context);
        } else if ("action_remove_optimizable".equals(intent.getAction())) {

            showNormalState(widgetViews);
            pushWidgetUpdate(widgetViews, this.context);

            SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST",
                    false).commit();

            // The result activity opens only for the alarm set by a widget tap, and isDoClean is
            // passed on only if that intent carried it. FLAG_ACTIVITY_NEW_TASK is needed because a
            // receiver context has no activity task to start into.
            if (intent.hasExtra("from")) {
                if ("widget_one".equals(intent.getStringExtra("from"))) {
                    Intent intR = new Intent(context, WidgetOneResultActivity.class);
                    if (intent.hasExtra("isDoClean")) {
                        intR.putExtra("isDoClean", intent.getBooleanExtra("isDoClean", false));
                    }
                    intR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intR);
                }
            }
        } else if ("action_widget_one_clicked".equals(intent.getAction())) {
            // ignore clicks while a boost is already running
            if (SharedPrefsProvider.getRemoteStatShared(context).getBoolean("STAT_WIDGET_ONE_IS_BOOST",
                    false))
                return;

            // set flag
            SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST",
                    true).commit();

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intIn = new Intent("action_remove_optimizable");
            // The shared static views are changed in place, so this boost look persists until
            // showNormalState or onUpdate replaces it.
            RemoteViews views = widgetViews;
            views.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
            views.addView(R.id.rl_rotate, new RemoteViews(this.context.getPackageName(),
                    R.layout.remoteviews_widget_one_rotate));
            views.setViewVisibility(R.id.iv_circle, View.GONE);
            views.setViewVisibility(R.id.ll_clean, View.GONE);
            views.setViewVisibility(R.id.iv_battery, View.VISIBLE);


            pushWidgetUpdate(widgetViews, context);

            // isDoClean tells the result activity whether optimizable items were counted when the
            // tap happened.
            int optimizeCount = SharedPrefsProvider.getRemoteStatShared(context).getInt(
                    "widget_enable_optimize_count", 0);

            if (optimizeCount > 0) {
                intIn.putExtra("isDoClean", true);
            } else {
                intIn.putExtra("isDoClean", false);
            }

            intIn.putExtra("from", "widget_one");

            // Request code 69 keeps this PendingIntent separate from the tap intent.
            // FLAG_UPDATE_CURRENT means a new tap replaces the extras of an alarm that is still
            // pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 69, intIn,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // end the boost animation after 8 seconds
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 8000, pendingIntent);
        }
    }

    /**
     * Draws the state again from the stored count on each system update request and binds the tap
     * again.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (this.context == null) {
            this.context = context;
        }

        if (widgetViews == null) {
            widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_one);
        }

        // Building fresh views drops any rotate children. So if an update arrives during a boost,
        // the animation is replaced even though the flag stays true until the alarm fires.
        widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_one);

        int optimizeCount = SharedPrefsProvider.getRemoteStatShared(context).getInt("widget_enable_optimize_count", 0);

        if (optimizeCount > 0) {
            showOptimizeCount(widgetViews, optimizeCount);
        } else {
            showNormalState(widgetViews);
        }

        bindClickIntent(widgetViews, context);

        pushWidgetUpdate(widgetViews, context);

    }

}
