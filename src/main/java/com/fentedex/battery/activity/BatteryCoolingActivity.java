/*
 * Shows the apps using the most battery and lets the user stop the checked ones to cool the
 * battery. onCreate binds the remote battery service, starts a looping scan-light animation and
 * starts a background thread. That thread samples CPU ticks of running apps, matches them with
 * today's per-app power from the service, and posts MSG_SAVE or MSG_FINISH to the main-thread
 * handler. MSG_SAVE registers the battery receiver and fills the list through initData.
 * MSG_FINISH, or a save within the last ten minutes, jumps to the result screen. The save button
 * runs startCooling, which boosts the checked apps through the accessibility service, or else
 * sends the user to grant it and polls until it is on.
 */
package com.fentedex.battery.activity;

import android.animation.ArgbEvaluator;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.AppPowerGroup;
import unnamed.AppPowerItem;
import unnamed.ContentHolder;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import unnamed.Analytics;
import unnamed.HighConsumptionItem;
import unnamed.IBatteryService;
import unnamed.NotificationSettingsEvent;
import unnamed.OverheatGridAdapter;
import unnamed.OverheatIntroduceDialog;
import unnamed.OverheatNotifier;
import unnamed.OverlayPermissionDialog;
import unnamed.PowerBoostWindow;
import unnamed.PowerPermissionDialog;
import unnamed.RunningAppUtil;
import unnamed.SharedPrefsProvider;

/**
 * Acts as its own click, list-item and dialog listener. highUsageApps is filled on a background
 * thread and read on the main thread only after the handler message arrives.
 */
