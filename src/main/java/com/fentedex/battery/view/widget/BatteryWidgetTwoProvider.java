/*
 * Renders the same widget states as BatteryWidgetThreeProvider but builds a fresh RemoteViews for
 * every render: initView creates the layout, wires the taps and mode name and pushes it, and each
 * state method then changes that view and pushes it again. The save tap runs the same timed flow,
 * guarded by the STAT_WIDGET_ONE_IS_BOOST preference and an alarm that broadcasts
 * action_remove_optimizable after about eight seconds. The mode tap opens SaverActivity rather
 * than cycling modes, and no view state is kept in static fields.
 */
package com.fentedex.battery.view.widget;

import unnamed.SharedPrefsProvider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingActivity;
import com.fentedex.battery.activity.SaverActivity;
import com.fentedex.battery.activity.WidgetOneResultActivity;
import com.fentedex.battery.activity.WidgetTwoSaveActivity;


/**
 * Simpler variant of the widget. Every render starts from initView's new RemoteViews, so each push
 * replaces the whole layout but keeps the click handlers and the mode name.
 */
public class BatteryWidgetTwoProvider extends AppWidgetProvider
{

	/**
	 * Set from the first context seen in onEnabled, onReceive or onUpdate; read only after being
	 * set, for the stored mode name and the rotating layout's package name.
	 */
	private Context	appContext;

	private static void showIdleState (Context context) {
		// initView with no name reads the stored mode name and already pushes once, so each state
		// render sends two updates.
		RemoteViews remoteViews = initView(context);

		remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_normal);
		remoteViews.setViewVisibility(R.id.ll_clean, View.GONE);
		remoteViews.removeAllViews(R.id.rl_rotate);
		remoteViews.setViewVisibility(R.id.iv_circle, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv_battery, View.GONE);

