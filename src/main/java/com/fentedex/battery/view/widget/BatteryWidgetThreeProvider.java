/*
 * Renders a battery home-screen widget in three states: idle, an optimize count, and a timed save
 * run. Each render goes to every placed instance of this provider through refushRemoteview. All
 * methods share the static remoteViews and modeLabel: the state renders rebuild remoteViews
 * through resetViews and reapply the last label, while initView edits the current remoteViews in
 * place and records a new label. In onReceive, a save tap sets the STAT_WIDGET_ONE_IS_BOOST
 * preference, shows the rotating view and sets an alarm that broadcasts action_remove_optimizable
 * about eight seconds later; that broadcast returns the widget to idle and clears the flag. A mode
 * tap cycles the stored saver modes through the DAO, applies the chosen one to device settings and
 * relabels the widget.
 */
package com.fentedex.battery.view.widget;

import unnamed.DeviceUtils;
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

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingActivity;
import com.fentedex.battery.activity.SaverActivity;
import com.fentedex.battery.activity.WidgetOneResultActivity;
import com.fentedex.battery.activity.WidgetTwoSaveActivity;
import com.fentedex.battery.bean.SaverModeBean;

import java.util.ArrayList;

import unnamed.ItemDaoFactory;
import unnamed.SaverModeDao;

/**
 * Home-screen widget provider whose state lives in one static RemoteViews shared by every method;
 * the idle, count and save renders start it afresh, keeping the last mode label, and it is created
 * lazily on first use.
 */
public class BatteryWidgetThreeProvider extends AppWidgetProvider
{

	/**
	 * Single view state shared by every instance and call; created lazily by onEnabled, onUpdate
	 * or initView, and replaced whole by resetViews.
	 */
	private static RemoteViews	remoteViews;

	/**
	 * Last label passed to initView; while it is null, resetViews leaves tv_mode_name as the
	 * layout defines it.
	 */
	private static String		modeLabel;