public class BatteryCoolingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PowerPermissionDialog.PermissionActionListener, OverlayPermissionDialog.OverlayPermissionListener {
    private TextView saveButton;
    private OverheatGridAdapter adapter;
    private View loadingIcon;
    private ListView appListView;
    private PBApplication application;
    private TextView temperatureText;
    private TextView listTitleText;
    private BatteryReceiver batteryReceiver;
    private float batteryTemperature;
    private String temperatureUnit;
    private String fromWhere;
    private Intent launchIntent;
    private View introduceLayout;
    private int overheatType;
    private boolean needLoad = true;
    /**
     * Handler message codes: MSG_SAVE is sent when the scan found at least one app, MSG_FINISH
     * when it found none.
     */
    private final int MSG_SAVE = 32;
    private final int MSG_FINISH = 33;
    /**
     * Created during construction on the main thread, so its messages run there; this is how the
     * loading thread hands its results to the UI.
     */
    private Handler handler = new Handler() {
	@Override
	public final void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MSG_SAVE:
		if (isFinishing()) {
		    return;
		}
		// A missing key reads as 0, so a first run always falls through to the full load below.
		long lastSaveTime = SharedPrefsProvider.getLocalStatShared(BatteryCoolingActivity.this).getLong("last_save_battery_time", 0);
		// optimized within the last 10 minutes: go straight to the result screen
		if (System.currentTimeMillis() - lastSaveTime < 600000L) {
		    if (!isFinishing()) {
			loadingIcon.setVisibility(View.VISIBLE);
			Intent intent = new Intent(BatteryCoolingActivity.this, BatteryCoolingResultActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("from", "overheat");
			intent.putExtra("save_time", -1L);
			intent.putExtra("isAutostart", true);
			intent.putExtra("check", true);
			startActivity(intent);
			finish();
		    }
		    return;
		}
		// Clears the service's notification-exists flag that matches the launch source. A null
		// fromWhere, or an unbound service for the two notify sources, throws inside this try and
		// is swallowed, leaving the flags as they were.
		try {
		    if (fromWhere.equals("main_page")) {
			if (batteryService != null) {
			    batteryService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_simple_notification_flag", false);
			}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(667);
		    } else if (fromWhere.equals("highest_notify")) {
			batteryService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_highest_notification_flag", false);
		    } else if (fromWhere.equals("simple_notify")) {
			batteryService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_simple_notification_flag", false);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// A highest-level type from the launch intent is kept; otherwise the type becomes simple
		// when apps were found, else secondary.
		if (overheatType != OverheatNotifier.OVERHEAT_TYPE_HIGHEST) {
		    if (highUsageApps.size() > 0) {
			overheatType = OverheatNotifier.OVERHEAT_TYPE_SIMPLE;
		    } else {
			overheatType = OverheatNotifier.OVERHEAT_TYPE_SECONDARY;
		    }
		}
		// The receiver is registered only on this path, which is why onDestroy checks it for null
		// before unregistering.
		batteryReceiver = new BatteryReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		registerReceiver(batteryReceiver, filter);
		initData();
		return;
	    case MSG_FINISH:
		if (isFinishing()) {
		    return;
		}
		if (!isFinishing()) {
		    loadingIcon.setVisibility(View.VISIBLE);
		    Intent intent = new Intent(BatteryCoolingActivity.this, BatteryCoolingResultActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    intent.putExtra("from", "overheat");
		    intent.putExtra("save_time", -1L);
		    intent.putExtra("isAutostart", true);
		    intent.putExtra("check", true);
		    startActivity(intent);
		    finish();
		}
		return;
	    default:
		return;
	    }
	}
    };
    /**
     * Every running app found by the scan, sorted by power with the highest first. It is also
     * handed to the adapter, so list positions index into it.
     */
    public List<HighConsumptionItem> highUsageApps = new ArrayList();
    /**
     * Apps checked for cooling. initData starts it as a copy of highUsageApps, and onItemClick
     * edits it afterwards.
     */
    public List<HighConsumptionItem> selectedApps = new ArrayList();
    private View returnLayout;
    private IBatteryService batteryService = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
	    // Set on the main thread once bindService connects. It stays null until then and after a
	    // disconnect.
	    batteryService = IBatteryService.BatteryServiceStub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	    batteryService = null;
	}
    };
    /**
     * While true, onResume stops any permission-polling thread; startCooling sets it again before
     * it starts polling.
     */
    private boolean stopCheckOnResume = true;
    /**
     * Exit flag for the polling loop in checkBoostPermission. The loop sets it on success, and
     * onResume sets it when the user returns.
     */
    private boolean permissionCheckStopped = false;
    /**
     * Celsius threshold for overheat; onCreate replaces it with the stored setting, default 40.
     */
    private int overheatThreshold = 40;
    ImageView scanLight;
    TranslateAnimation scanDownAnimation;
    TranslateAnimation scanUpAnimation;
    GradientDrawable buttonDrawable;
    int normalColor;
    /**
     * Latest colorAnimator fraction: 0 gives normalColor and 1 gives hotColor.
     */
    float animationFraction = 0;
    /**
     * True while the color animation runs, so initData does not start a second one.
     */
    boolean animating = false;
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private ValueAnimator colorAnimator;
    int hotColor;
    /**
     * Set at the end of initData; the scan-up listener checks it to end the scan-light loop.
     */
    boolean dataLoaded = false;

    public BatteryCoolingActivity() {
    }

    /**
     * Sorts in place by power, highest first, and returns the same list, so callers can keep using
     * either reference. Null or empty input is returned unchanged.
     */
    private List<HighConsumptionItem> sortByMah(List<HighConsumptionItem> list) {
	if (list != null && list.size() > 0) {
	    Collections.sort(list, Collections.reverseOrder(new MahComparator()));
	}
	return list;
    }

