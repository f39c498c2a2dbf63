/*
 * Watches battery broadcasts on behalf of a service and raises a low-battery prompt: a full page,
 * an alert window or a top banner, chosen from server config and stored settings. The single
 * instance is built by initInstance, attached to a context by register, and detached from the
 * service by unregister, which also clears the singleton. The boolean preferences "misCloseOrOpen"
 * and "misCloseOrOpen10" work as one-shot latches: showing a prompt sets them false, and rising
 * back above the matching threshold sets them true. The two broadcast branches share batteryLevel,
 * so the low-battery branch reuses the percentage from the last level change.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.activity.charging.LowRemindActivity;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

public final class LowBatteryNotifier {

	/**
	 * Set by initInstance and reset to null by unregister, so a later initInstance builds a fresh
	 * notifier.
	 */
	private static LowBatteryNotifier instance = null;
	private LowBatteryReceiver batteryReceiver = new LowBatteryReceiver();
	PowerBatteryRemoteService service;
	private NotificationManager notificationManager;

	private NotificationCompat.Builder notificationHelper;
	private int batteryLevel;
	SharedPreferences settingsPrefs;
	boolean alertEnabled;
	boolean alert10Enabled;

	SchedulePowerModeDao scheduleDao = null;

	/**
	 * Starting at 0 lets the first level-change broadcast with a nonzero percentage pass the
	 * repeat check.
	 */
	private int lastBatteryLevel = 0;

	/**
	 * Set on each level-change broadcast; true only when the status extra is 2.
	 */
	private boolean charging = false;
	
	
	private LowBatteryNotifier(PowerBatteryRemoteService service) {
		super();
		this.service = service;
		scheduleDao = (SchedulePowerModeDao) ItemDaoFactory.getInstance().createItemDao(8);
		lastBatteryLevel = 0;
	}

	/**
	 * Once an instance exists, the service passed here is ignored and the existing notifier is
	 * returned.
	 */
	public static LowBatteryNotifier initInstance(
			PowerBatteryRemoteService service) {
		if (instance != null) {
			return instance;
		}
		instance = new LowBatteryNotifier(service);
		return instance;
	}

	public final void register(Context context) {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		localIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		localIntentFilter
				.addAction("com.lowBatteryNotifiManager.intent.action.ButtonClick");
		context.registerReceiver(batteryReceiver, localIntentFilter);

	}

	public final void unregister() {
		// Cleared before unregistering, so the singleton is reset even if unregisterReceiver
		// throws and the exception is only printed.
		instance = null;
		try {
			service.unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class LowBatteryReceiver extends BroadcastReceiver {

		private LowBatteryReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case Intent.ACTION_BATTERY_CHANGED:
				int m = intent.getIntExtra("scale", 0);
				int level = intent.getIntExtra("level", 100);
				// Converts the raw level to a percent with integer division, e.g. level 37 on
				// scale 50 gives 3700 / 50 = 74.
				batteryLevel = (level * 100) / m;
				int s = intent.getIntExtra("status", 1);

				// Any status other than 2 counts as not charging, including the default of 1 when
				// the extra is absent.
				if (s != 2) {
					charging = false;
				} else {
					charging = true;
				}

				notificationManager = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationHelper = new NotificationCompat.Builder(
						service);

				settingsPrefs = SharedPrefsProvider
						.getRemoteSettingShared(service);
				// Reloaded from preferences on every broadcast (default true), so latch changes
				// made elsewhere are picked up.
				alertEnabled = settingsPrefs.getBoolean("misCloseOrOpen", true);

				// The level-change broadcast can repeat with the same percentage; such repeats
				// stop here, after the charging flag and alert latch have already been refreshed.
				if (lastBatteryLevel == batteryLevel) {
					return;
				}
				lastBatteryLevel = batteryLevel;

				try {
					// The schedule record with id 1 supplies the threshold through its startHour
					// field when enabled; otherwise 40 is used. An exception anywhere in this
					// block, such as a missing record, is printed and skips the rest of the
					// handling.
					SchedulePowerMode schedulePower = scheduleDao
							.findItemById(1L);
					int powerSaverLevel = 40;
					if (schedulePower.enabled) {
						powerSaverLevel = schedulePower.startHour;
					}

					// Example: threshold 40, level 35, latch set, not charging → a prompt is
					// chosen; levels of 20 or below are left to the battery-low branch.
					if (batteryLevel <= powerSaverLevel && batteryLevel > 20
							&& alertEnabled && !charging) {
						PageSettings promptPage = service.getServerConfigration().pageSettings;
						boolean showOwnPage = SharedPrefsProvider.getRemoteSettingShared(service)
								.getBoolean("low_battery_prompt", false);
						// The own page is used only when the "low_battery_prompt" setting is on
						// and the server page config exists and allows showing.
						if (showOwnPage && promptPage != null
								&& promptPage.isShowPage()) {
							// The page opens if autoShow holds while the service reports home, or
							// canClose holds while the screen is locked; if neither, the
							// alert-window path is taken instead.
							boolean showFlag = false;
							if (promptPage.autoShow && service.isHome()) {
								showFlag = true;
							}
							if (promptPage.canClose && service.isScreenLocked()) {
								showFlag = true;
							}
							if (showFlag) {

								// show own page
								Intent i = new Intent(service,
										LowRemindActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								service.startActivity(i);
								// Written with commit so the latch is stored before the next
								// broadcast reloads it.
								alertEnabled = false;
								SharedPreferences.Editor alertEditor = settingsPrefs
										.edit();
								alertEditor.putBoolean("misCloseOrOpen",
										alertEnabled);
								alertEditor.commit();
                                service.updateAutoSaveAvailable(false);
							} else {
								SwitchFlags flags = service.getServerConfigration().switchFlags;
								// Defaults to 0 so the first alert passes; the window is shown
								// only if at least 3,600,000 ms (one hour) have passed since the
								// stored time.
								long globalBatteryFlagsAlertWindowShowTime = SharedPrefsProvider.getRemoteStatShared(service)
										.getLong("last_alert_window_show_time", 0);
								if (flags != null && flags.showNotification) {
									if (System.currentTimeMillis()
											- globalBatteryFlagsAlertWindowShowTime >= 60 * 60 * 1000) {
										// show low battery alert window
										service.showLowBatteryAlertWindow();
										alertEnabled = false;
										SharedPreferences.Editor alertEditor = settingsPrefs
												.edit();
										alertEditor.putBoolean("misCloseOrOpen",
												alertEnabled);
										alertEditor.commit();
									}
								}
							}
						} else {
							// Banner fallback, used when the own page is off or not allowed by the
							// server config.
							LayoutInflater layoutInflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						    View view = layoutInflater.inflate(R.layout.low_battery_notify_layout, null);

		                    // The percentage is formatted into the message, e.g. 35 becomes the
		                    // percent_s text for "35", and the result is parsed as HTML below.
		                    String str = service.getString(R.string.current_power_low_click_to_save,
		                    		service.getString(R.string.percent_s, batteryLevel + ""));
		                    
		                    TextView remindView = (TextView) view.findViewById(R.id.tv_remind);
		                    TextView saveView = (TextView) view.findViewById(R.id.tv_save);

							remindView.setText(Html.fromHtml(str));
							saveView.setText(service.getText(R.string.schedule_Check));
							// The banner stays 15,000 ms at top center; the latch is cleared only
							// from onShow, so a banner that never appears leaves the prompt armed.
							TopNotification show = new TopNotification.Builder(service, 4).setContentView(view).
									setShowTime(15 * 1000).enableGenericMotion(true).gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setAnimId(R.style.top_notification_anim_style).
									setOnEventListener(new TopNotification.OnEventListener() {
										@Override
										public void onShow() {
											alertEnabled = false;
											settingsPrefs.edit().putBoolean("misCloseOrOpen", alertEnabled).apply();
										}

										@Override
										public void onHide() {

										}

										@Override
										public void onTouch() {

											// FLAG_ACTIVITY_NEW_TASK is needed because the
											// activity is started from a service rather than an
											// activity.
											Intent i = new Intent(service, SplashActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											i.putExtra("from", "toolbar");
											i.putExtra("toolbar_type", 2);
											service.startActivity(i);
										}
									}).build();
							service.wantShow(show);
						}
					}

					// Re-arms the prompt once the level climbs past the threshold, e.g. threshold
					// 40 and level 41.
					if (batteryLevel > powerSaverLevel) {
						alertEnabled = true;
						SharedPreferences.Editor alertEditor = settingsPrefs
								.edit();
						alertEditor.putBoolean("misCloseOrOpen", alertEnabled);
						alertEditor.commit();
					}

					// Re-arms the battery-low banner once the level is above 20.
					if (batteryLevel > 20) {
						alert10Enabled = true;
						SharedPreferences.Editor alertEditor = settingsPrefs
								.edit();
						alertEditor.putBoolean("misCloseOrOpen10",
								alert10Enabled);
						alertEditor.commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The system battery-low broadcast carries no level, so the banner shows the last
			// percentage computed above, or 0 if no level-change broadcast has arrived yet.
			case Intent.ACTION_BATTERY_LOW:
				settingsPrefs = SharedPrefsProvider.getRemoteSettingShared(service);
				alert10Enabled = settingsPrefs.getBoolean("misCloseOrOpen10",true);
				if (alert10Enabled) {
					LayoutInflater layoutInflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View view = layoutInflater.inflate(R.layout.low_battery_notify_layout, null);
                    String str = service.getString(R.string.current_power_low_click_to_save, service.getString(R.string.percent_s, batteryLevel + ""));

                    TextView remindView = (TextView) view.findViewById(R.id.tv_remind);
                    TextView saveView = (TextView) view.findViewById(R.id.tv_save);

					remindView.setText(Html.fromHtml(str));
					saveView.setText(service.getText(R.string.schedule_Check));
					TopNotification show = new TopNotification.Builder(service, 4).setContentView(view).
							setShowTime(15 * 1000).enableGenericMotion(true).gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setAnimId(R.style.top_notification_anim_style).
							setOnEventListener(new TopNotification.OnEventListener() {
								@Override
								public void onShow() {
									// Cleared once the banner appears; it is set again only when a
									// level above 20 is seen.
									alert10Enabled = false;
									settingsPrefs.edit().putBoolean("misCloseOrOpen10", alert10Enabled).apply();
								}

								@Override
								public void onHide() {

								}

								@Override
								public void onTouch() {

									Intent i = new Intent(service, SplashActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("from", "toolbar");
									i.putExtra("toolbar_type", 2);
									service.startActivity(i);
								}
							}).build();
					service.wantShow(show);
				}
				break;
			default:
				break;
			}
		}
	}
}
