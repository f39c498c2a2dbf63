/*
 * Drives a lock-screen view shown while the device charges: it inflates a layout, fills paired
 * copies of the clock, date, battery-percentage and time-to-full labels, and plays a looping
 * charging video through VideoPlayer on a SurfaceView. Battery, time-tick and trickle intents
 * reach onBatteryChanged, which updates the shared fields batteryLevel, plugType, charging and
 * countdownSeconds before updateFullChargedTime reads them, and then starts or pauses the video.
 * Background work (the two Runnables and the async JunkScanResultEvent handler) builds a card
 * model whose count field marks its kind and posts a message to uiHandler. uiHandler then renders
 * that card with addModuleView on the main thread. Tapping a card opens SplashActivity with that
 * count as the target module, and the hosting Context must be a QuickChargingNewActivity.
 */
package com.fentedex.battery.view.screenLock;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.bean.AppPowerBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AppInfo;
import unnamed.AppUtils;
import unnamed.BaseCounter;
import unnamed.DeviceUtils;
import de.greenrobot.event.EventBus;
import unnamed.IndexedCounter;
import unnamed.JunkScanResultEvent;
import unnamed.LockShowUtils;
import unnamed.NamedRecord;
import unnamed.NotificationCallback;
import unnamed.RunningAppUtil;
import unnamed.ScreenRefreshEvent;
import unnamed.SurfacePlaybackView;
import unnamed.UsageModule;
import unnamed.VideoPlayer;

public class ScreenLockVideo extends ScreenLockRelativeLayout {
	/**
	 * Message codes for uiHandler; each one selects which prepared card field (problemModule,
	 * powerModule or junkModule) gets rendered.
	 */
	private static final int REFRESH_PROBLEM_TAG = 0;

	private static final int REFRESH_BATTERY_TAG = 1;

	private static final int REFRESH_JUNK_TAG = 2;

	/**
	 * Cast from getContext() in initViews, so any other Context type fails with
	 * ClassCastException; its remoteService, remoteScreenOn and adsEnabled fields are read and
	 * written throughout.
	 */
	private QuickChargingNewActivity activity;

	private RelativeLayout adContainer;

	private TextView batteryPercentage = null;
	private TextView batteryPercentage2 = null;
	private TextView chargeShowSettingText;

	/**
	 * Trickle countdown value written into the minute slot by updateFullChargedTime(2) and by the
	 * update_countdown_action intent; initViews resets it to 0.
	 */
	private int countdownSeconds = 2;

	private boolean charging = false;
	/**
	 * Battery percentage from 0 to 100, set by onBatteryChanged or updateWhenScreenOn, and
	 * multiplied into the time estimates.
	 */
	private int batteryLevel = 0;

	/**
	 * Last level passed to recordChargingPower, so the service is only called when the level
	 * changes during charging.
	 */
	private int lastRecordedLevel = 0;

	private View settingLayout;
	private TextView settingText;

	private View titleLayout;

	private TextView timeText = null;
	private TextView timeText2 = null;
	private TextView weekText = null;
	private TextView weekText2 = null;
	private TextView dateText = null;
	private TextView dateText2 = null;
	/**
	 * 0 for AC and 1 for USB or wireless; it chooses which per-percent charging rate
	 * updateFullChargedTime asks DeviceUtils for.
	 */
	private int plugType = 0;
	/**
	 * Both recomputed on every battery broadcast: capacity in mAh scaled by level and floored to
	 * tens, voltage in volts.
	 */
	private int batteryCapacity = 0;
	private double voltage = 0d;

	private int pendingCount = 0;
	private boolean adShown = false;
	private int chargeShowId = -1;
	private boolean trickleFinished = false;

	private TextView messageNum;

	private View messagesLayout;
	private boolean volumeOn = false;

	private View playerContainer;
	private SurfaceView liveView;
	private VideoPlayer chargeShowPlayer;

	private TextView ampm;
	private TextView ampm2;

	private RelativeLayout moduleContainer;

	private UsageModule powerModule; // 应用耗电

	/**
	 * Fetched once from the remote service and then reused; if the fetch throws it stays null and
	 * null is passed on to RunningAppUtil.
	 */
	private List<String> whiteListPkgNames;

	private IndexedCounter problemModule; // 问题应用