		refushRemoteview(remoteViews, context);
	}

	private static void showOptimizeCount (Context context, int optimizeCount) {
		RemoteViews remoteViews = initView(context);
		remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
		remoteViews.setViewVisibility(R.id.ll_clean, View.VISIBLE);

		remoteViews.setTextViewText(R.id.tv_count, String.valueOf(optimizeCount));
		remoteViews.setViewVisibility(R.id.iv_battery, View.GONE);

		refushRemoteview(remoteViews, context);
	}

	@Override
	public void onDisabled (Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled (Context context) {
		super.onEnabled(context);
		this.appContext = context;
		if (this.appContext == null) {
			this.appContext = context;
		}
		int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
				"widget_enable_optimize_count", 0);
		// A stored count above zero picks the count render; zero or a missing key picks idle.
		if (count > 0) {
			showOptimizeCount(context, count);
		} else {
			showIdleState(context);
		}

		String modeName = SharedPrefsProvider.getRemoteStatShared(appContext).getString("remote_mode_name",
				context.getResources().getString(R.string.default_mode));
		// Pushes a fresh layout carrying the stored name after the state render.
		initView(context, modeName);

		// Clears the run flag so the first save tap on a new widget is not ignored.
		SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", false)
				.commit();
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		super.onReceive(context, intent);
		if (appContext == null) {
			appContext = context;
		}
		if ("action_widget_optimize_count".equals(intent.getAction())) {
			// A missing count extra reads as 0 and shows idle.
			int count = intent.getIntExtra("widget_optimize_count", 0);
			if (count > 0) {
				showOptimizeCount(context, count);
			} else
				showIdleState(context);
		} else if ("action_remove_optimizable".equals(intent.getAction())) {
			// Ends a save run: back to idle, with the flag cleared so the save tap works again.
			showIdleState(context);
			SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", false)
					.commit();
			if (intent.hasExtra("from")) {
				boolean dismiss = "widget_one".equals(intent.getStringExtra("from"));
				// Only intents tagged "widget_one", as the alarm below is, open the result screen;
				// NEW_TASK is needed because a receiver context starts it.
				if (dismiss) {
					Intent resultIntent = new Intent(context, WidgetOneResultActivity.class);
					if (intent.hasExtra("isDoClean")) {
						boolean isDoClean = intent.getBooleanExtra("isDoClean", false);
						resultIntent.putExtra("isDoClean", isDoClean);
					}
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(resultIntent);
				}
			}
		} else if ("action_widget_two_clicked".equals(intent.getAction())) {
			// Taps are ignored while a run is in progress; the flag is cleared by the
			// action_remove_optimizable branch and by onEnabled.
			if (SharedPrefsProvider.getRemoteStatShared(context).getBoolean("STAT_WIDGET_ONE_IS_BOOST", false)) {
				return;
			}
			SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", true)
					.commit();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intentService = new Intent("action_remove_optimizable");
			RemoteViews remoteViews = initView(context);

			remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
			// appContext is non-null here because onReceive sets it above.
			RemoteViews rotateviews = new RemoteViews(appContext.getPackageName(),R.layout.remoteviews_widget_two_rotate);
			remoteViews.addView(R.id.rl_rotate,rotateviews);
			remoteViews.setViewVisibility(R.id.iv_circle, View.GONE);
			remoteViews.setViewVisibility(R.id.ll_clean, View.GONE);
			remoteViews.setViewVisibility(R.id.iv_battery, View.VISIBLE);
			refushRemoteview(remoteViews, context);
			int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
					"widget_enable_optimize_count", 0);
			// isDoClean reflects the stored count at tap time, e.g. 3 sends true and 0 sends
			// false.
			if (count > 0) {
				intentService.putExtra("isDoClean", true);
			} else {
				intentService.putExtra("isDoClean", false);
			}
			intentService.putExtra("from", "widget_one");
			// Action and request code match BatteryWidgetThreeProvider's alarm, and extras are not
			// part of PendingIntent matching, so a run started from either widget replaces the
			// other's pending alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					69, intentService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 8000L, pendingIntent);

		}

	}

	/**
	 * Pushes and returns a new layout with the click handlers and the mode name; with no name
	 * given, the stored one.
	 */
	public static RemoteViews initView (Context context, String... modeName) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_two);
		PendingIntent saveintent;
		if (isSupportAccessibility()) {
			Intent savepage = new Intent(context, WidgetTwoSaveActivity.class);
			// Request codes 71, 66, 72 and 73 differ from the other provider's, so the broadcast
			// save intent here stays distinct from its same-action counterpart there.
			saveintent = PendingIntent.getActivity(context, 71,
					savepage, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent actionIntent = new Intent("action_widget_two_clicked");
			saveintent = PendingIntent.getBroadcast(context, 66,
					actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setOnClickPendingIntent(R.id.ll_save, saveintent);
		Intent saverIntent = new Intent(context, SaverActivity.class);
		saverIntent.putExtra("from", "widget_two");
		PendingIntent upModeIntent = PendingIntent
				.getActivity(context, 72, saverIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_mode, upModeIntent);

		Intent temperatureIntent = new Intent(context, BatteryCoolingActivity.class);
		temperatureIntent.putExtra("click_from", "widget_two");
		PendingIntent upTemperatureIntent = PendingIntent.getActivity(context,
				73, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_tem, upTemperatureIntent);

		if (modeName != null && modeName.length > 0) {
			remoteViews.setTextViewText(R.id.tv_mode_name, modeName[0]);
		} else {
			remoteViews.setTextViewText(R.id.tv_mode_name, SharedPrefsProvider.getRemoteStatShared(context).getString(
					"remote_mode_name", context.getResources().getString(R.string.default_mode)));
		}
		refushRemoteview(remoteViews, context);
		return remoteViews;
	}

	public static boolean isSupportAccessibility () {
		// JELLY_BEAN is API 16, the same cut-off BatteryWidgetThreeProvider uses.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (appContext == null) {
			appContext = context;
		}
		String modeName = SharedPrefsProvider.getRemoteStatShared(appContext).getString("remote_mode_name",
				context.getResources().getString(R.string.default_mode));
		// Pushes a layout with the stored name; the state render below then pushes a fresh one
		// that reads the same name again.
		initView(context, modeName);
		int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
				"widget_enable_optimize_count", 0);
		if (count > 0) {
			showOptimizeCount(context, count);
		} else
			showIdleState(context);
	}

	/**
	 * Unlike the other provider's version this has no null check or try, so an exception reaches
	 * the caller.
	 */
	public static void refushRemoteview (RemoteViews viewBuild, Context context) {
		AppWidgetManager wm = AppWidgetManager.getInstance(context);
		ComponentName dataorder = new ComponentName(context, BatteryWidgetTwoProvider.class);
		int[] wids = wm.getAppWidgetIds(dataorder);
		if (wids != null && wids.length != 0) {
			wm.updateAppWidget(wids, viewBuild);
		}
	}

}