	/**
	 * Starts a fresh RemoteViews so nothing from the previous render carries over except the mode
	 * label.
	 */
	private static void resetViews (Context context) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_three);
		if (modeLabel != null) {
			remoteViews.setTextViewText(R.id.tv_mode_name, modeLabel);
		}
	}

	/**
	 * Idle render: normal background, count panel hidden, rotating content removed, circle shown,
	 * battery icon hidden.
	 */
	private static void showIdleState (Context context) {
		resetViews(context);
		remoteViews.setTextViewText(R.id.tv_current, context.getResources().getString(R.string.ScheduleTimeDialog_mode));
		PendingIntent saveintent;
		// On API 16 and above the save tap opens WidgetTwoSaveActivity tagged as coming from
		// widget_three; below that it broadcasts the action that the save branch of onReceive
		// matches.
		if (isSupportAccessibility()) {
			Intent savepage = new Intent(context, WidgetTwoSaveActivity.class);
			savepage.putExtra("from", "widget_three");
			// Each PendingIntent here has its own request code (82, 86, 81, 83), so refreshing one
			// with FLAG_UPDATE_CURRENT does not overwrite another's extras.
			saveintent = PendingIntent.getActivity(context, 82,
					savepage, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent actionIntent = new Intent("action_widget_two_clicked");
			saveintent = PendingIntent.getBroadcast(context, 86,
					actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setOnClickPendingIntent(R.id.ll_save, saveintent);
		// The mode tap is an explicit broadcast back to this provider, handled by the change_mode
		// branch of onReceive.
		Intent modeIntent = new Intent("action_widget_three_change_mode").setClass(context, BatteryWidgetThreeProvider.class);
		PendingIntent upModeIntent = PendingIntent.getBroadcast(context,
				81, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_mode, upModeIntent);

		Intent temperatureIntent = new Intent(context, BatteryCoolingActivity.class);
		temperatureIntent.putExtra("from_where", "widget_three");
		temperatureIntent.putExtra("click_from", "widget_three");
		PendingIntent upTemperatureIntent = PendingIntent.getActivity(context,
				83, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_tem, upTemperatureIntent);

		remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_normal);
		remoteViews.setViewVisibility(R.id.ll_clean, View.GONE);
		// Removes any children of rl_rotate, such as the rotating layout the save branch adds.
		remoteViews.removeAllViews(R.id.rl_rotate);
		remoteViews.setViewVisibility(R.id.iv_circle, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.iv_battery, View.GONE);

		refushRemoteview(remoteViews, context);
	}

	/**
	 * Count render: same click wiring as the idle state, with the filled background and ll_clean
	 * showing optimizeCount.
	 */
	private static void showOptimizeCount (Context context, int optimizeCount) {
		resetViews(context);
		remoteViews.setTextViewText(R.id.tv_current, context.getResources().getString(R.string.ScheduleTimeDialog_mode));
		PendingIntent saveintent;
		if (isSupportAccessibility()) {
			Intent savepage = new Intent(context, WidgetTwoSaveActivity.class);
			savepage.putExtra("from", "widget_three");
			saveintent = PendingIntent.getActivity(context, 82,
					savepage, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {

			Intent actionIntent = new Intent("action_widget_two_clicked");
			saveintent = PendingIntent.getBroadcast(context, 86,
					actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setOnClickPendingIntent(R.id.ll_save, saveintent);

		Intent modeIntent = new Intent("action_widget_three_change_mode").setClass(context, BatteryWidgetThreeProvider.class);
		PendingIntent upModeIntent = PendingIntent.getBroadcast(context,
				81, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_mode, upModeIntent);

		Intent temperatureIntent = new Intent(context, BatteryCoolingActivity.class);
		temperatureIntent.putExtra("from_where", "widget_three");
		temperatureIntent.putExtra("click_from", "widget_three");
		PendingIntent upTemperatureIntent = PendingIntent.getActivity(context,
				83, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_tem, upTemperatureIntent);

		// Unlike showIdleState, this does not clear rl_rotate or show iv_circle; as the view is
		// started afresh, those keep the layout's own state.
		remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
		remoteViews.setViewVisibility(R.id.ll_clean, View.VISIBLE);
		// The count is shown as plain decimal text, e.g. 5 becomes "5".
		remoteViews.setTextViewText(R.id.tv_count, String.valueOf(optimizeCount));
		remoteViews.setViewVisibility(R.id.iv_battery, View.GONE);

		refushRemoteview(remoteViews, context);
	}

	/**
	 * Logs the removal of the last instance inside a Flurry session opened and closed around the
	 * event, then defers to the base class.
	 */
	@Override
	public void onDisabled (Context context) {
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("BatteryWidgetThree_onDisabled");
		FlurryAgent.onEndSession(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled (Context context) {
		super.onEnabled(context);
		FlurryAgent.onStartSession(context);
		FlurryAgent.logEvent("BatteryWidgetThree_onEnable");
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_three);
		}
		// A stored count above zero picks the count render; zero or a missing key picks idle.
		int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
				"widget_enable_optimize_count", 0);
		if (count > 0) {
			showOptimizeCount(context, count);
		} else {
			showIdleState(context);
		}

		String modeName = SharedPrefsProvider.getRemoteStatShared(context).getString("remote_mode_name",
				context.getResources().getString(R.string.default_mode));
		// Runs after the render, so the stored mode name, or the default label, is set on the view
		// just built and pushed a second time; it also records modeLabel for later renders.
		initView(context, modeName);

		// Clears the in-progress flag so the first save tap on a new widget is not ignored.
		SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", false)
				.commit();
		FlurryAgent.onEndSession(context);

	}

	@Override
	public void onReceive (Context context, Intent intent) {

		// The base class first routes the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled; the custom actions below are matched after that.
		super.onReceive(context, intent);
		// The count travels with the broadcast itself; a missing extra reads as 0 and shows idle.
		if ("action_widget_optimize_count".equals(intent.getAction())) {
			int count = intent.getIntExtra("widget_optimize_count", 0);
			if (count > 0) {
				showOptimizeCount(context, count);
			} else {
				showIdleState(context);
			}
		} else if ("action_remove_optimizable".equals(intent.getAction())) {
			// Ends a save run: the widget goes back to idle and the flag is cleared so the save
			// tap works again.
			showIdleState(context);
			SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", false)
					.commit();
			if (intent.hasExtra("from")) {
				// Only intents tagged "widget_one", as the alarm set in the save branch is, open
				// the result screen; isDoClean is forwarded only when present.
				boolean dismiss = "widget_one".equals(intent.getStringExtra("from"));
				if (dismiss) {
					Intent resultIntent = new Intent(context, WidgetOneResultActivity.class);
					if (intent.hasExtra("isDoClean")) {
						boolean isDoClean = intent.getBooleanExtra("isDoClean", false);
						resultIntent.putExtra("isDoClean", isDoClean);
					}
					// NEW_TASK is required because the activity is started from a receiver context
					// rather than an activity.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(resultIntent);
				}
			}
		} else if ("action_widget_two_clicked".equals(intent.getAction())) {
			FlurryAgent.onStartSession(context);
			FlurryAgent.logEvent("BatteryWidgetThree_save");
			// While a run is in progress further save taps return at once; the flag is cleared by
			// the action_remove_optimizable branch and by onEnabled.
			if (SharedPrefsProvider.getRemoteStatShared(context).getBoolean("STAT_WIDGET_ONE_IS_BOOST", false)) {
				return;
			}
			SharedPrefsProvider.getRemoteStatShared(context).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", true)
					.commit();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intentService = new Intent("action_remove_optimizable");

			// In-progress render: the rotating layout is added into rl_rotate, the circle and
			// count panel are hidden and the battery icon is shown.
			resetViews(context);
			remoteViews.setTextViewText(R.id.tv_current,
					context.getResources().getString(R.string.ScheduleTimeDialog_mode));
			PendingIntent saveintent;
			if (isSupportAccessibility()) {
				Intent savepage = new Intent(context, WidgetTwoSaveActivity.class);
				savepage.putExtra("from", "widget_three");
				saveintent = PendingIntent.getActivity(context, 82,
						savepage, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent actionIntent = new Intent("action_widget_two_clicked");
				saveintent = PendingIntent.getBroadcast(context, 86,
						actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			remoteViews.setOnClickPendingIntent(R.id.ll_save, saveintent);
			Intent modeIntent = new Intent("action_widget_three_change_mode").setClass(context, BatteryWidgetThreeProvider.class);
			PendingIntent upModeIntent = PendingIntent.getBroadcast(context,
					81, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ll_mode, upModeIntent);

			Intent temperatureIntent = new Intent(context, BatteryCoolingActivity.class);
			temperatureIntent.putExtra("from_where", "widget_three");
			temperatureIntent.putExtra("click_from", "widget_three");
			PendingIntent upTemperatureIntent = PendingIntent.getActivity(context,
					83, temperatureIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ll_tem, upTemperatureIntent);

			remoteViews.setImageViewResource(R.id.iv_bg, R.drawable.widget_one_bg);
			RemoteViews rotateviews = new RemoteViews(context.getPackageName(),
					R.layout.remoteviews_widget_two_rotate);
			remoteViews.addView(R.id.rl_rotate, rotateviews);
			remoteViews.setViewVisibility(R.id.iv_circle, View.GONE);
			remoteViews.setViewVisibility(R.id.ll_clean, View.GONE);
			remoteViews.setViewVisibility(R.id.iv_battery, View.VISIBLE);
			refushRemoteview(remoteViews, context);
			// isDoClean reflects the stored count at the time of the tap, e.g. a stored count of 3
			// sends true and 0 sends false.
			int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
					"widget_enable_optimize_count", 0);
			if (count > 0) {
				intentService.putExtra("isDoClean", true);
			} else {
				intentService.putExtra("isDoClean", false);
			}
			intentService.putExtra("from", "widget_one");
			// With request code 69 and FLAG_UPDATE_CURRENT an earlier matching PendingIntent gets
			// the new extras, and setting an alarm with an equal PendingIntent replaces the
			// earlier alarm, so repeated runs keep one pending alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					69, intentService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// An RTC alarm targets the wall-clock time 8000 ms from now but does not wake a
			// sleeping device, so delivery can come later.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 8000L, pendingIntent);
			FlurryAgent.onEndSession(context);

		} else if ("action_widget_three_change_mode".equals(intent.getAction())) {
			FlurryAgent.onStartSession(context);
			switchToNextMode(context);
			FlurryAgent.logEvent("BatteryWidgetThree_mode");
			FlurryAgent.onEndSession(context);
		}

	}

	/**
	 * Cycles to the mode after the first enabled one, wrapping to the start: with 4 modes and
	 * index 3 enabled toSelect is 0, with index 1 enabled it is 2, and with none enabled index 0
	 * is enabled. Any exception, including from the DAO lookup, stops the cycle where it occurs
	 * and is printed at the end.
	 */
	private static void switchToNextMode (Context context) {
		try {
			SaverModeDao daoSaver;
			daoSaver = ((SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6));
			ArrayList<SaverModeBean> savers = (ArrayList<SaverModeBean>) daoSaver.findAllItems();
			// With no list or fewer than four modes, the mode tap opens SaverActivity instead of
			// cycling.
			if (savers == null || savers.size() < 4) {
				Intent intent = new Intent(context, SaverActivity.class);
				intent.putExtra("from", "widget_two");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
			int sizes = savers.size();
			int currentIdx = -1;
			// Only the first enabled mode counts as current; any later enabled ones are not looked
			// at.
			for (int i = 0; i < savers.size(); i++) {
				if (savers.get(i).enabled) {
					currentIdx = i;
					break;
				}
			}
			int toSelect = 0;
			if (currentIdx != -1 && currentIdx < sizes - 1) {
				toSelect = currentIdx + 1;
			}
			SaverModeBean currentSaverMode = null;
			SaverModeBean selectedSaverMode = null;
			// With none enabled there is no current mode to turn off, so only the selected one is
			// saved.
			if (currentIdx == -1) {
				selectedSaverMode = savers.get(toSelect);
				selectedSaverMode.enabled = true;
				try {
					daoSaver.updateSaveMode(selectedSaverMode);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				applySaverMode(selectedSaverMode, context);
				String modeName = selectedSaverMode.name;
				// type 1 always shows the default-mode label; type 0 maps positions 0
				// to 2 to built-in labels, and any other case keeps the bean's own label.
				if (selectedSaverMode.type == 1) {
					modeName = context.getString(R.string.default_mode);
				} else if (selectedSaverMode.type == 0) {
					switch (toSelect) {
						case 0:
							modeName = context.getString(R.string.prolong);
							break;
						case 1:
							modeName = context.getString(R.string.general);
							break;
						case 2:
							modeName = context.getString(R.string.sleep);
							break;
						default:
							break;
					}
				}
				// initView pushes the new label and stores it in modeLabel, so later state renders
				// keep it.
				initView(context, modeName);
			} else {
				currentSaverMode = savers.get(currentIdx);
				selectedSaverMode = savers.get(toSelect);
				selectedSaverMode.enabled = true;
				currentSaverMode.enabled = false;
				try {
					// The current mode is saved as disabled before the selected one is saved as
					// enabled.
					daoSaver.updateSaveMode(currentSaverMode);
					daoSaver.updateSaveMode(selectedSaverMode);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				applySaverMode(selectedSaverMode, context);
				String modeName = selectedSaverMode.name;
				if (selectedSaverMode.type == 1) {
					modeName = context.getString(R.string.default_mode);
				} else if (selectedSaverMode.type == 0) {
					switch (toSelect) {
						case 0:
							modeName = context.getString(R.string.prolong);
							break;
						case 1:
							modeName = context.getString(R.string.general);
							break;
						case 2:
							modeName = context.getString(R.string.sleep);
							break;
						default:
							break;
					}
				}
				initView(context, modeName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing for a bean that is not enabled; both callers in switchToNextMode set enabled
	 * first.
	 */
	private static void applySaverMode (SaverModeBean bean, Context context) {
		if (bean.enabled) {
			// Level 0 selects automatic brightness; any other level is a percentage scaled to
			// 0–255, e.g. 50 gives 50 * 255 / 100 = 127 after integer division.
			if (bean.level == 0) {
				DeviceUtils.startAutoBrightness(context);
			} else {
				DeviceUtils.stopAutoBrightness(context);
				DeviceUtils.SetLightness(context, bean.level * 255 / 100);
			}
			// timeout is held in seconds and passed on in milliseconds, e.g. 30 becomes 30000.
			DeviceUtils.setScreenOffTimeout(context, bean.timeout * 1000);
			DeviceUtils.setVibrate(context, bean.vibrate, !DeviceUtils.getRingStatus(context));
			DeviceUtils.setWifiData(context, bean.wifi);
			// Mobile data is only changed on API 19 and below.
			if (Build.VERSION.SDK_INT <= 19) {
				DeviceUtils.setMobileData(context, bean.mobileData);
			}
			DeviceUtils.setBluetooth(bean.bluetooth);
			DeviceUtils.setAutoSync(bean.autoSync);
			DeviceUtils.setHapticFeedbackSwitch(context, bean.haptic);
		}

	}

	/**
	 * Does not rebuild remoteViews, so visibilities and rotating content from the previous render
	 * stay; it rewires the three taps and pushes. With no name given, the label keeps whatever
	 * text the view already has.
	 */
	public static void initView (Context context, String... modeName) {
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_three);
		}
		remoteViews.setTextViewText(R.id.tv_current, context.getResources().getString(R.string.ScheduleTimeDialog_mode));
		PendingIntent saveintent;
		if (isSupportAccessibility()) {
			Intent savepage = new Intent(context, WidgetTwoSaveActivity.class);
			savepage.putExtra("from", "widget_three");
			saveintent = PendingIntent.getActivity(context, 82,
					savepage, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent actionIntent = new Intent("action_widget_two_clicked");
			saveintent = PendingIntent.getBroadcast(context, 86,
					actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		remoteViews.setOnClickPendingIntent(R.id.ll_save, saveintent);

		Intent modeIntent = new Intent("action_widget_three_change_mode").setClass(context, BatteryWidgetThreeProvider.class);
		PendingIntent upModeIntent = PendingIntent.getBroadcast(context,
				81, modeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_mode, upModeIntent);

		Intent temperatureIntent = new Intent(context, BatteryCoolingActivity.class);
		temperatureIntent.putExtra("from_where", "widget_three");
		temperatureIntent.putExtra("click_from", "widget_three");
		PendingIntent upTemperatureIntent = PendingIntent.getActivity(context,
				83, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.ll_tem, upTemperatureIntent);

		// The first name given replaces modeLabel, so later resetViews calls reapply it.
		if (modeName != null && modeName.length > 0) {
			modeLabel = modeName[0];
			remoteViews.setTextViewText(R.id.tv_mode_name, modeName[0]);
		}
		refushRemoteview(remoteViews, context);

	}

	/**
	 * API 16 is the cut-off between opening the save activity and broadcasting the save action.
	 */
	public static boolean isSupportAccessibility () {
		return Build.VERSION.SDK_INT >= 16;
	}

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_three);
		}
		String modeName = SharedPrefsProvider.getRemoteStatShared(context).getString("remote_mode_name",
				context.getResources().getString(R.string.default_mode));
		// Runs before the state render so modeLabel is set first; the render then rebuilds the
		// view and still shows the label.
		initView(context, modeName);
		int count = SharedPrefsProvider.getRemoteStatShared(context).getInt(
				"widget_enable_optimize_count", 0);
		if (count > 0) {
			showOptimizeCount(context, count);
		} else {
			showIdleState(context);
		}

	}

	/**
	 * Pushes the view to every instance of this provider; with no manager or no placed instances
	 * nothing is sent, and any exception is printed rather than thrown.
	 */
	public static void refushRemoteview (RemoteViews viewBuild, Context context) {
		try {
			AppWidgetManager wm = AppWidgetManager.getInstance(context);
			if (wm == null) {
				return;
			}
			ComponentName dataorder = new ComponentName(context, BatteryWidgetThreeProvider.class);
			int[] wids = wm.getAppWidgetIds(dataorder);
			if (wids != null && wids.length != 0) {
				wm.updateAppWidget(wids, viewBuild);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