	/**
	 * Blocks with SystemClock.sleep while waiting for the service, so it must run off the main
	 * thread; results reach the views only through uiHandler.
	 */
	private Runnable loadWhiteListTask = new Runnable() {

		@Override
		public void run() {
			try{
				// 查询问题应用
				if (whiteListPkgNames == null) {
					try {
						// Polls every 100 ms with no timeout until the activity has bound its
						// remote service.
						while (activity.remoteService == null) {
							SystemClock.sleep(100);
						}
						whiteListPkgNames = activity.remoteService.findAllWhiteListPkgName();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				// The size of the list RunningAppUtil returns for this whitelist is taken as the
				// number of problem apps; zero produces no card.
				int problemAppCount = RunningAppUtil.getRunningAppData(activity, whiteListPkgNames).size();

				if (problemAppCount > 0) {
					problemModule = new IndexedCounter();
					// count 1 marks the problem-app card for addModuleView and
					// openModuleWithSplash, and index carries the app count shown in its text.
					problemModule.count = 1;
					problemModule.index = problemAppCount;

					// Views may only be touched on the thread that owns uiHandler, so the card is
					// rendered there rather than here.
					Message msg = new Message();
					msg.what = REFRESH_PROBLEM_TAG;
					uiHandler.sendMessage(msg);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};
	private Runnable loadPowerTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Does nothing if the service is not bound yet; there is no retry.
				if (activity.remoteService != null) {

					List<AppPowerBean> appPowers = activity.remoteService.findTodayAppPower();

					if (appPowers != null) {
						powerModule = new UsageModule();
						powerModule.count = 2;
						powerModule.appCount = appPowers.size();

						double total = 0;
						// An English-locale format keeps '.' as the decimal separator, which
						// Double.valueOf on the formatted text requires.
						DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
						df.applyPattern("0.00");
						for (int ik = 0; ik < appPowers.size(); ik++) {
							AppPowerBean app = appPowers.get(ik);
							double appTotal = DeviceUtils.getmAHUnit(app.power);
							// Each app's usage is rounded to two decimals and raised to at least
							// 0.01, so every listed app adds something: 0.004 becomes 0.01 and
							// 1.236 becomes 1.24.
							String da = String.valueOf(df.format(appTotal));
							if (da.equals("0.00"))
								da = "0.01";
							total += Double.valueOf(da);
						}
						// Total of the rounded values, e.g. apps at 0.004, 1.236 and 2.5 give 0.01
						// + 1.24 + 2.50 = "3.75".
						powerModule.totalMah = df.format(total);

						Message msg = new Message();
						msg.what = REFRESH_BATTERY_TAG;
						uiHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private NamedRecord junkModule; // 可清理的junk size

	private long startTime = 0;

	private long endTime = 0;
	private TextView fullChargedHour;
	private TextView fullChargedMinute;
	private TextView fullChargedText;
	private TextView fullChargedHour2;
	private TextView fullChargedMinute2;
	private TextView fullChargedText2;
	private long lastFullUpdate = 0;
	private long lastTickTime = 0;
	private int adStatus = 0;
	private long lastNotifyTime = 0;
	private long lastChargeTime = 0;
	private View volumeBtn;
	private ImageView volumeImg;

	private boolean isPaused = false;

	public ScreenLockVideo(Context context) {
		super(context);
		initViews();
	}

	public ScreenLockVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ScreenLockVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Builds the whole view and must inflate the layout before any findViewById call. It wires the
	 * click listeners, fills the clock from the current time and starts the video last, once
	 * playerContainer and liveView have been found.
	 */
	private void initViews() {
		activity = (QuickChargingNewActivity) getContext();
		// attachToRoot is true, so the inflated children become children of this layout and
		// findViewById on this finds them.
		LayoutInflater.from(getContext()).inflate(R.layout.charge_video_for_sl, this, true);
		countdownSeconds = 0;
		startTime = 0;
		isPaused = false;

		pendingCount = 0;
		initAdContainer();
		moduleContainer = (RelativeLayout) findViewById(R.id.module_container);

		getPriorityAd();

		timeText = (TextView) findViewById(R.id.time_text);
		timeText2 = (TextView) findViewById(R.id.time_text2);
		settingLayout = findViewById(R.id.setting_layout);
		settingText = (TextView) findViewById(R.id.setting_text);
		// Opens the smart-lock settings screen, hides the menu, reports an unlock to the service
		// and then lets the listener unlock.
		settingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() != null) {
					Intent intent = new Intent(getContext(), SmartLockSettingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getContext().startActivity(intent);
					settingLayout.setVisibility(GONE);
					try {
						// Any failure, including an unbound service, is swallowed so the unlock
						// below still happens.
						activity.remoteService.updateUnLockTime(1);
					} catch (Exception e) {
					}
					if (notifyClickListener != null) {
						notifyClickListener.unLock();
					}
				}
			}
		});

		chargeShowSettingText = (TextView) findViewById(R.id.charge_show_setting_text);
		chargeShowSettingText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() != null) {
					FlurryAgent.logEvent("SL_charging_show_setting_clicked");
					Intent intent = new Intent(getContext(), ChargeShowActivity2.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("from", "quick_charging_page");
					getContext().startActivity(intent);
					settingLayout.setVisibility(GONE);

					// Pauses the video before handing over to the charging-show settings screen.
					stopChargingShow();

					try {
						activity.remoteService.updateUnLockTime(1);
					} catch (Exception e) {
					}
					if (notifyClickListener != null) {
						notifyClickListener.unLock();
					}
				}
			}
		});

		titleLayout = findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title toggles the settings menu between shown and gone.
				settingLayout.setVisibility(settingLayout.getVisibility() == GONE ? View.VISIBLE : GONE);
			}
		});

		ampm = (TextView) findViewById(R.id.ampm);
		ampm2 = (TextView) findViewById(R.id.ampm2);
		batteryPercentage = (TextView) findViewById(R.id.battery_persentage);
		batteryPercentage2 = (TextView) findViewById(R.id.battery_persentage2);
		// Placeholder text until the first battery broadcast supplies a real percentage.
		batteryPercentage.setText(getContext().getString(R.string.current_capacity, "N/A"));
		batteryPercentage2.setText(getContext().getString(R.string.current_capacity, "N/A"));

		timeText = (TextView) findViewById(R.id.time_text);
		timeText2 = (TextView) findViewById(R.id.time_text2);
		// In 12-hour mode, AM or PM comes from the 24-hour hour: 0 to 11 gives AM, so at 13:05 the
		// label is PM and "hh:mm" shows 01:05.
		if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
			int clock = Integer.parseInt(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date()));
			if (clock <= 11) {
				ampm.setText("AM");
				ampm2.setText("AM");
			} else {
				ampm.setText("PM");
				ampm2.setText("PM");
			}
			ampm.setVisibility(View.VISIBLE);
			ampm2.setVisibility(View.VISIBLE);
			timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
			timeText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));

		} else {
			ampm.setVisibility(View.GONE);
			ampm2.setVisibility(View.GONE);
			timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
			timeText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
		}

		weekText = (TextView) findViewById(R.id.week_text);
		weekText2 = (TextView) findViewById(R.id.week_text2);
		weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
				(PBApplication) ((Activity) getContext()).getApplication()));
		weekText2.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
				(PBApplication) ((Activity) getContext()).getApplication()));
		dateText = (TextView) findViewById(R.id.date_text);
		dateText2 = (TextView) findViewById(R.id.date_text2);
		dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
		dateText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
		messagesLayout = findViewById(R.id.messages);
		// The notification badge area is shown only when AppInfo reports an API level above 18.
		if (AppInfo.getAndroidSDKVersion() > 18) {
			messagesLayout.setVisibility(View.VISIBLE);
		} else {
			messagesLayout.setVisibility(View.GONE);
		}
		messageNum = (TextView) findViewById(R.id.message_num);
		fullChargedHour = (TextView) findViewById(R.id.text_full_charged_hour);
		fullChargedMinute = (TextView) findViewById(R.id.text_full_charged_minute);
		fullChargedText = (TextView) findViewById(R.id.full_charged_text);
		fullChargedHour2 = (TextView) findViewById(R.id.text_full_charged_hour2);
		fullChargedMinute2 = (TextView) findViewById(R.id.text_full_charged_minute2);
		fullChargedText2 = (TextView) findViewById(R.id.full_charged_text2);

		playerContainer = findViewById(R.id.playerContainer);
		liveView = (SurfaceView) findViewById(R.id.live_view);
		volumeBtn = findViewById(R.id.volume_btn);
		volumeImg = (ImageView) findViewById(R.id.volume_img);
		// The stored show type decides whether the volume button is offered; only "video" shows
		// it.
		String type = SharedPrefsProvider.getLocalStatShared(activity).getString("charge_show_type_version_1",
				"");
		// The persisted sound setting chooses the initial icon and is applied to the player in
		// startChargingShow.
		volumeOn = SharedPrefsProvider.getLocalStatShared(activity).getBoolean("video_voice_is_open", false);
		if (volumeOn) {
			volumeImg.setImageResource(R.drawable.volume_on);
		} else {
			volumeImg.setImageResource(R.drawable.volume_close);
		}
		// Ignored until the player exists. Each tap flips volumeOn, swaps the icon, changes the
		// player's volume and persists the new value with a synchronous commit.
		volumeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chargeShowPlayer != null) {
					if (volumeOn) {
						volumeOn = false;
						volumeImg.setImageResource(R.drawable.volume_close);
						chargeShowPlayer.CloseVolume();
						SharedPrefsProvider.getLocalStatShared(activity).edit()
								.putBoolean("video_voice_is_open", volumeOn).commit();
					} else {
						volumeOn = true;
						volumeImg.setImageResource(R.drawable.volume_on);
						chargeShowPlayer.OpenVolume();
						SharedPrefsProvider.getLocalStatShared(activity).edit()
								.putBoolean("video_voice_is_open", volumeOn).commit();
					}
				}
			}
		});
		if ("video".equals(type)) {
			volumeBtn.setVisibility(View.VISIBLE);
		} else {
			volumeBtn.setVisibility(View.GONE);
		}
		if (charging) {
			updateFullChargedTime(0);
		}

		// Playback only starts if the show file exists and the activity reports the screen as on.
		startChargingShow();
		// -100 is recorded when no charging show has been chosen.
		int showId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1",
				-100);
		Analytics.flurryChargingShowMode(getContext(), showId);
		// The close button is wired now but stays hidden until uiHandler shows a card.
		bindCloseView();
		hideCloseView();

	}

	// type: -1 remaining time on battery, 0 and 1 time until full, 2 trickle countdown
	private void updateFullChargedTime(int type) {
		// Every case writes both copies of each label. Case 2 shows "00" hours with the countdown
		// zero-padded in the minute slot: 7 gives "07", 12 gives "12", and a negative value gives
		// "2".
		switch (type) {
		case 2:
			try {
				fullChargedText.setText(R.string.full_charged_title3);
				fullChargedText2.setText(R.string.full_charged_title3);
				fullChargedHour.setText("00");
				fullChargedHour2.setText("00");
				if (countdownSeconds < 10 && countdownSeconds >= 0) {
					fullChargedMinute.setText("0" + String.valueOf(countdownSeconds));
					fullChargedMinute2.setText("0" + String.valueOf(countdownSeconds));
				} else {
					if (countdownSeconds < 0) {
						fullChargedMinute.setText("2");
						fullChargedMinute2.setText("2");
					} else {
						fullChargedMinute.setText(String.valueOf(countdownSeconds));
						fullChargedMinute2.setText(String.valueOf(countdownSeconds));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case -1:
			try {
				fullChargedText.setText(R.string.quick_charge_title2);
				fullChargedText2.setText(R.string.quick_charge_title2);
				// Remaining time on battery is the per-percent discharge time times the current
				// level; getHMStringByTime splits it into hours at [0] and minutes at [1].
				long res = DeviceUtils
						.getDisChargingTimeForOnePercent((PBApplication) ((Activity) getContext()).getApplication());

				long[] hm = BatteryUtils.getHMStringByTime(res * batteryLevel);
				// Pads each part to two digits, so 5 becomes "05" and 12 stays "12".
				if (hm[0] < 10) {
					fullChargedHour.setText("0" + hm[0]);
					fullChargedHour2.setText("0" + hm[0]);
				} else {
					fullChargedHour.setText("" + hm[0]);
					fullChargedHour2.setText("" + hm[0]);
				}
				if (hm[1] < 10) {
					fullChargedMinute.setText("0" + hm[1]);
					fullChargedMinute2.setText("0" + hm[1]);
				} else {
					fullChargedMinute.setText("" + hm[1]);
					fullChargedMinute2.setText("" + hm[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0:
			try {
				fullChargedText.setText(R.string.full_charged_title1);
				fullChargedText2.setText(R.string.full_charged_title1);
				long length = 0;
				// AC (plugType 0) asks for the true rate and USB or wireless for the false one.
				// The time left is that rate times the missing percent, so at 65% it is the rate
				// times 35.
				if (plugType == 0)
					length = DeviceUtils.getChargingTimeForOnePercent(true);
				else
					length = DeviceUtils.getChargingTimeForOnePercent(false);
				long[] hm = BatteryUtils.getHMStringByTime(length * (100 - batteryLevel));
				if (hm[0] < 10) {
					fullChargedHour.setText("0" + hm[0]);
					fullChargedHour2.setText("0" + hm[0]);
				} else {
					fullChargedHour.setText("" + hm[0]);
					fullChargedHour2.setText("" + hm[0]);
				}
				if (hm[1] < 10) {
					fullChargedMinute.setText("0" + hm[1]);
					fullChargedMinute2.setText("0" + hm[1]);
				} else {
					fullChargedMinute.setText("" + hm[1]);
					fullChargedMinute2.setText("" + hm[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same calculation and title as case 0; callers pass 1 for levels 80 to 99 and 0 below 80.
		case 1:
			try {
				fullChargedText.setText(R.string.full_charged_title1);
				fullChargedText2.setText(R.string.full_charged_title1);
				long length = 0;
				if (plugType == 0)
					length = DeviceUtils.getChargingTimeForOnePercent(true);
				else
					length = DeviceUtils.getChargingTimeForOnePercent(false);
				long[] hm = BatteryUtils.getHMStringByTime(length * (100 - batteryLevel));
				if (hm[0] < 10) {
					fullChargedHour.setText("0" + hm[0]);
					fullChargedHour2.setText("0" + hm[0]);
				} else {
					fullChargedHour.setText("" + hm[0]);
					fullChargedHour2.setText("" + hm[0]);
				}
				if (hm[1] < 10) {
					fullChargedMinute.setText("0" + hm[1]);
					fullChargedMinute2.setText("0" + hm[1]);
				} else {
					fullChargedMinute.setText("" + hm[1]);
					fullChargedMinute2.setText("" + hm[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Refreshes the clock, AM/PM, weekday and date with the same rules as initViews; called on
	 * each time tick and from updateWhenScreenOn at 100%.
	 */
	private void updateTimeViews() {
		if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
			int clock = Integer.parseInt(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date()));
			if (clock <= 11) {
				ampm.setText("AM");
				ampm2.setText("AM");
			} else {
				ampm.setText("PM");
				ampm2.setText("PM");
			}
			ampm.setVisibility(View.VISIBLE);
			ampm2.setVisibility(View.VISIBLE);
			timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
			timeText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));

		} else {
			ampm.setVisibility(View.GONE);
			ampm2.setVisibility(View.GONE);
			timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
			timeText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
		}

		weekText = (TextView) findViewById(R.id.week_text);
		weekText2 = (TextView) findViewById(R.id.week_text2);
		weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
				(PBApplication) ((Activity) getContext()).getApplication()));
		weekText2.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
				(PBApplication) ((Activity) getContext()).getApplication()));
		dateText = (TextView) findViewById(R.id.date_text);
		dateText2 = (TextView) findViewById(R.id.date_text2);
		dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
		dateText2.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
	}

	private void initAdContainer() {
		adContainer = (RelativeLayout) findViewById(R.id.adRectangleViewContainer);
	}

	@Override
	public void dismissSettingLayout() {
		if (settingLayout != null && settingLayout.getVisibility() == View.VISIBLE) {
			settingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void getPriorityAd() {

	}

	@Override
	public void hideSettingLayout() {
		settingLayout.setVisibility(View.GONE);
	}

	/**
	 * Time of the last tap on the close button.
	 */
	private long closeTime = 0;

	private void hideCloseView() {
		findViewById(R.id.close_view).setVisibility(View.GONE);
	}

	/**
	 * Closing hides the whole card container along with the close button itself.
	 */
	private void bindCloseView() {
		findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moduleContainer != null) {
					moduleContainer.setVisibility(View.GONE);
				}
				hideCloseView();
				closeTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * Shows a single card, since the container is cleared first. data must be non-null, and its
	 * count must match its class: 4 NamedRecord junk, 2 UsageModule usage, 1 IndexedCounter
	 * problem apps. Any other count leaves the template text. Must run on the main thread.
	 */
	public void addModuleView(final BaseCounter data) {
		if (moduleContainer != null) {
			moduleContainer.removeAllViews();
		}
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its size comes from the LayoutParams given to addView
		// below.
		View view = inflater.inflate(R.layout.item_quickcharging_module_new, null);

		View contentLay = view.findViewById(R.id.content_layout);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content1_desc);
		TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
		switch (data.count) {
		case 4:
			NamedRecord jModule = (NamedRecord) data; // 缓存大小
			contentLay.setBackgroundResource(R.drawable.junk_clean);
			title.setText(activity.getString(R.string.main_junksize_desc));
			content.setText(Html.fromHtml(activity
					.getString(R.string.dialog_quit_jink_clean_content, jModule.name)));
			okBtn.setText(activity.getString(R.string.Clean_Up_Now));
			break;
		case 2:
			UsageModule batModule = (UsageModule) data; // 耗电信息
			contentLay.setBackgroundResource(R.drawable.app_usage);
			title.setText(activity.getString(R.string.usage_tag_c));
			// Builds two lines, e.g. "5" + the many-apps text, a newline, then the total text +
			// "3.75mAh".
			content.setText(new StringBuffer("").append(batModule.appCount)
					.append(activity.getString(R.string.consumption_app_many)).append("\n")
					.append(activity.getString(R.string.consume_total)).append(batModule.totalMah).append("mAh")
					.toString());
			okBtn.setText(activity.getString(R.string.view_first_card));
			break;
		case 1:
			IndexedCounter pModule = (IndexedCounter) data; // 问题应用数
			contentLay.setBackgroundResource(R.drawable.app_save);
			title.setText(activity.getString(R.string.problem_found));
			content.setText(activity.getString(R.string.main_page_consumption_apps, pModule.index));
			okBtn.setText(activity.getString(R.string.fix_now));
			break;
		}

		// Tapping anywhere on the card opens the matching module, then reports an unlock and an ad
		// click; failures there are swallowed after the module has already been started.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openModuleWithSplash(data);

				try {
					activity.remoteService.updateUnLockTime(1);
					activity.setAdClick();
				} catch (Exception e) {
				}
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		moduleContainer.addView(view, lp);

	}

	@Override
	public void destoryVideo() {
		if (chargeShowPlayer != null) {
			chargeShowPlayer.onDestroy();
		}
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread constructing the
	 * view. Messages are dropped once the activity is finishing, and each case renders the stored
	 * card and then raises the close button above it.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case REFRESH_PROBLEM_TAG:
				addModuleView(problemModule);
				findViewById(R.id.close_view).setVisibility(View.VISIBLE);
				findViewById(R.id.close_view).bringToFront();
				break;
			case REFRESH_BATTERY_TAG:
				addModuleView(powerModule);
				findViewById(R.id.close_view).setVisibility(View.VISIBLE);
				findViewById(R.id.close_view).bringToFront();
				break;
			case REFRESH_JUNK_TAG:
				addModuleView(junkModule);
				findViewById(R.id.close_view).setVisibility(View.VISIBLE);
				findViewById(R.id.close_view).bringToFront();
				break;
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBatteryChanged(Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

			int scale = intent.getIntExtra("scale", 0);
			int level = intent.getIntExtra("level", 100);
			// Integer percentage: level 37 of scale 50 gives 74.
			batteryLevel = level * 100 / scale;
			batteryPercentage.setText(getContext().getString(R.string.current_capacity,
					getContext().getString(R.string.percent_s, String.valueOf(batteryLevel))));
			batteryPercentage2.setText(getContext().getString(R.string.current_capacity,
					getContext().getString(R.string.percent_s, String.valueOf(batteryLevel))));

			int tmp = intent.getIntExtra("voltage", 0);
			// Normalizes the reported voltage to volts: values under 10 are taken as volts, 10 to
			// 999 are divided by 100 (420 gives 4.2), and 1000 or more are millivolts (4200 gives
			// 4.2).
			if (tmp < 1000) {
				if (tmp < 10) {
					voltage = tmp;
				} else {
					voltage = tmp / 100.0d;
				}
			} else {
				voltage = tmp / 1000.0d;
			}
			// Design capacity times level over 100, floored to tens: 3100 mAh at 74% gives 2294,
			// then 2290.
			batteryCapacity = (int) DeviceUtils.getBatteryCapacity((PBApplication) ((Activity) getContext())
					.getApplication());
			batteryCapacity = batteryCapacity * batteryLevel / 100;
			batteryCapacity = batteryCapacity / 10 * 10;

			// charging
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Both charging and full count as charging, and the same flag is mirrored to
			// activity.adsEnabled.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL) {
				charging = true;
				activity.adsEnabled = true;
			} else {
				charging = false;
				activity.adsEnabled = false;
			}

			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// USB and wireless map to 1 and AC to 0. A missing extra (-1) forces not-charging even
			// if the status said charging, and 0 (unplugged) leaves plugType unchanged.
			switch (chargePlug) {
			case BatteryManager.BATTERY_PLUGGED_USB:
				plugType = 1;
				break;
			case BatteryManager.BATTERY_PLUGGED_AC:
				plugType = 0;
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				plugType = 1;
				break;
			case -1:
				charging = false;
				activity.adsEnabled = false;
				break;
			}
			boolean isTrickleFinish = false;
			// Asks the service whether the trickle phase is done; if the call throws or the
			// service is unbound, the stored "trickle_is_finish" flag is used, defaulting to
			// false.
			try {
				if (activity.remoteService != null) {
					try {
						isTrickleFinish = activity.remoteService.getTrickleIsFinish();
					} catch (Exception e) {
						isTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean(
								"trickle_is_finish", false);
					}
				} else {
					isTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean(
							"trickle_is_finish", false);
				}
			} catch (Exception e) {

			}
			// Charging below 80% uses case 0 and 80 to 99% uses case 1, both playing the video. At
			// 100% the trickle countdown (stored "trickle_TIME", default 2) shows with the video
			// until trickle finishes, then the remaining-time view shows and the video pauses.
			// E.g. 85% charging selects case 1.
			if (charging) {
				if (batteryLevel < 80) {
					countdownSeconds = 0;
					updateFullChargedTime(0);
					startChargingShow();
				} else {
					if (batteryLevel < 100) {
						countdownSeconds = 0;
						updateFullChargedTime(1);
						startChargingShow();
					} else {
						if (isTrickleFinish) {
							updateFullChargedTime(-1);
							stopChargingShow();
						} else {
							countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt(
									"trickle_TIME", 2);
							updateFullChargedTime(2);
							startChargingShow();
						}
					}
				}

				// lastRecordedLevel is updated before the call, so a failing call is not retried
				// for the same level.
				if (lastRecordedLevel != batteryLevel && getContext() != null) {
					if (activity.remoteService != null) {
						try {
							lastRecordedLevel = batteryLevel;
							activity.remoteService.recordChargingPower(batteryLevel, charging);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				updateFullChargedTime(-1);
				stopChargingShow();
			}
		} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			// Arrives once per minute, so the clock labels stay current without a separate timer.
			try {
				updateTimeViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("update_countdown_action".equals(intent.getAction())) {
			// Only the minute slot is rewritten; the title and "00" hours from case 2 stay, and 5
			// shows as "05".
			countdownSeconds = intent.getIntExtra("countdown_extra", 0);
			if (countdownSeconds < 10 && countdownSeconds >= 0) {
				fullChargedMinute.setText("0" + String.valueOf(countdownSeconds));
				fullChargedMinute2.setText("0" + String.valueOf(countdownSeconds));
			} else {
				fullChargedMinute.setText(String.valueOf(countdownSeconds));
				fullChargedMinute2.setText(String.valueOf(countdownSeconds));
			}
		} else if ("stop_trickle_action".equals(intent.getAction())) {
			// Switches the labels to the remaining-time view without pausing the video.
			updateFullChargedTime(-1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EventBus calls this on a background thread, so the card is posted to uiHandler. Bytes are
	 * divided by 1048576 (1024 × 1024), and only more than 20 MB makes a card; 52,428,800 bytes
	 * gives "50MB", and 20.5 MB truncates to "20MB".
	 */
	public void onEventAsync(final JunkScanResultEvent event) {
		long junkSize = event.info.junkSize;
		if (junkSize > 0) {
			float junkSizeMb = junkSize / 1048576f;
			if (junkSizeMb > 20) {
				junkModule = new NamedRecord();
				junkModule.count = 4;
				junkModule.name = (int) junkSizeMb + "MB";
				uiHandler.sendEmptyMessage(REFRESH_JUNK_TAG);
			}
		}
	}

	public void onEventMainThread(ScreenRefreshEvent event) {
	}

	/**
	 * Passes the card's count as the "to_module" extra to SplashActivity; counts outside 1 to 4
	 * start nothing.
	 */
	public void openModuleWithSplash(BaseCounter baseFlow) {
		Intent intent = new Intent(activity, SplashActivity.class);
		switch (baseFlow.count) {
		case 1:
			intent.putExtra("to_module", 1);
			activity.startActivity(intent);
			break;
		case 2:
			intent.putExtra("to_module", 2);
			activity.startActivity(intent);
			break;
		case 3:
			intent.putExtra("to_module", 3);
			activity.startActivity(intent);
			break;
		case 4:
			intent.putExtra("to_module", 4);
			activity.startActivity(intent);
			break;
		}
	}

	@Override
	public void refreshAdOnPause() {

	}

	@Override
	public void refreshAdOnResume() {

	}

	@Override
	public void release() {
		if (chargeShowPlayer != null) {
			chargeShowPlayer.onDestroy();
		}
		stop9tMode();
	}

	@Override
	public void request9tMode() {

	}

	@Override
	public void setNotifyNum(int count) {
		// A count of zero clears and hides the badge; any other value is shown as a number.
		if (count == 0) {
			messageNum.setText("");
			messageNum.setVisibility(View.GONE);
		} else {
			messageNum.setText(String.valueOf(count));
			messageNum.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setOnNotifyClickListener(NotificationCallback callback) {
		notifyClickListener = callback;
		messagesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyClickListener.gotoNotification();
			}
		});
	}

	/**
	 * Creates the player once and binds it to liveView's surface. Each call then resets the source
	 * from the stored show id and applies the volume, but plays only while activity.remoteScreenOn
	 * is true. With no local file the container is visible and nothing plays.
	 */
	public void startChargingShow() {
		try {
			int showId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1",
					-100);
			if (chargeShowPlayer == null) {
				chargeShowPlayer = new VideoPlayer();
				chargeShowPlayer.setDisplay(new SurfacePlaybackView(liveView));
			}

			playerContainer.setVisibility(View.VISIBLE);
			try {
				String path = LockShowUtils.getLocalFilePath(getContext(), showId);
				if (!TextUtils.isEmpty(path)) {
					chargeShowPlayer.setSource(path);
					if (volumeOn) {
						chargeShowPlayer.OpenVolume();
					} else {
						chargeShowPlayer.CloseVolume();
					}
					if (activity.remoteScreenOn) {
						chargeShowPlayer.play();
						chargeShowPlayer.onResume();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop9tMode() {

	}

	@Override
	public void stopChargeShow() {
		stopChargingShow();
	}

	public void stopChargingShow() {
		// Only pauses, keeping the player so startChargingShow can reuse it.
		try {
			if (chargeShowPlayer != null) {
				chargeShowPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateWhenScreenOn(int level) {
		charging = true;
		batteryLevel = level;
		batteryPercentage.setText(getContext().getString(R.string.current_capacity,
				getContext().getString(R.string.percent_s, String.valueOf(level))));
		batteryPercentage2.setText(getContext().getString(R.string.current_capacity,
				getContext().getString(R.string.percent_s, String.valueOf(level))));
		if (charging) {
			if (level < 80) {
				countdownSeconds = 0;
				updateFullChargedTime(0);
			} else {
				if (level < 100) {
					countdownSeconds = 0;
					updateFullChargedTime(1);
				} else {
					// Same trickle lookup as onBatteryChanged: the service first, then the stored
					// flag, defaulting to false.
					boolean isTrickleFinish = false;
					try {
						if (activity.remoteService != null) {
							try {
								isTrickleFinish = activity.remoteService.getTrickleIsFinish();
							} catch (Exception e) {
								isTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean(
										"trickle_is_finish", false);
							}
						} else {
							isTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean(
									"trickle_is_finish", false);
						}
					} catch (Exception e) {

					}
					if (!isTrickleFinish) {
						countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt(
								"trickle_TIME", 2);
						updateFullChargedTime(2);
					} else {
						updateFullChargedTime(-1);
					}
					updateTimeViews();
				}
			}
		}
	}
}