    /**
     * Builds one group of type 0 holding the checked apps and hands it to PowerBoostWindow. With
     * no checked app it only shows a toast. Without the accessibility service it opens the
     * permission screen and starts polling instead.
     */
    private void startCooling() {
	List<ContentHolder<AppPowerGroup>> list = new ArrayList();
	AppPowerGroup group = new AppPowerGroup();
	group.type = 0;
	group.items = new ArrayList();
	ContentHolder<AppPowerGroup> contentHolder = new ContentHolder<AppPowerGroup>();
	contentHolder.setContent(group);
	list.add(contentHolder);
	List<String> list2 = new ArrayList();
	for (HighConsumptionItem info : selectedApps) {
	    AppPowerItem item = new AppPowerItem();
	    item.packageName = info.packageName;
	    item.icon = info.icon2;
	    group.items.add(item);
	    list2.add(info.packageName);
	}
	if (group.items.size() > 0) {
	    if (PowerBatteryAccessibilityService.isEnabled(this)) {
		// The overlay dialog is shown, but the boost below still goes ahead.
		if (DeviceUtils2.isMiui() && !DeviceUtils2.isMiuiPopupAllowed(this)) {
		    OverlayPermissionDialog overlayPermissionDialog = new OverlayPermissionDialog(this);
		    overlayPermissionDialog.setListener(this);
		    overlayPermissionDialog.show();
		}
		if (list2.size() > 0) {
		    // Stores the boosted package names together with the current time.
		    RunningAppUtil.saveAppCacheToSharePre(this, System.currentTimeMillis(), list2);
		}
		PowerBoostWindow powerBoostWindow = new PowerBoostWindow(this, list, 0, 0, 0.0d, true, batteryService);
		powerBoostWindow.init();
		powerBoostWindow.setModeBatteryCooling();
		powerBoostWindow.doBoost();
		if ("main_page".equals(fromWhere)) {
		    SharedPrefsProvider.getLocalStatShared(this).edit().putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis()).commit();
		}
		// MSG_SAVE compares against this value to skip a fresh scan within ten minutes; the
		// main-page time is kept under its own key.
		SharedPrefsProvider.getLocalStatShared(this).edit().putLong("last_save_battery_time", System.currentTimeMillis()).commit();
		return;
	    }
	    startActivity(new Intent(this, PowerBoostPermissionActivity.class));
	    // Re-arms the onResume stop and clears the stop flag so the new poll loop actually runs.
	    stopCheckOnResume = true;
	    permissionCheckStopped = false;
	    try {
		checkBoostPermission();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    EventBus.getDefault().post(new NotificationSettingsEvent());
	    return;
	}
	Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
    }

    /**
     * Spins on a background thread without sleeping until the service reports enabled or
     * permissionCheckStopped is set. On success it reopens the permission activity with fixed
     * flags and, 800 ms later on the main thread through the handler, retries startCooling.
     */
    public void checkBoostPermission() {
	// polls until the accessibility service is enabled or the check is stopped
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		while (true) {
		    if (permissionCheckStopped)
			break;
		    else if (PowerBatteryAccessibilityService.isEnabled(getApplicationContext())) {
			Intent intent = new Intent(BatteryCoolingActivity.this, PowerBoostPermissionActivity.class);
			intent.addFlags(1141899264);
			startActivity(intent);
			// Set before posting, so the loop ends and a later onResume has nothing left to stop.
			permissionCheckStopped = true;
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
				    try {
					startCooling();
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}
			    }, 800);
			break;
		    }
		}
	    }
	}).start();
    }

    /**
     * Sums the four tick fields at indices 13 to 16 of /proc/<uid>/stat, which in the procfs
     * layout are user time, system time and waited-for children's user and system time. Returns 0
     * for a uid of 0 or below, for a line with 16 or fewer fields, or when the read fails.
     */
    public long getAppCpuTime(int uid) {
	long time = 0;
	if (uid > 0) {
	    try {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + uid + "/stat")), 2048);
		String str = reader.readLine();
		reader.close();
		String[] arr = str.split(" ");
		if (arr.length > 16) {
		    time = Long.parseLong(arr[13]) + Long.parseLong(arr[14]) + Long.parseLong(arr[15]) + Long.parseLong(arr[16]);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return time;
    }

    /**
     * Takes a baseline per app in getRunningApp, then reads fresh counters with this class's own
     * readers and stores the app's share of total CPU as a percent. Example: the app's ticks rose
     * by 30 while the total rose by 200, so 100*30/200 gives 15. The long division truncates
     * before rounding, so 7 of 200 gives 3, not 4. Results outside 0 to 100 leave percent
     * unchanged, and no rise in the total gives 0.
     */
    public List<HighConsumptionItem> getCpuUsage() {
	List<HighConsumptionItem> runningApps = getRunningApp();
	for (HighConsumptionItem info : runningApps) {
	    try {
		long lastAppTime = info.screenTime;
		long lastTotalCpuTime = info.cpuTime;
		long currentAppTime = getAppCpuTime(info.uid);
		long currentTotalCpuTime = getTotalCpuTime();
		float cpuTime = (currentTotalCpuTime > lastTotalCpuTime) ? Math.round(100L * (currentAppTime - lastAppTime) / (currentTotalCpuTime - lastTotalCpuTime)) : (0.0f);
		if (!(cpuTime < 0f) && !(cpuTime > 100.0f)) {
		    info.percent = cpuTime;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	// Orders the list by percent, highest first.
	Collections.sort(runningApps, new CpuUsageComparator());
	return runningApps;
    }

    /**
     * Runs on the loading thread. It waits 500 ms, rebuilds highUsageApps from every running app,
     * and attaches today's power where the service has an entry for the package. It then sorts the
     * list and posts MSG_FINISH when empty or MSG_SAVE otherwise.
     */
    public void getHighCpuUsageApps() {
	try {
	    Thread.sleep(500);
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
	if (highUsageApps != null) {
	    highUsageApps.clear();
	}
	try {
	    List<AppPowerBean> list = new ArrayList();
	    if (batteryService != null) {
		// The list stays empty if the service has not connected yet, and every app then gets the
		// placeholder below.
		list = batteryService.findTodayAppPower();
	    }
	    List<HighConsumptionItem> cpuUsage = getCpuUsage();
	    for (HighConsumptionItem info : cpuUsage) {
		if (list != null) {
		    DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		    df.applyPattern("0.00");
		    for (AppPowerBean bean : list) {
			if (bean.pkgName != null && bean.pkgName.equals(info.packageName)) {
			    // The converted power is formatted with two decimals in English format. A value
			    // that formats to 0.00 is raised to 0.01, so no listed app shows zero.
			    info.todayPower = String.valueOf(df.format(DeviceUtils.getmAHUnit(bean.power)));
			    if (info.todayPower == null || info.todayPower.equals("0.00")) {
				info.todayPower = "0.01";
			    }
			    info.todayPower = info.todayPower + " mAh";
			    info.power = bean.power;
			    // isForeground doubles as the checked state in the list, so every found app starts
			    // checked.
			    info.isForeground = true;
			    highUsageApps.add(info);
			}
		    }
		}
		// Apps without a power entry are still listed, with placeholder text and a power of 0 so
		// they sort last.
		if (TextUtils.isEmpty(info.todayPower)) {
		    info.todayPower = "0.01mAh";
		    info.power = 0;
		    info.isForeground = true;
		    highUsageApps.add(info);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// An empty result skips the list and goes straight to the result screen.
	if (highUsageApps.size() == 0) {
	    handler.sendEmptyMessage(MSG_FINISH);
	    return;
	}
	sortByMah(highUsageApps);
	handler.sendEmptyMessage(MSG_SAVE);
    }

    /**
     * Snapshot of running apps with baseline counters from RunningAppUtil. cpuTime holds the
     * system-wide total and screenTime holds the app's own ticks; getCpuUsage later subtracts
     * both.
     */
    public List<HighConsumptionItem> getRunningApp() {
	List<HighConsumptionItem> arrayList = new ArrayList();
	List<AppPowerItem> appData = RunningAppUtil.getRunningAppData(this, null);
	for (int i = 0; i < appData.size(); i++) {
	    AppPowerItem appPowerItem = appData.get(i);
	    HighConsumptionItem highConsumptionItem = new HighConsumptionItem();
	    highConsumptionItem.packageName = appPowerItem.packageName;
	    highConsumptionItem.label = appPowerItem.label;
	    highConsumptionItem.uid = appPowerItem.uid;
	    highConsumptionItem.cpuTime = RunningAppUtil.getTotalCpuTime();
	    highConsumptionItem.screenTime = RunningAppUtil.getAppCpuTime(appPowerItem.uid);
	    arrayList.add(highConsumptionItem);
	}
	return arrayList;
    }

    /**
     * Reads the first /proc/stat line, where "cpu" is followed by two spaces. Splitting on one
     * space therefore leaves an empty element at index 1, and the counters start at index 2.
     * Indices 2 to 8 are user, nice, system, idle, iowait, irq and softirq, and all seven are
     * summed. Returns 0 on failure or on a short line.
     */
    public long getTotalCpuTime() {
	long total = 0;
	try {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
	    String str = reader.readLine();
	    reader.close();
	    String[] strings = str.split(" ");
	    if (strings.length > 8) {
		total = Long.parseLong(strings[2]) + Long.parseLong(strings[3]) + Long.parseLong(strings[4]) + Long.parseLong(strings[6]) + Long.parseLong(strings[5]) + Long.parseLong(strings[7]) + Long.parseLong(strings[8]);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return total;
    }

    /**
     * Runs on the main thread from MSG_SAVE. It checks every found app, decides whether the
     * battery is overheated, styles the button and binds the list.
     */
    public void initData() {
	selectedApps.addAll(highUsageApps);
	boolean isOverheat = false;
	// In Celsius the stored threshold applies. In any other unit a fixed 40 degrees Celsius is
	// converted instead, so the stored setting is not used. Example: a threshold of 40 with a
	// reading of 41.0 counts as overheat.
	if (getString(R.string.c_unit_temperature).equals(temperatureUnit)) {
	    if (batteryTemperature >= overheatThreshold) {
		isOverheat = true;
	    } else {
		isOverheat = false;
	    }
	} else if (batteryTemperature >= DeviceUtils.temperatureConvert2Fahrenheit(40.0F)) {
	    isOverheat = true;
	} else {
	    isOverheat = false;
	}
	// Shows the launch-intent value; the battery receiver overwrites it on the next broadcast.
	temperatureText.setText(batteryTemperature + temperatureUnit);
	GradientDrawable colorDrawable = (GradientDrawable) saveButton.getBackground().mutate();
	if (isOverheat) {
	    // colorAnimator fades the button from the normal green to the hot red over 1200 ms, and
	    // animating prevents overlapping runs.
	    if (!animating) {
		colorAnimator = ValueAnimator.ofFloat(0, 1);
		colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
			animationFraction = (float) animation.getAnimatedValue();
			buttonDrawable.setColor((int) argbEvaluator.evaluate(animationFraction, normalColor, hotColor));
		    }
		});

		colorAnimator.addListener(new Animator.AnimatorListener() {
		    @Override
		    public void onAnimationStart(Animator animation) {
			animating = true;
		    }

		    @Override
		    public void onAnimationEnd(Animator animation) {
			animating = false;
		    }

		    @Override
		    public void onAnimationCancel(Animator animation) {

		    }

		    @Override
		    public void onAnimationRepeat(Animator animation) {

		    }
		});
		colorAnimator.setDuration(1200);

		if (!animating) {
		    colorAnimator.start();
		}
	    }
	    listTitleText.setText(getString(R.string.consump_apps));
	    saveButton.setText(getString(R.string.battery_cool_right_now));
	} else {
	    // At normal temperature the button is plain green, and the title and button text change.
	    colorDrawable.setColor(getResources().getColor(R.color.progress_green));
	    listTitleText.setText(getString(R.string.normal_temperature_but));
	    saveButton.setText(getString(R.string.optimized_desc_button));
	}
	saveButton.setBackground(colorDrawable);
	appListView.setVisibility(View.VISIBLE);
	saveButton.setVisibility(View.VISIBLE);
	if (highUsageApps != null) {
	    // Passes highUsageApps itself, sorted, so adapter positions line up with the indices
	    // onItemClick uses.
	    adapter = new OverheatGridAdapter(this, sortByMah(highUsageApps));
	    appListView.setAdapter(adapter);
	}
	// The button becomes clickable only after the data is bound.
	saveButton.setOnClickListener(this);
	dataLoaded = true;
    }

    /**
     * Looks up the views and mutates the button background so color changes affect only this view.
     * It must run before initData and the animator, which use these fields.
     */
    public void initView() {
	findViewById(R.id.back_pre).setOnClickListener(this);
	temperatureText = (TextView) findViewById(R.id.tv_current_temperature);
	loadingIcon = findViewById(R.id.loading_icon);
	appListView = (ListView) findViewById(R.id.lv_consumption_app);
	saveButton = (TextView) findViewById(R.id.save_action);
	returnLayout = findViewById(R.id.return_ly);
	returnLayout.setOnClickListener(this);
	appListView.setOnItemClickListener(this);
	introduceLayout = findViewById(R.id.introduce_layout);
	introduceLayout.setOnClickListener(this);
	buttonDrawable = (GradientDrawable) saveButton.getBackground().mutate();
	normalColor = getResources().getColor(R.color.progress_green);
	hotColor = getResources().getColor(R.color.new_battery_red);
	listTitleText = (TextView) findViewById(R.id.tv_app_list_title);
    }

    @Override
    public void onBackPressed() {
	// When launched from anywhere other than the main page, it opens the main screen, clearing
	// activities above it, before closing.
	if (!"main_page".equals(fromWhere)) {
	    Intent intent = new Intent(this, Main2Activity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	finish();
    }

    @Override
    public void onClick(View v) {
	// Both back controls act like the system back key. Exceptions from startCooling are printed
	// and ignored.
	switch (v.getId()) {
	case R.id.back_pre:
	    onBackPressed();
	    return;
	case R.id.return_ly:
	    onBackPressed();
	    return;
	case R.id.save_action:
	    try {
		startCooling();
		return;
	    } catch (Exception e) {
		e.printStackTrace();
		return;
	    }
	case R.id.introduce_layout:
	    new OverheatIntroduceDialog(this).show();
	    return;
	default:
	    return;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_battery_cooling);
	Analytics.flurryFunction("电池降温", getIntent().getStringExtra("click_from"));
	application = (PBApplication) getApplication();
	launchIntent = getIntent();
	fromWhere = launchIntent.getStringExtra("overheating.from_where");
	overheatType = launchIntent.getIntExtra("overheating_type", 0);
	temperatureUnit = launchIntent.getStringExtra("unit_of_temperature");
	// Without a unit extra, it falls back to the unit for the device locale.
	if (TextUtils.isEmpty(temperatureUnit)) {
	    temperatureUnit = getString(OverheatNotifier.isCelsiusLocal(this) ? R.string.c_unit_temperature : R.string.f_unit_temperature);
	}
	overheatThreshold = SharedPrefsProvider.getLocalSettingShared(this).getInt("com.fentedex.battery.over_heating_action_temperature", 40);
	// Defaults to 25 when the extra is missing.
	batteryTemperature = launchIntent.getFloatExtra("battery_temperature", 25f);
	bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	initView();
	scanLight = (ImageView) findViewById(R.id.img_scan_light);
	scanLight.setVisibility(View.VISIBLE);
	// The scan light moves from 17% above the parent's top down to its full height and back, each
	// leg 1000 ms with linear timing.
	scanDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, -0.17f, Animation.RELATIVE_TO_PARENT, 1.0f);
	scanDownAnimation.setDuration(1000);
	scanDownAnimation.setInterpolator(new LinearInterpolator());
	scanUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, -0.17f);
	scanUpAnimation.setDuration(1000);
	scanUpAnimation.setInterpolator(new LinearInterpolator());
	scanDownAnimation.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public final void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public final void onAnimationEnd(Animation animation) {
		if (isFinishing()) {
		    return;
		}
		try {
		    scanLight.setVisibility(View.VISIBLE);
		    // After scanFinish both animations are null, so the loop cannot restart from here.
		    if (scanDownAnimation != null) {
			scanLight.startAnimation(scanUpAnimation);
		    }
		} catch (Exception e) {
		}
	    }

	    @Override
	    public final void onAnimationRepeat(Animation animation) {
	    }
	});
	scanUpAnimation.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public final void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public final void onAnimationEnd(Animation animation) {
		// The loop ends only at the end of an up pass, so the pass in progress still finishes
		// after the data has loaded.
		if (dataLoaded || isFinishing()) {
		    scanFinish();
		    return;
		}
		try {
		    scanLight.setVisibility(View.VISIBLE);
		    if (scanDownAnimation != null) {
			scanLight.startAnimation(scanDownAnimation);
		    }
		} catch (Exception e) {
		}
	    }

	    @Override
	    public final void onAnimationRepeat(Animation animation) {
	    }
	});
	scanLight.startAnimation(scanDownAnimation);
	// needLoad limits the load to a single start per instance.
	if (needLoad) {
	    needLoad = false;
	    new Thread(new Runnable() {
		@Override
		public final void run() {
		    // Holds the lock on the list object for the whole load.
		    synchronized (highUsageApps) {
			try {
			    getHighCpuUsageApps();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	    }).start();
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	if (highUsageApps != null) {
	    highUsageApps.clear();
	    highUsageApps = null;
	}
	if (selectedApps != null) {
	    selectedApps.clear();
	    selectedApps = null;
	}
	try {
	    if (batteryReceiver != null) {
		unregisterReceiver(batteryReceiver);
	    }
	    unbindService(serviceConnection);
	} catch (Exception e) {
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	HighConsumptionItem info = adapter.getItem(position);
	info.isForeground = !info.isForeground;
	if (info.isForeground) {
	    selectedApps.add(highUsageApps.get(position));
	} else {
	    selectedApps.remove(highUsageApps.get(position));
	}
	adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Coming back from the permission screen stops the polling thread while stopCheckOnResume is
	// set.
	if (stopCheckOnResume) {
	    permissionCheckStopped = true;
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Reads the from_where extra, not the overheating.from_where extra read in onCreate, to log a
	// widget launch.
	if (getIntent().hasExtra("from_where")) {
	    if ("widget_three".equals(getIntent().getStringExtra("from_where"))) {
		FlurryAgent.logEvent("BatteryWidgetThree_BatteryCoolingActivity");
	    }
	}
    }

    @Override
    public void openPopupWindow() {
	DeviceUtils2.openAppPremissionActivity(this);
    }

    @Override
    public void opensystemsting() {
	// Shows the guide toast only when the accessibility settings screen was opened.
	if (PowerBatteryAccessibilityService.showAccessibilitySettings(this)) {
	    Toast makeText = settingGuildmakeToast(this);
	    makeText.show();
	}
    }

    /**
     * Updates the displayed temperature from battery broadcasts once MSG_SAVE has registered it.
     */
    final class BatteryReceiver extends BroadcastReceiver {
	BatteryReceiver() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    char c = 65535;
	    // Only BATTERY_CHANGED reaches the handling branch; any other action returns without
	    // changes.
	    switch (action.hashCode()) {
	    case -1538406691:
		if (action.equals("android.intent.action.BATTERY_CHANGED")) {
		    c = 0;
		}
		break;
	    }
	    float low;
	    String str;
	    switch (c) {
	    case 0:
		low = intent.getIntExtra("temperature", 0);
		// reported in tenths of a degree; scale down to a plausible range
		if (low > 0f) {
		    // Example: 365 becomes 36.5, and 3650 takes two divisions to reach 36.5. Zero or
		    // negative readings are kept as they are.
		    while (low > 80f) {
			low /= 10f;
		    }
		}
		// Keeps the scaled value from before any Fahrenheit conversion.
		batteryTemperature = low;
		// Uses the application's locale setting here, not the unit passed in the launch intent.
		if (application.isCelsiusLocal()) {
		    str = context.getString(R.string.c_unit_temperature);
		} else {
		    str = context.getString(R.string.f_unit_temperature);
		    low = DeviceUtils.temperatureConvert2Fahrenheit(low);
		}
		temperatureText.setText(low + str);
		return;
	    default:
		return;
	    }
	}
    }

    public final class MahComparator implements Comparator<HighConsumptionItem> {
	@Override
	public final int compare(HighConsumptionItem lhs, HighConsumptionItem rhs) {
	    // Returns 0 for equal power; sortByMah wraps it in reverseOrder to put the highest power
	    // first.
	    return lhs.power > rhs.power ? 1 : (lhs.power < rhs.power ? -1 : 0);
	}
    }

    /**
     * Orders items by percent, highest first; equal percents compare as 0.
     */
    final class CpuUsageComparator implements Comparator<HighConsumptionItem> {
	CpuUsageComparator() {
	}

	@Override
	public final int compare(HighConsumptionItem lhs, HighConsumptionItem rhs) {
	    if (lhs.percent > rhs.percent) {
		return -1;
	    }
	    return lhs.percent < rhs.percent ? 1 : 0;
	}
    }

    /**
     * Stops the scan light and hides the loading icon; called when an up pass ends after loading
     * or while finishing.
     */
    public void scanFinish() {
	try {
	    scanDownAnimation = null;
	    scanUpAnimation = null;
	    scanLight.setVisibility(View.GONE);
	} catch (Exception e) {
	}
	loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Builds a long toast from the authorization guide layout, with a fixed gravity and zero
     * offsets.
     */
    public Toast settingGuildmakeToast(Context context) {
	Toast toast = new Toast(context);
	toast.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_package_uasestate_authorize, null));
	toast.setGravity(87, 0, 0);
	toast.setDuration(Toast.LENGTH_LONG);
	return toast;
    }
}
