/*
 * Runs a battery-saving screen in three stages: scan for running apps and phone settings that use
 * power, show them for selection, then stop the chosen apps and switch off the chosen settings
 * while an animation adds up the time saved. onCreate binds the remote battery service and starts
 * two background threads. One collects package names that pace the scan animation through
 * uiHandler. The other, startScan, fills scanResults and hands over to mainHandler, which appends
 * the setting groups and builds the lists. scanResults holds a wrapper with record count 0 for the
 * running-app group and one with count 1 for setting groups, and later steps find them by
 * position. On save, performSave either hands the data to PowerBoostWindow or runs
 * startCleanAnimation, whose progress thread and option animation each set a done flag; the second
 * to finish sends message 999, which opens SaveResultActivity.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.AppUtils2;
import unnamed.SharedPrefsProvider;
import unnamed.RunningAppUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.ArcRoundView;
import com.fentedex.battery.view.MyGridView;
import com.fentedex.battery.view.ScanCircleView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PriorityListManager;
import unnamed.Analytics;
import unnamed.AppPowerGroup;
import unnamed.AppUtils;
import unnamed.BatterySaverAdapter;
import unnamed.CleanStats;
import unnamed.ContentHolder;
import de.greenrobot.event.EventBus;
import unnamed.IgnoreListConfig;
import unnamed.IBatteryService;
import unnamed.LockerServerApi;
import unnamed.NotificationInfoReporter;
import unnamed.NotificationSettingsEvent;
import unnamed.OverlayPermissionDialog;
import unnamed.PackageChangedEvent;
import unnamed.PowerBoostWindow;
import unnamed.PowerPermissionDialog;
import unnamed.SectionedPowerAdapter;
import unnamed.AppPowerItem;
import unnamed.SimpleRecord;
import unnamed.WhiteListDeleteEvent;
import unnamed.TaskResultWrapper;
import unnamed.TextValue;

/**
 * The click, permission-dialog and overlay-dialog callbacks are implemented here. onClick is empty
 * because every view gets its own anonymous listener in onCreate and the list builders.
 */
public class PowerSavingActivity extends BaseActivity
		implements View.OnClickListener, PowerPermissionDialog.PermissionActionListener, OverlayPermissionDialog.OverlayPermissionListener {
	private ImageView moreIcon;
	private LayoutAnimationController layoutAnimation;
	TextView scanProgressText;
	private TextView detectionText;
	private View scanIconLayout;
	private View appOval;
	private View switchOval;
	/**
	 * Set once in onCreate; uploadScanStatus reports the whole seconds elapsed since then.
	 */
	private long scanStartTime;
	/**
	 * Filled by getInstalledUserApps; if the package query throws, it keeps whatever the previous
	 * call stored.
	 */
	private List<PackageInfo> installedPackages;
	private TextView fullChargedHour;
	private TextView hourUnitText;
	private TextView fullChargedMinute;
	Button saveButton;
	List<View> optionViews;
	private ValueAnimator scanAnimator;
	private List<String> priorityList;
	/**
	 * Set true in onAnimationStart and false on end or cancel, so a header click can cancel a
	 * running app-list animation before starting the opposite one.
	 */
	boolean topAnimating;
	ValueAnimator topAnimator;
	/**
	 * Same role as topAnimating, for the settings list animators.
	 */
	boolean bottomAnimating;
	ValueAnimator bottomAnimator;
	private List<ImageView> cleanIcons;
	private ScaleAnimation cleanIconAnimation;
	private TextView saveHourText;
	private TextView saveHourUnitText;
	private TextView saveMinuteText;
	private ScanCircleView scanCircle;
	ImageView appTitleIcon;
	private BatterySaverAdapter whiteListAdapter;
	ImageView optimizeStateIcon;
	LinearLayout optimizeContainer;
	/**
	 * Set to 120 ms by the collection thread in onCreate before the scan begins; it is the pause
	 * between SCAN_APP steps.
	 */
	private int scanDelay;
	/**
	 * Set to 100 ms in startScanFinish; it is the pause between the 70-to-100 steps of uiHandler
	 * message 13.
	 */
	private int progressDelay;
	ValueAnimator headerAnimator;
	TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	ScaleAnimation iconScaleAnimation;
	private int screenWidth;
	private View screenSaveOption;
	private View brightScreenOption;
	private View brightnessOption;
	private View autoStartOption;
	private View backgroundAppOption;
	private List<View> optionItems;
	MyGridView appGrid;
	TextView cleanProgressText;
	NativeAdLoader adLoader;
	NativeAd nativeAd;
	private PBApplication app;
	private LinearLayout batteryLayout;
	private TextView strongButton;

	/**
	 * What codes for uiHandler. Their values must stay distinct from the literal codes -1, 0, 2,
	 * 3, 4 and 13 handled in the same switch.
	 */
	protected final int SCAN_APP_ICON = 9;
	protected final int SCAN_APP_COUNT = 10;
	protected final int SCAN_APP = 11;
	private final int SCAN_APP_FINISH = 12;
	protected final int LOAD_ICON = 999;

	/**
	 * Integer percent computed by batteryReceiver; it stays 0 until the first
	 * ACTION_BATTERY_CHANGED broadcast arrives after onResume.
	 */
	private int batteryLevel = 0;
	private boolean batteryReceived = false;
	private boolean scanPaused = false;
	private long lastSavedTime = 0;
	private long saveTime = 0;
	/**
	 * Read once in onCreate and scaled by batteryLevel in the receiver to give remainingCapacity.
	 */
	private double batteryCapacity = 0;
	/**
	 * Null until the startScan thread assigns a new list. That thread runs off the main thread
	 * while the handlers read the list on the main thread, so the mainHandler message sent after
	 * the assignment is what orders them.
	 */
	private List<TaskResultWrapper> scanResults = null;
	double batteryVoltage = 0;
	/**
	 * Capacity left at the current level, rounded down to a multiple of 10; see the receiver for a
	 * worked value.
	 */
	int remainingCapacity = 0;
	private View[] slotViews = new View[7];
	/**
	 * True from startScan until showScanResultUi; while true the save button only shows a toast.
	 */
	private boolean scanning = true;
	private boolean strongPrompted = false;
	/**
	 * Chosen by the button pressed: the save button clears it and the strong button sets it before
	 * calling performSave.
	 */
	private boolean strongMode = false;
	private boolean strongLocked = false;
	/**
	 * Value of the "from" extra, which may be null. Every comparison calls equals on a string
	 * literal, so null simply matches none of the sources.
	 */
	private String fromSource = "";
	private String ignorePackage = "";
	private SectionedPowerAdapter resultHolder = null;
	/**
	 * Progress number shown on the scan screen; several uiHandler messages read it, increment it
	 * and reschedule themselves.
	 */
	int scanPercent = 0;
	/**
	 * The ten scan-screen icon slots, in the same order as appIconDrawables, so slot i shows
	 * drawable i.
	 */
	List<ImageView> appIcons = new ArrayList<ImageView>();
	int iconIndex = 0;
	/**
	 * Set once the permission screen has been opened; from then on every onResume marks the boost
	 * permission as handled.
	 */
	private boolean awaitingSettingsReturn = false;
	/**
	 * Every holder passed to a save is appended here, and openSaveResult sends the whole list to
	 * the result screen.
	 */
	private List<ContentHolder<AppPowerGroup>> savedData = new ArrayList<>();
	private boolean boostPermissionGranted = false;
	/**
	 * Counter from 0 to 100 advanced by the progress thread in startCleanAnimation; the loop stops
	 * once it reaches 100.
	 */
	private int cleanProgressValue = 0;
	/**
	 * Null until onServiceConnected runs. The collection thread in onCreate and
	 * loadWhiteListRunningApps poll it, and findProcessInfo and updateSaveTimeForPackage need it
	 * to be non-null.
	 */
	private IBatteryService remoteService = null;
	List<String> scannedPackages = new ArrayList<>();

	/**
	 * Keeps the bound service interface. onServiceDisconnected leaves the old reference in place.
	 */
	public ServiceConnection remoteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Builds the result lists in two steps: message 2 completes scanResults with setting groups
	 * and then sends message 1, which builds the views.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			// Message 1 builds both lists. With no wrapper at all, or on any exception while
			// building, it goes straight to the result screen and this activity finishes.
			case 1: //初始化界面
				try{
					initAppGrid();
					initOptimizeItems();
					// A size of 0 means that neither running apps nor setting groups were found,
					// so there is nothing to offer.
					if(scanResults.size() == 0){
						saveButton.setVisibility(View.GONE);
						openSaveResult();
						return;
					}
					saveButton.setText(R.string.save_battery);
					try {
						showScanResultUi();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}catch (Exception e){
					e.printStackTrace();
					openSaveResult();
				}
				break;
			// Message 2 runs after startScan has added the app wrapper, if there was one. The
			// setting groups go into a count-1 wrapper appended at the end, which is where
			// initOptimizeItems looks for them.
			case 2:
				List<AppPowerGroup> resultData;
				// Groups prepared by the application object take priority, copied into a fresh
				// list. Otherwise the current phone state is read.
				if (((PBApplication) getApplicationContext()).getBatterySaverItemBeans() != null) {
					resultData = new ArrayList<>();
					resultData.addAll(((PBApplication) getApplicationContext()).getBatterySaverItemBeans());
				} else {
					//读取手机级别优化结果
					resultData = initPhoneState();
				}

				if(resultData != null && resultData.size() > 0){
					TaskResultWrapper wrapper1 = new TaskResultWrapper();
					SimpleRecord record1 = new SimpleRecord();
					wrapper1.setContent(record1);
					// Record count 1 marks this wrapper as the settings wrapper; getSaveData and
					// initOptimizeItems branch on that value.
					record1.count = 1;
					for(AppPowerGroup temp : resultData){
						ContentHolder<AppPowerGroup> powerGroup = new ContentHolder<>();
						powerGroup.setContent(temp);
						wrapper1.add(powerGroup);
					}
					scanResults.add(wrapper1);
				}
				mainHandler.sendEmptyMessage(1);
				break;
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause. It keeps the level, voltage, capacity
	 * and remaining-time display current.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int vol = intent.getIntExtra("voltage", 0);
				// Scales the reported voltage to volts by its size: 4123 is at least 1000, so it
				// becomes 4.123; 412 becomes 4.12; a value under 10 such as 4 is kept as 4.0.
				batteryVoltage = vol < 1000 ? (vol < 10 ? vol / 1.0 : vol / 100.0) : vol / 1000.0;
				int maxLevel = intent.getIntExtra("scale", 0);
				int currentLevel = intent.getIntExtra("level", 100);
				// Integer percent of the scale: level 45 on scale 50 gives 4500 / 50 = 90.
				batteryLevel = (currentLevel * 100) / maxLevel;

				// 电池电量和容量计算, from batteryLevel of this broadcast
				remainingCapacity = (int) (batteryCapacity * batteryLevel / 100);
				// Drops the last digit: capacity 3000 at 47 % gives 1410, and 1415 would also
				// become 1410.
				remainingCapacity = (remainingCapacity / 10) * 10;

				if (!batteryReceived)
					batteryReceived = true;
				fullChargedHour.setVisibility(View.VISIBLE);
				hourUnitText.setVisibility(View.VISIBLE);

				// remaining time from the discharge time of one percent
				long discharingTime = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getApplication());
				// Remaining time is the time one percent lasts multiplied by the current level.
				// The hour part is shown only when non-zero, and both parts are padded to two
				// digits.
				long remainingTime = discharingTime * batteryLevel;

				long[] hmList = BatteryUtils.getHMStringByTime(remainingTime);
				// Index 0 of the result feeds the hour views and index 1 the minute view.
				if (hmList[0] == 0) {
					fullChargedHour.setVisibility(View.GONE);
					hourUnitText.setVisibility(View.GONE);
				} else {
					if (hmList[0] < 10)
						fullChargedHour.setVisibility(View.VISIBLE);
					hourUnitText.setVisibility(View.VISIBLE);
					fullChargedHour.setVisibility(View.VISIBLE);
					if (hmList[0] < 10) {
						fullChargedHour.setText("0" + hmList[0]);
					} else {
						fullChargedHour.setText("" + hmList[0]);
					}
				}
				if (hmList[1] < 10) {
					fullChargedMinute.setText("0" + hmList[1]);
				} else {
					fullChargedMinute.setText("" + hmList[1]);
				}
			}
		}
	};
	/**
	 * Checked first by back, title, list-header, option-row and ignore-list clicks; while true
	 * those clicks do nothing.
	 */
	boolean navigationLocked = false;
	View selectedView = null;

	/**
	 * Passed to PowerBoostWindow in performSave; its finish callback does nothing here.
	 */
	private PowerBoostWindow.FinishListener finishListener = new PowerBoostWindow.FinishListener() {

		@Override
		public void finish() {
		}
	};

	/**
	 * Keeps the running-app group at scanResults index 0 in step with white-list changes made
	 * elsewhere, then refreshes the grid adapter that shares the same item list.
	 */
	private BatterySaverActivity.WhiteListListener whiteListCallback = new BatterySaverActivity.WhiteListListener() {
		@Override public void onWhiteListAdd(String pkgName) {
			//白名单添加
			if (scanResults == null || scanResults.size()<= 0) {
				return;
			}
			// Acts only when index 0 is the app wrapper (count 0). When only the settings wrapper
			// exists there is no app to remove.
			if(((SimpleRecord)scanResults.get(0).getContent()).count==0){
				TaskResultWrapper taskResultWrapper = scanResults.get(0);
				Iterator<AppPowerItem> infoIterator = ((AppPowerGroup) taskResultWrapper.getItems().get(0).getContent()).items.iterator();
				while (infoIterator.hasNext()){
					AppPowerItem info = infoIterator.next();
					// Removes only the first entry with this package name; a null name matches
					// nothing.
					if(pkgName != null && pkgName.equals(info.packageName)){
						infoIterator.remove();
						break;
					}
				}
				// Once the last app is gone the whole app wrapper is dropped, so index 0 then
				// holds the settings wrapper, if there is one.
				if(((AppPowerGroup) taskResultWrapper.getItems().get(0).getContent()).items.size()<=0){
					//如果已经移除光了
					scanResults.remove(taskResultWrapper);
				}
				if(whiteListAdapter!=null){
					whiteListAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override public void onWhiteListDelete(String pkgName) {
			// A package taken off the white list is added back only while it is still running.
			if(!BatteryUtils.isAppRunning(PowerSavingActivity.this, pkgName))return;
			//白名单移除
			if (scanResults == null || scanResults.size()<= 0) {
				TaskResultWrapper taskResultWrapper = new TaskResultWrapper();
				SimpleRecord simpleRecord = new SimpleRecord();
				simpleRecord.count=0;
				taskResultWrapper.setContent(simpleRecord);
				AppPowerGroup group = new AppPowerGroup();
				group.type = 0;
				AppPowerItem info = findProcessInfo(pkgName);
				// findProcessInfo returns null when the package is not running or is filtered out,
				// and then the lists are left unchanged.
				if(info == null)return;
				group.items = new ArrayList<>();
				group.items.add(info);
				ContentHolder<AppPowerGroup> holder = new ContentHolder<>();
				holder.setContent(group);
				taskResultWrapper.add(holder);
				scanResults.add(0,taskResultWrapper);
				if(whiteListAdapter!=null){
					whiteListAdapter.notifyDataSetChanged();
				}
				return;
			}
			// An existing app wrapper just gets the package appended to its group.
			if(((SimpleRecord)scanResults.get(0).getContent()).count==0){
				TaskResultWrapper taskResultWrapper = scanResults.get(0);
				AppPowerItem info = findProcessInfo(pkgName);
				if(info == null)return;
				((AppPowerGroup) taskResultWrapper.getItems().get(0).getContent()).items.add(info);
			}else{
				TaskResultWrapper taskResultWrapper = new TaskResultWrapper();
				SimpleRecord simpleRecord = new SimpleRecord();
				simpleRecord.count=0;
				taskResultWrapper.setContent(simpleRecord);
				AppPowerGroup group = new AppPowerGroup();
				group.type = 0;
				AppPowerItem info = findProcessInfo(pkgName);
				if(info == null)return;
				group.items = new ArrayList<>();
				group.items.add(info);
				ContentHolder<AppPowerGroup> holder = new ContentHolder<>();
				holder.setContent(group);
				taskResultWrapper.add(holder);
				scanResults.add(0,taskResultWrapper);
			}
			//处理完成后
			if(whiteListAdapter!=null){
				whiteListAdapter.notifyDataSetChanged();
			}
		}

		// A one-time ignore removes the package from this scan's app group in the same way as a
		// white-list add.
		@Override public void ignoreOnce(String pkgName) {
			//本次忽略
			if (scanResults == null || scanResults.size()<= 0) {
				return;
			}
			if(((SimpleRecord) scanResults.get(0).getContent()).count==0){
				TaskResultWrapper taskResultWrapper = scanResults.get(0);
				Iterator<AppPowerItem> infoIterator = ((AppPowerGroup) taskResultWrapper.getItems().get(0).getContent()).items.iterator();
				while (infoIterator.hasNext()){
					AppPowerItem info = infoIterator.next();
					if(pkgName != null && pkgName.equals(info.packageName)){
						infoIterator.remove();
						break;
					}
				}
				if(((AppPowerGroup) taskResultWrapper.getItems().get(0).getContent()).items.size()<=0){
					//如果已经移除光了
					scanResults.remove(taskResultWrapper);
				}
				if(whiteListAdapter!=null){
					whiteListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	boolean autoScanEnabled = true;
	boolean pendingResult = false;
	private List<String> ignoredPackages = new ArrayList<>();
	/**
	 * Position in scannedPackages reached by loadAppIcons. It is not reset, so a later batch
	 * continues where the previous one stopped.
	 */
	private int iconLoadIndex = 0;
	private int cleanAttempts = 0;
	/**
	 * Step count for SCAN_APP_FINISH, from 0 to 5, giving shown values of 70 to 95 in steps of 5.
	 */
	private int percentStep = 0;

	/**
	 * Drives the scan screen: phase labels, oval backgrounds, the counting number and the icon
	 * batches.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			switch (msg.what) {
			// Message -1 shows the icon area and then falls through to message 0, the app-scan
			// phase.
			case -1:
				scanIconLayout.setVisibility(View.VISIBLE);
				// 继续进入应用扫描阶段
			case 0:
				appOval.setBackground(getResources().getDrawable(R.drawable.ring_green));
				detectionText.setText(getString(R.string.scanning_app));
				appOval.setBackground(getResources().getDrawable(R.drawable.chengshi1));

				startScanCount();
				break;
			// Message 2 starts the phone-state phase. The number jumps to 70, the app icons give
			// way to the option rows, and the slide and final count are scheduled.
			case 2:
				detectionText.setText(R.string.scanning_phone_state);
				appOval.setBackground(getResources().getDrawable(R.drawable.chengshi2));
				switchOval.setBackground(getResources().getDrawable(R.drawable.shezhi1));
				scanPercent = 70;
				scanProgressText.setText("70");
				//检测阶段,显示优化项目栏
				findViewById(R.id.ll_app_items).setVisibility(View.GONE);
				findViewById(R.id.ll_optimize_items).setVisibility(View.VISIBLE);
				startScanFinish();
				break;
			// Starts sliding the current option row; the listener set in startScanFinish chains
			// the rest.
			case 3:
				optionViews.get(optionIndex).startAnimation(slideInAnimation);
				break;
			case 4:
				break;
			// SCAN_APP_ICON shows the icon area and falls through into the 0-to-10 count.
			case SCAN_APP_ICON:
				findViewById(R.id.ll_scan_icon).setVisibility(View.VISIBLE);
				detectionText.setText(getString(R.string.scanning_charge));
				// 继续计数到10
			case SCAN_APP_COUNT:
				// Counts from the current value up to 9, one step every 120 ms. When scanPercent
				// reaches 10 the message stops rescheduling itself.
				if (scanPercent < 10) {
					scanProgressText.setText("" + (scanPercent));
					scanPercent++;
					uiHandler.sendEmptyMessageDelayed(SCAN_APP_COUNT, 120);
				}
				break;
			// Shows the value and then increments it, rescheduling every scanDelay ms while it is
			// below 70, so 69 is the last value shown.
			case SCAN_APP:
				scanProgressText.setText("" + (scanPercent));
				scanPercent++;
				if (scanPercent < 70) {
					uiHandler.sendEmptyMessageDelayed(SCAN_APP, scanDelay);
				}
				break;
			case SCAN_APP_FINISH:
				// The step is turned into a percentage: step 0 shows 70 and step 5 shows 95, the
				// last step shown.
				scanProgressText.setText("" + (percentStep * 5 + 70));
				if (percentStep < 5) {
					percentStep++;
					uiHandler.sendEmptyMessageDelayed(SCAN_APP_FINISH, 600);
				}
				break;
			// Counts on to 100. From 70 at the 100 ms progressDelay this is 31 values, about 3.1
			// s; after showing 100 the value is 101 and the loop stops.
			case 13:
				scanProgressText.setText("" + (scanPercent));
				scanPercent++;
				if (scanPercent <= 100)
					uiHandler.sendEmptyMessageDelayed(13, progressDelay);
				break;
			// Puts the ten drawables loaded by loadAppIcons into the slots (a null entry leaves
			// that slot empty), then starts the grow chain at slot 0.
			case LOAD_ICON:
				for (int i = 0; i < 10; i++) {
					appIcons.get(i).setImageDrawable(appIconDrawables[i]);
				}
				iconIndex = 0;
				appIcons.get(9).clearAnimation();
				appIcons.get(0).startAnimation(iconScaleAnimation);
				break;
			}
		}
	};
	int optionIndex = 0;
	/**
	 * Set by loadAppIcons once every scanned package has had its icon loaded; the ignore-list
	 * button in the title does nothing until then.
	 */
	boolean ignoreListEnabled = false;
	/**
	 * Ends the scan screen. Every message first shows the ignore-list button. Message 1 removes
	 * the circle and the percentage, and message 2 reveals the save panel and reports the scan.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			findViewById(R.id.battery_saver_titleimg_add).setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 1:
				ScanCircleView circleView = (ScanCircleView) findViewById(R.id.scv_scan);
				circleView.stopAnima();
				circleView.setVisibility(View.GONE);
				scanProgressText.setVisibility(View.GONE);
				findViewById(R.id.tv_percent_symbol).setVisibility(View.GONE);

				break;
			case 2:

				findViewById(R.id.sccv_center).setVisibility(View.GONE);
				findViewById(R.id.rl_loading).setVisibility(View.GONE);
				findViewById(R.id.rl_save).setVisibility(View.VISIBLE);
				batteryLayout.setVisibility(View.VISIBLE);
				View headerLayout = findViewById(R.id.v_header);
				headerLayout.setFocusable(true);
				headerLayout.setFocusableInTouchMode(true);
				// Focus moves to the header so the newly shown panel opens at the top.
				headerLayout.requestFocus();
				uploadScanStatus();
				break;
			}
		}
	};
	/**
	 * Written by the loadAppIcons thread and read on the main thread by LOAD_ICON.
	 */
	private Drawable appIconDrawables[] = new Drawable[10];
	/**
	 * Reset to 0 in performSave, and only the entry at that index is consulted.
	 */
	private int priorityIndex = 0;
	private long scanTimes = 0;
	/**
	 * Runs the clean screen. -2 goes straight to the option rows and -1 loads an icon batch. 0 to
	 * 100 is a progress value, 111 shows a batch, 666 ends the icon stage and 999 opens the result
	 * screen.
	 */
	Handler cleanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			if (msg.what == -2) {
				initOptionViews();
				return;
			}

			if (msg.what == -1) {
				startCleanThread();
				return;
			}

			if (msg.what >= 0 && msg.what <= 100) {
				cleanProgressText.setText(String.valueOf(msg.what));

				// The final value 100 is drawn at a fixed size of 66.
				if (msg.what == 100) {
					cleanProgressText.setTextSize(66);
				}

				return;
			}

			// Message 111 shows the five icons loaded by startCleanThread (empty slots stay blank)
			// and starts the shrink chain at icon 0.
			if (msg.what == 111) {
				for (int i = 0; i < 5; i++) {
					cleanIcons.get(i).setImageDrawable(cleanIconDrawables[i]);
				}

				for (int i = 0; i < cleanIcons.size(); i++) {
					cleanIcons.get(i).setVisibility(View.VISIBLE);
				}

				cleanIconIndex = 0;
				cleanIcons.get(4).clearAnimation();
				cleanIcons.get(0).startAnimation(cleanIconAnimation);
				return;
			}

			// Message 666 ends the icon stage. With no setting rows left to animate, the animation
			// side counts as done here, because animateOptionRemoval will not run to set the flag.
			if (msg.what == 666) {
				findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);
				if(pendingGroups == null || pendingGroups.size()==0){
					animationDone = true;
					// Whichever side finishes second, this path or the progress thread, sends 999
					// after 400 ms.
					if (threadDone && animationDone) {
						cleanHandler.sendEmptyMessageDelayed(999, 400);
					}
				}
				initOptionViews();
				return;
			}


			// Message 999 passes the saved time accumulated during the clean and opens the result
			// screen with no transition.
			if (msg.what == 999) {
				Intent intent = new Intent();
				intent.setClass(PowerSavingActivity.this, SaveResultActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("save_time", savedTimeMillis);
				intent.putExtra("isAutostart", true);
				startActivity(intent);
				PowerSavingActivity.this.overridePendingTransition(0, 0);
				finish();
			}
		}
	};
	/**
	 * Items of the app group when the first saved holder has type 0; otherwise null.
	 */
	List<AppPowerItem> cleanItems = null;
	int cleanStep = 0;
	private int cleanIconIndex = 0;
	/**
	 * Index in cleanItems of the app currently being stopped; it advances once per finished icon
	 * animation.
	 */
	private int cleanPackageIndex = 0;
	Drawable[] cleanIconDrawables = new Drawable[5];
	/**
	 * Set by startCleanThread when its batch reaches the end of cleanItems, so no further batch
	 * follows the current one.
	 */
	boolean cleanFinished = false;
	/**
	 * Milliseconds of extra battery time shown during the clean; it grows per stopped app and per
	 * switched setting.
	 */
	private long savedTimeMillis = 0;
	/**
	 * Milliseconds between progress steps. The progress thread reads it on each step, so the value
	 * chosen in startCleanAnimation applies from the step after it is set.
	 */
	private int progressInterval = 120;
	private int sleepTime = 0;
	/**
	 * Setting groups still to apply. animateOptionRemoval takes them from the front, one per row
	 * slid away.
	 */
	private List<AppPowerGroup> pendingGroups = null;
	/**
	 * threadDone is set by the progress thread and animationDone by the option or icon path; both
	 * must be true before message 999 is sent.
	 */
	private boolean threadDone = false;
	private boolean animationDone = false;

	/**
	 * Collapses the app list, as the options list collapses: the list container's height
	 * (56 dp plus the animated value) shrinks by the grid height.
	 */
	private void animateAppGridHeight() {
		// Cancelling a running animator fires its cancel listener, which drops its listeners and
		// clears the flag, so two animators never write the layout params at once.
		if (topAnimator != null && topAnimating) {
			topAnimator.cancel();
		}

		int height = BatteryUtils.dpToPx(this, 56);
		topAnimator = ValueAnimator.ofInt(height, height - appGrid.getHeight());
		topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				int height = BatteryUtils.dpToPx(PowerSavingActivity.this, 56);
				findViewById(R.id.ll_saver_apps).getLayoutParams().height = height + value;
				findViewById(R.id.ll_saver_apps).requestLayout();
			}
		});
		topAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				animation.removeAllListeners();
				topAnimating = false;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				topAnimating = true;
				findViewById(R.id.ll_apps).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				topAnimating = false;
				// When collapsed, the grid is hidden and the header icon switches back to the
				// closed-list drawable.
				appGrid.setVisibility(View.GONE);
				appTitleIcon = (ImageView) findViewById(R.id.img_app_title_state);
				appTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_open_icon));
			}
		});
		topAnimator.start();
	}

	/**
	 * Collapses the settings list the same way animateAppGridHeight collapses the app list. At the
	 * end it hides the container and sets isShowOptimize to false, so the next header click
	 * expands it.
	 */
	private void animateOptimizeHeight() {
		if (bottomAnimator != null && bottomAnimating) {
			bottomAnimator.cancel();
		}
		int height = BatteryUtils.dpToPx(this, 56);
		bottomAnimator = ValueAnimator.ofInt(height, height - optimizeContainer.getHeight());
		bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				int height = BatteryUtils.dpToPx(PowerSavingActivity.this, 56);
				findViewById(R.id.ll_saver_optimize).getLayoutParams().height = height + value;
				findViewById(R.id.ll_saver_optimize).requestLayout();
			}
		});
		bottomAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationCancel(Animator animation) {
				animation.removeAllListeners();
				bottomAnimating = false;
			}

			@Override public void onAnimationStart(Animator animation) {
				bottomAnimating = true;
				optimizeContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				bottomAnimating = false;
				optimizeContainer.setVisibility(View.GONE);
				optimizeStateIcon.setImageResource(R.drawable.item_close_icon);
				isShowOptimize = false;
			}
		});
		bottomAnimator.start();
	}

	/**
	 * Reverses animateOptimizeHeight, animating from 56 dp minus the container height back to 56
	 * dp, and sets isShowOptimize to true at the end.
	 */
	private void animateOptimizeExpand() {
		if (bottomAnimator != null && bottomAnimating) {
			bottomAnimator.cancel();
		}
		int height = BatteryUtils.dpToPx(this, 56);
		bottomAnimator = ValueAnimator.ofInt(height - optimizeContainer.getHeight(), height);
		bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				int height = BatteryUtils.dpToPx(PowerSavingActivity.this, 56);
				findViewById(R.id.ll_saver_optimize).getLayoutParams().height = height + value;
				findViewById(R.id.ll_saver_optimize).requestLayout();
			}
		});
		bottomAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationCancel(Animator animation) {
				animation.removeAllListeners();
				bottomAnimating = false;
			}

			@Override public void onAnimationStart(Animator animation) {
				bottomAnimating = true;
				optimizeContainer.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				isShowOptimize = true;
				bottomAnimating = false;
			}
		});
		bottomAnimator.start();
	}

	/**
	 * Loads the first icon batch and animates the number from its current value to 70. Duration is
	 * 110 ms per package times 3/2 in integer steps: 20 packages give 30 × 110 = 3300 ms, 3
	 * packages give 4 × 110 = 440 ms, and none gives 0.
	 */
	private void startScanCount() {
		loadAppIcons();
		scanAnimator = ValueAnimator.ofInt(scanPercent, 70);
		scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scanProgressText.setText("" + (Integer) animation.getAnimatedValue());
			}
		});
		// This matches the sleep in the collection thread in onCreate, which waits this long plus
		// 1000 ms before sending message 2.
		scanAnimator.setDuration(scannedPackages.size() * 3 / 2 * 110);
		scanAnimator.start();
	}

	/**
	 * Prepares the phone-state phase. It wires the header and option-slide listeners, then after
	 * 1200 ms starts the first row slide and the 70-to-100 count at the same time.
	 */
	private void startScanFinish() {
		progressDelay = 100;
		//执行属性动画
		headerAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				headerAnimator.removeAllUpdateListeners();
				headerAnimator.removeAllListeners();
			}
		});
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				int height = BatteryUtils.dpToPx(PowerSavingActivity.this, 40);
				findViewById(R.id.ll_top).getLayoutParams().height = height - value;
				findViewById(R.id.ll_top).requestLayout();
			}
		});

		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each option slides in after the one before; after the last, resultHandler ends the
				// scan (as in BatterySaverActivity; message 9 here restarted the first scan count).
				if (++optionIndex < optionViews.size()) {
					// Each slide end starts the next row. After the fifth row the index goes back
					// to 0 and the scan display is closed.
					optionViews.get(optionIndex).startAnimation(slideInAnimation);
				} else {
					optionIndex = 0;
					resultHandler.sendEmptyMessage(1);
					resultHandler.sendEmptyMessage(2);
				}
				detectionText.setText(getString(R.string.scanning_charge));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		uiHandler.sendEmptyMessageDelayed(3, 1200);

		uiHandler.sendEmptyMessageDelayed(13, 1200);
	}

	/**
	 * Returns 2 for a user app and 1 for a system or updated system app. It returns -1 when the
	 * lookup throws, for example for a package that is not installed.
	 */
	private int classifyPackage(String packageName) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			// 系统应用或系统更新包返回1，用户应用返回2
			if (!isSystemApp(info) && !isSystemUpdateApp(info)) return 2;
			else return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private static void prepareStrongMode() {
	}

	/**
	 * Switches off one setting and adds to savedTimeMillis. The first credit is a share of the
	 * usable time; later credits multiply the total. With 36,000,000 ms usable, a first Wi-Fi
	 * switch adds 2 % = 720,000 ms, and if it comes later instead it turns 720,000 into 806,400.
	 */
	private void applyOptionSwitch(AppPowerGroup group) {
		// Uses the latest receiver values; before the first broadcast these are all 0.
		long savingTime = DeviceUtils.getUsableTime(this, batteryLevel, remainingCapacity, batteryVoltage);

		switch (group.type) {
		case 1:
			DeviceUtils.setWifiData(this, false);
			if (savedTimeMillis != 0) {
				// The compound assignment multiplies as a double and then truncates back to a
				// long.
				savedTimeMillis *= 1.12;
			} else {
				savedTimeMillis += savingTime * 0.02;
			}
			updateSaveTimeText();
			break;
		case 2:
			DeviceUtils.setBluetooth(false);
			if (savedTimeMillis != 0) {
				savedTimeMillis *= 1.10;
			} else {
				savedTimeMillis += savingTime * 0.01;
			}
			updateSaveTimeText();
			break;
		case 3:
			DeviceUtils.setScreenOffTimeout(this, 30 * 1000);
			if (savedTimeMillis != 0) {
				savedTimeMillis *= 1.05;
			} else {
				savedTimeMillis += savingTime * 0.005;
			}
			updateSaveTimeText();
			break;
		case 4:
			DeviceUtils.startAutoBrightness(this);
			if (savedTimeMillis != 0) {
				savedTimeMillis *= 1.15;
			} else {
				savedTimeMillis += savingTime * 0.03;
			}
			updateSaveTimeText();
			break;
		case 5:
			DeviceUtils.setAutoSync(false);
			if (savedTimeMillis != 0) {
				savedTimeMillis *= 1.05;
			} else {
				savedTimeMillis += savingTime * 0.005;
			}
			updateSaveTimeText();
			break;
		case 6:
			DeviceUtils.setMobileData(this, false);
			if (savedTimeMillis != 0) {
				savedTimeMillis *= 1.10;
			} else {
				savedTimeMillis += savingTime * 0.01;
			}
			updateSaveTimeText();
			break;
		// Type 7 only turns on boost charging and leaves the saved time unchanged.
		case 7:
			BatteryUtils.openBoostCharging(this);
			updateSaveTimeText();
			break;
		default:
			updateSaveTimeText();
			break;
		}
	}

	/**
	 * Adds the given packages to the save cache with the current time as one entry.
	 */
	private void cacheSavedApps(List<String> array) {
		saveAppCacheToSharePre(this, System.currentTimeMillis(), array);
	}

	/**
	 * Copies the pending setting groups onto the five option rows in order, then starts sliding
	 * them away. pendingGroups may hold at most five entries, because there are only five rows.
	 */
	private void initOptionViews() {
		final View option1View = this.findViewById(R.id.option1);
		final View option2View = this.findViewById(R.id.option2);
		final View option3View = this.findViewById(R.id.option3);
		final View option4View = this.findViewById(R.id.option4);
		final View option5View = this.findViewById(R.id.option5);

		optionItems = new ArrayList<>();
		optionItems.add(option1View);
		optionItems.add(option2View);
		optionItems.add(option3View);
		optionItems.add(option4View);
		optionItems.add(option5View);

		if(pendingGroups!=null && pendingGroups.size()>0){
			for(int i=0;i<pendingGroups.size();i++){
				AppPowerGroup item = pendingGroups.get(i);
				View view = optionItems.get(i);
				view.setVisibility(View.VISIBLE);
				TextView name = (TextView) view.findViewById(R.id.item_name);
				TextView desc = (TextView) view.findViewById(R.id.item_desc);
				switch (item.type) {
				case 1:
					name.setText(R.string.activity_battery_saver_switch_wifi);
					desc.setText(R.string.activity_battery_saver_switch_wifi_info);
					break;
				case 2:
					name.setText(R.string.activity_battery_saver_switch_bluetooth);
					desc.setText(R.string.activity_battery_saver_switch_bluetooth_info);
					break;
				case 3:
					name.setText(R.string.activity_battery_saver_switch_timeout);
					desc.setText(R.string.activity_battery_saver_switch_timeout_info);
					break;
				case 4:
					name.setText(R.string.activity_battery_saver_switch_brightness);
					desc.setText(R.string.activity_battery_saver_switch_brightness_info);
					break;
				case 5:
					name.setText(R.string.activity_battery_saver_switch_autosync);
					desc.setText(R.string.activity_battery_saver_switch_autosync_info);
					break;
				case 6:
					name.setText(R.string.activity_battery_saver_switch_mobiledata);
					desc.setText(R.string.activity_battery_saver_switch_mobiledata_info);
					break;
				case 7:
					name.setText(R.string.setting_boostcharge_title);
					desc.setText(R.string.setting_enable_boostcharge_desc);
					break;
				}
			}

			// Runs only when at least one group is pending. Otherwise the 666 path has already
			// marked the animation side as done.
			animateOptionRemoval();
		}
	}

	/**
	 * Loads up to five icons off the main thread, starting at cleanPackageIndex. With 12 items and
	 * index 10, slots 0 and 1 get items 10 and 11, slots 2 to 4 are null, and since 10 + 5 ≥ 12
	 * cleanFinished is set.
	 */
	private void startCleanThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 预加载下一批待清理应用的图标
				boolean hasMore = false;
				for (int i = 0; i < 5; i++) {
					int index = cleanPackageIndex + i;
					if (cleanItems != null && index < cleanItems.size()) {
						cleanIconDrawables[i] = BatteryUtils.getPackageIcon(PowerSavingActivity.this, cleanItems.get(index).packageName);
						hasMore = true;
					} else {
						cleanIconDrawables[i] = null;
					}
				}
				if (cleanItems == null || cleanPackageIndex + 5 >= cleanItems.size()) {
					cleanFinished = true;
				}
				// An empty batch skips straight to message 666, which ends the icon stage.
				if (hasMore) {
					cleanHandler.sendEmptyMessage(111);
				} else {
					cleanHandler.sendEmptyMessageDelayed(666, 0);
				}
			}
		}).start();
	}

	/**
	 * Returns the installed packages that classifyPackage reports as user apps. If the query fails
	 * and nothing was stored before, the result is an empty list.
	 */
	final List<PackageInfo> getInstalledUserApps() {
		PackageManager pm = getApplicationContext().getPackageManager();
		try {
			installedPackages = pm.getInstalledPackages(0);
		} catch (Exception e) {
		}
		List<PackageInfo> userApps = new ArrayList<PackageInfo>();
		if (installedPackages != null) {
			for (PackageInfo pi : installedPackages) {
				// 判定为用户自己安装的应用程序
				if (classifyPackage(pi.packageName) == 2) userApps.add(pi);
			}
		}
		return userApps;
	}

	/**
	 * Looks up a single running package as a stop candidate. It skips white-listed packages,
	 * packages stopped by earlier saves, system packages, this app, input methods, must-ignore
	 * packages and Google packages. Running processes are checked first and running services
	 * second. The service's white list is read only once the remote service is bound.
	 */
	private AppPowerItem findProcessInfo(String pkgName) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm2 = getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// Packages from every earlier save are excluded as well as white-listed ones.
		List<String> evadeData = resolveData(getSaveAppCache(this));
		List<String> evade = null;

		try {
			if (remoteService != null) {
				evade = remoteService.findAllWhiteListPkgName();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		AppPowerItem processInfo = null;
		// Every match overwrites processInfo, so the last matching process wins.
		for (int i = 0; i < list.size(); i++) {
			// The process id is what gets stored in the item's uid field.
			int uid = list.get(i).pid;
			String name = list.get(i).processName;
			// Only a process whose name equals the package name matches; a secondary process named
			// with a suffix after the package is not considered.
			if(!pkgName.equals(name))continue;
			if (evade != null && evade.size() > 0) {
				if (evade.contains(name)) continue;
			}

			if (evadeData != null) {
				if (evadeData.contains(name)) {
					continue;
				}
			}
			try {
				PackageInfo packageInfo = pm2.getPackageInfo(name, PackageManager.GET_SIGNATURES);
				boolean isSystemApp = AppUtils2.isThisASystemPackage(pm2, packageInfo);
				if (isSystemApp) continue;
				ApplicationInfo appinfo = pm2.getApplicationInfo(name, 0);
				// 不干掉自身，通讯服务，输入法
				if (name.toLowerCase().contains("fentedex") || AppUtils2.isInputMethodApp(this, list.get(i).processName)
						|| IgnoreListConfig.getMustIgnoreSysPkg().contains(list.get(i).processName) || name.toLowerCase().contains(
								"com.google.android"))
					continue;
				processInfo = new AppPowerItem();
				try {
					processInfo.packageName = name;
					processInfo.appName = appinfo.loadLabel(pm2).toString();
					processInfo.uid = uid;
				} catch (Exception e) {
				}
			} catch (Exception e) {
				continue;
			}
		}
		if (processInfo == null) {
			// Integer.MAX_VALUE asks for every running service, since the process pass found no
			// match.
			List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);

			for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
				int uid = runningServiceInfo.pid;
				String name = runningServiceInfo.service.getPackageName();
				if(!pkgName.equals(name))continue;
				try {
					PackageInfo packageInfo = pm2.getPackageInfo(name, PackageManager.GET_SIGNATURES);
					boolean isSystemApp = AppUtils2.isThisASystemPackage(pm2, packageInfo);
					if (isSystemApp) continue;
					// 不干掉自身，通讯服务，输入法
					if (name.toLowerCase().contains("fentedex") || AppUtils2.isInputMethodApp(this, name)
							|| IgnoreListConfig.getMustIgnoreSysPkg().contains(name) || name.toLowerCase().contains(
									"com.google.android"))
						continue;
					ApplicationInfo appinfo = pm2.getApplicationInfo(name, 0);
					processInfo = new AppPowerItem();
					try {
						processInfo.appName = appinfo.loadLabel(pm2).toString();
						processInfo.packageName = name;
						processInfo.uid = uid;
					} catch (Exception e) {
					}
				} catch (Exception e) {
					continue;
				}
			}
		}

		return processInfo;
	}

	/**
	 * Collects the selected groups and shows an ad. It then either asks for the accessibility
	 * permission, runs the clean animation, or hands the data to PowerBoostWindow, and records the
	 * save.
	 */
	private void performSave() {
		List<ContentHolder<AppPowerGroup>> saveData;
		if (scanResults != null && scanResults.size() > 0) {
			saveData = getSaveData();
			// The holders are appended before the empty check, so savedData keeps growing across
			// repeated saves.
			savedData.addAll(saveData);
		} else {
			saveData = null;
		}
		if (saveData == null || saveData.size() == 0) {
			Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
			return;
		}

		try {
			for (ContentHolder<AppPowerGroup> holder : saveData) {
				// The boost-charging analytics event is logged once, however many type-7 holders
				// there are.
				if (holder.getContent().type == 7) {
					FlurryAgent.logEvent("open_charging_battery_saver");
					break;
				}
			}
		} catch (Exception e) {
		}

		priorityIndex = 0;
		try {
			if (priorityIndex < priorityList.size()) {
				String adSource;
				try {
					adSource = priorityList.get(priorityIndex);
				} catch (Exception e) {
					adSource = "huawei";
				}
				// An ad is requested for any source except "none": "huawei" matches the first
				// test, and any other name also passes the second.
				if ("huawei".equalsIgnoreCase(adSource) || !"none".equalsIgnoreCase(adSource)) {
					showHuaweiAd();
				}
			}
		} catch (Exception e) {
		}

		// In strong mode without the accessibility service, the permission screen opens;
		// checkBoostPermission calls performSave again once the service is enabled.
		if (strongMode && !strongPrompted && !PowerBatteryAccessibilityService.isEnabled(getApplicationContext())) {
			opensystemsting();
		} else {
			if (strongMode && strongPrompted) {
				if (CleanStats.getShowTimesByVersion(this) < 3) {
					CleanStats.setCleanTimes(this, CleanStats.getCleanTimes(this) + 1);
				}
				startCleanAnimation(saveData);
			} else {
				PowerBoostWindow boostWindow = new PowerBoostWindow(this, saveData, batteryLevel, remainingCapacity,
						batteryVoltage, strongMode, remoteService);
				boostWindow.setFinishListener(finishListener);
				boostWindow.init();
				boostWindow.doBoost();
				if (CleanStats.getShowTimesByVersion(this) < 3) {
					CleanStats.setCleanTimes(this, CleanStats.getCleanTimes(this) + 1);
				}
			}
			try {
				List<String> packages = new ArrayList<>();
				// Package names are cached only when the first saved holder is the app group, so
				// findProcessInfo skips them in later white-list changes.
				if (saveData.get(0).getContent().type == 0) {
					AppPowerGroup group = saveData.get(0).getContent();
					for (int i = 0; i < group.items.size(); i++) {
						String packageName = group.items.get(i).packageName;
						if (!TextUtils.isEmpty(packageName)) {
							packages.add(packageName);
						}
					}
				}
				if (packages.size() > 0) {
					cacheSavedApps(packages);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			recordSaveTime();
		}
		// Written on every path past the empty check, including the one that only opens the
		// permission screen.
		SharedPrefsProvider.getLocalStatShared(this).edit()
				.putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis())
				.commit();
	}

	/**
	 * Tries several ways of stopping the package in turn. They share one try block, so an
	 * exception from any step skips the steps after it.
	 */
	private void forceStopApp(String pkg) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		try {
			am.restartPackage(pkg);
			Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(am, pkg);
			amKillProcess(pkg);
			am.killBackgroundProcesses(pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the clean screen. result must be non-empty, since index 0 is read; performSave has
	 * returned earlier if it was empty.
	 */
	private void startCleanAnimation(List<ContentHolder<AppPowerGroup>> result) {
		saveHourText = (TextView) findViewById(R.id.text_hour_activity_main);
		saveHourUnitText = (TextView) findViewById(R.id.text_hour_unit_activity_main2);
		saveMinuteText = (TextView) findViewById(R.id.text_minute_activity_main);
		findViewById(R.id.ll_normal_save_anime).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_save).setVisibility(View.GONE);
		if(result.get(0).getContent().type==0){
			cleanItems = result.get(0).getContent().items;
		}
		pendingGroups = new ArrayList<>();
		for(ContentHolder<AppPowerGroup> holder:result){
			// Every group with a type above 0 is a setting to apply through the option rows.
			if (holder.getContent().type>0){
				pendingGroups.add(holder.getContent());
			}
		}
		cleanIcons = new ArrayList<>();
		cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_1));
		cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_2));
		cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_3));
		cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_4));
		cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_5));

		cleanProgressText = (TextView) findViewById(R.id.clean_progress);
		final ArcRoundView arcView = (ArcRoundView) findViewById(R.id.arv_clean);
		arcView.setBgCircleColor(0x33FFFFFF);
		arcView.setProgressColor(getResources().getColor(R.color.progress_green));
		arcView.setProgress(0);

		// Spins the arc two full turns every 3 s. A repeat count of 40 means 41 runs, about 123 s.
		ObjectAnimator mAnimator = ObjectAnimator.ofFloat(arcView, "rotation", 0F, 720F);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setDuration(3000L);
		mAnimator.setRepeatCount(40);
		mAnimator.start();

		// Shrinks an icon to nothing around its centre in 350 ms; fillAfter keeps it at zero size
		// until clearAnimation.
		cleanIconAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		cleanIconAnimation.setDuration(350);
		cleanIconAnimation.setFillAfter(true);
		cleanIconAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				if (cleanIconIndex < appIcons.size()) {
					cleanIcons.get(cleanIconIndex).setVisibility(View.VISIBLE);
				}
				try{
					// The package is stopped as its icon starts shrinking. Failures, such as a
					// null list or an index past the end, are ignored.
					forceStopApp(cleanItems.get(cleanPackageIndex).packageName);
				}catch (Exception e){
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				cleanIcons.get(cleanIconIndex).setVisibility(View.INVISIBLE);
				cleanIconIndex++;
				// After the fifth icon, either the stage ends (message 666) or the next batch is
				// loaded; either way the package index still advances below.
				if (cleanIconIndex < 5) {
					cleanIcons.get(cleanIconIndex - 1).clearAnimation();
					cleanIcons.get(cleanIconIndex).startAnimation(cleanIconAnimation);
				} else {
					if (cleanFinished) {
						cleanHandler.sendEmptyMessageDelayed(666, 0);
						return;
					}

					cleanIconIndex = 0;
					startCleanThread();
				}
				if (cleanPackageIndex < cleanItems.size()) {
					// Each stopped app adds to the saved time before the index moves on.
					updateSaveTimeForPackage(cleanItems.get(cleanPackageIndex).packageName);
					cleanPackageIndex++;
				}
			}
		});

		// Advances progress from 0 to 100, one step per progressInterval, updating the arc and the
		// number. At 40 ms this takes about 4 s, and at 100 ms about 10 s.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (cleanProgressValue >= 100) {
						break;
					}
					try {
						Thread.sleep(progressInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cleanProgressValue++;
					arcView.setProgressByPost(cleanProgressValue);
					cleanHandler.sendEmptyMessage(cleanProgressValue);
				}

				threadDone = true;
				if (threadDone && animationDone) {
					cleanHandler.sendEmptyMessageDelayed(999, 400);
				}
			}
		}).start();

		cleanFinished = false;
		// Pacing with no apps to stop: 50 ms steps, and a delay of 3500 ms less 800 per setting,
		// never below 0. Three settings give 1100 ms and five give 0.
		if (cleanItems==null || cleanItems.size() <= 0) {
			findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);
			sleepTime = Math.max(3500 - pendingGroups.size() * 800, 0);
			progressInterval = 50;
		} else {
			// More than 20 apps gives 100 ms steps with no delay. 11 to 20 apps give 75 ms steps
			// and 1300 ms, or 800 ms when settings are pending.
			if (cleanItems.size() > 20) {
				progressInterval = 100;
				sleepTime = 0;
			} else if (cleanItems.size() > 10) {
				progressInterval = 75;
				sleepTime = 1300;
				if (pendingGroups.size() > 0) {
					sleepTime = 800;
				}
			} else if (pendingGroups.size()>0) {
				progressInterval = 50;
				sleepTime = 400;
				if (pendingGroups.size()>=3) {
					progressInterval = 60;
					sleepTime = 100;
				}
			} else {
				progressInterval = 40;
				sleepTime = 1700;
			}
		}

		// Without apps the screen goes straight to the option rows; otherwise the first icon batch
		// is loaded.
		if(cleanItems==null || cleanItems.size() ==0){
			cleanHandler.sendEmptyMessageDelayed(-2, sleepTime);
		}else {
			cleanHandler.sendEmptyMessageDelayed(-1, sleepTime);
		}
	}

	/**
	 * Runs on the startScan thread. It waits up to 20 × 100 ms = 2 s for the service to bind; if
	 * it is still unbound, an empty white list is passed on.
	 */
	private List<AppPowerItem> loadWhiteListRunningApps() {
		List<String> whiteList = new ArrayList<>();
		try {
			int count = 0;
			while (remoteService == null && count < 20) {
				SystemClock.sleep(100);
				count++;
			}
			if (remoteService != null) {
				List<WhiteListBean> whiteList2 = remoteService.findAllWhiteList();
				for (WhiteListBean whiteListBean : whiteList2) {
					whiteList.add(whiteListBean.getPackageinfo());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RunningAppUtil.getRunningAppData(this, whiteList);
	}

	/**
	 * Credits the saved time for one stopped app from its share of the recorded usage. With
	 * 36,000,000 ms usable and a share of 0.002, addTime is 72,000, which lies between the bounds,
	 * so 24,000 ms is added.
	 */
	private void updateSaveTimeForPackage(String pkgName) {
		float percent = 0;
		try {
			BatteryBean batteryBean = remoteService.findBatteryBeanByPkgName(pkgName);
			BatteryBean powerMonitorBean = remoteService.findBatteryBeanByPkgName("com.fentedex.battery");
			BatteryBean totalBatteryBeen = remoteService.findBatteryBeanByUid(-1);
			if (totalBatteryBeen != null && batteryBean != null) {
				if (powerMonitorBean == null) {
					// Without this app's own entry the share is taken of the full total. A total
					// of 0 gives NaN, reset to 0 below, or Infinity, which the upper bound turns
					// into +100,000 ms.
					percent = (float)batteryBean.startTime/totalBatteryBeen.startTime;
				} else {
					if (totalBatteryBeen.startTime > 0) {
						// When this app's own entry exists, its time is subtracted from the total
						// before dividing.
						percent = (float)batteryBean.startTime/(totalBatteryBeen.startTime - powerMonitorBean.startTime);
					}
				}
			}
		} catch (Exception ex) {
		}

		if (Float.isNaN(percent)) {
			percent = 0;
		}
		float addTime = DeviceUtils.getUsableTime(this, batteryLevel, remainingCapacity, batteryVoltage) * percent;

		// Values above 100,000 add exactly 100,000 ms and values below 20,000 add exactly 20,000
		// ms; only values between them add a third.
		if (addTime > 100000F) {
			savedTimeMillis += 100000;
		} else if (addTime < 20000F) {
			savedTimeMillis += 20000;
		} else {
			savedTimeMillis = (long) (savedTimeMillis + addTime / 3F);
		}

		updateSaveTimeText();
	}

	/**
	 * Stores the save day as yyyy-MM-dd and the exact time in milliseconds under two keys, each
	 * committed on its own.
	 */
	private void recordSaveTime() {
		String time = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
		// 存储本地上次保存电池时间
		SharedPrefsProvider.getLocalStatShared(PowerSavingActivity.this)
				.edit()
				.putString("is_daily_save_battery", time)
				.commit();
		SharedPrefsProvider.getLocalStatShared(PowerSavingActivity.this)
				.edit()
				.putLong("last_save_battery_time", System.currentTimeMillis())
				.commit();
	}

	/**
	 * Hides the ten slots and loads the next ten icons off the main thread, continuing from
	 * iconLoadIndex. With 7 packages, slots 0 to 6 get icons, 7 to 9 get null, and
	 * ignoreListEnabled is set.
	 */
	final void loadAppIcons() {
		for (int i = 0; i < 10; i++) {
			appIcons.get(i).setVisibility(View.INVISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 10; i++) {
					if (iconLoadIndex < scannedPackages.size()) {
						appIconDrawables[i] = BatteryUtils.getPackageIcon(PowerSavingActivity.this, scannedPackages.get(iconLoadIndex));
						iconLoadIndex++;
					} else {
						appIconDrawables[i] = null;
					}
					// The flag is set only once the index reaches the list size, so with more than
					// ten packages a single call does not set it.
					if (iconLoadIndex == scannedPackages.size()) {
						ignoreListEnabled = true;
					}
				}
				uiHandler.sendEmptyMessage(LOAD_ICON);
			}
		}).start();
	}

	/**
	 * Slides the first remaining row off to the left over 800 ms after a 400 ms delay. Its end
	 * listener calls this method again, so each row takes about 1.2 s.
	 */
	private void animateOptionRemoval() {
		ViewPropertyAnimator animator = optionItems.get(0).animate();
		animator.translationX(-screenWidth);
		animator.setDuration(800);
		animator.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				//相应优化项
				if(pendingGroups.size()>0){
					// A setting is applied at the moment its row leaves the screen, one group per
					// row.
					AppPowerGroup skipItem = pendingGroups.remove(0);
					applyOptionSwitch(skipItem);
				}

				//清除相应view
				if(optionItems.size()>0){
					View removeView = optionItems.remove(0);
					removeView.setVisibility(View.GONE);
				}

				if(pendingGroups!=null && pendingGroups.size()>0){
					PowerSavingActivity.this.animateOptionRemoval();
				}else{
					animationDone = true;
					if(threadDone && animationDone){

						cleanHandler.sendEmptyMessageDelayed(999, 400);
					}
				}

			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animator.setStartDelay(400);
		animator.start();
	}

	/**
	 * Shows savedTimeMillis as two-digit hours and minutes; unlike the receiver, the hour views
	 * stay visible even at 0. It relies on the views found in startCleanAnimation.
	 */
	private void updateSaveTimeText() {
		long[] savedList = BatteryUtils.getHMStringByTime(savedTimeMillis);

		if (savedList[0] < 10) {
			saveHourText.setVisibility(View.VISIBLE);
			saveHourUnitText.setVisibility(View.VISIBLE);
			saveHourText.setText("0" + savedList[0]);
		} else {
			saveHourText.setVisibility(View.VISIBLE);
			saveHourUnitText.setVisibility(View.VISIBLE);
			saveHourText.setText("" + savedList[0]);
		}
		if (savedList[1] < 10) {
			saveMinuteText.setText("0" + savedList[1]);
		} else {
			saveMinuteText.setText("" + savedList[1]);
		}
	}

	/**
	 * Reads the save cache as a JSON array. A missing or unparsable value gives an empty array, so
	 * callers never receive null.
	 */
	public static JSONArray getSaveAppCache(Context context) {
		JSONArray array = null;
		try {
			String json = SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "");
			array = new JSONArray(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array == null) array = new JSONArray();
		return array;
	}

	private void showHuaweiAd() {
		adLoader = new NativeAdLoader.Builder(this, "YOUR_HUAWEI_AD_ID")
				.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
			@Override
			public void onNativeAdLoaded(NativeAd ad) {
				Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
				// The ad is kept only while this activity is still alive, and it is also handed to
				// the application object.
				if (!isFinishing()) {
					nativeAd = ad;
					app.setHuaweiNativeAd(ad);
				}
			}
		}).build();
		adLoader.loadAd(new AdParam.Builder().build());
	}

	/**
	 * True on API level 16 (Jelly Bean) and above.
	 */
	public static boolean isSupportAccessibility() {
		int sdkInt = Build.VERSION.SDK_INT;
		return sdkInt >= Build.VERSION_CODES.JELLY_BEAN;
	}

	private void initAppGrid() {

		appGrid = (MyGridView) findViewById(R.id.gv_apps);
		// The grid gets an adapter only when index 0 is the app wrapper. The adapter shares that
		// group's item list, so the white-list callbacks change what it shows.
		if(scanResults!=null && scanResults.size()>0 && ((SimpleRecord)scanResults.get(0).getContent()).count == 0){
			whiteListAdapter = new BatterySaverAdapter(this, ((AppPowerGroup)scanResults.get(0).getItems().get(0).getContent()).items, remoteService);
			whiteListAdapter.setWhiteListener(whiteListCallback);
			appGrid.setAdapter(whiteListAdapter);
		}

		appTitleIcon = (ImageView) findViewById(R.id.img_app_title_state);
		appTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_open_icon));
		findViewById(R.id.ll_apps_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationLocked)
					return;
				if (appGrid == null) {
					return;
				}
				if (appGrid.getVisibility() == View.VISIBLE) {
					animateAppGridHeight();
				} else {
					appGrid.setVisibility(View.VISIBLE);
					animateAppGridExpand();
					BatteryUtils.setSvg(appTitleIcon, PowerSavingActivity.this, R.xml.more_open_icon, 24);
				}
			}
		});
	}

	/**
	 * Adds one selectable row per setting group from the last wrapper, when that wrapper has count
	 * 1, and wires the list header to expand or collapse.
	 */
	private void initOptimizeItems() {
		optimizeContainer = (LinearLayout) findViewById(R.id.ll_optimize);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (scanResults != null && scanResults.size()>0) {
			TaskResultWrapper wrapper = scanResults.get(scanResults.size()-1);
			if(((SimpleRecord)wrapper.getContent()).count == 1){
				for(int i=0;i<wrapper.getItems().size();i++){
					AppPowerGroup appPowerGroup = wrapper.getItems().get(i).getContent();
					View view = inflater.inflate(R.layout.battery_saver_optimize_item, null);
					TextView name = (TextView) view.findViewById(R.id.item_name);
					TextView describle = (TextView) view.findViewById(R.id.item_desc);
					View optimizeActionLayout = view.findViewById(R.id.action_layout);
					optimizeActionLayout.setTag(appPowerGroup);
					optimizeActionLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(navigationLocked)
								return;
							AppPowerGroup item = (AppPowerGroup) v.getTag();
							// Flipping selected on the tagged group is what getSaveData later
							// reads to choose the settings to apply.
							item.selected = !item.selected;
							View view = (View) v.getParent();
							ImageView check = (ImageView) view.findViewById(R.id.check);
							BatteryUtils.setSvg(check, PowerSavingActivity.this, item.selected ? R.xml.selected1_icon : R.xml.unselected_icon, 24);
						}
					});
					ImageView check = (ImageView) view.findViewById(R.id.check);
					check.setVisibility(View.VISIBLE);
					BatteryUtils.setSvg(check, PowerSavingActivity.this, appPowerGroup.selected ? R.xml.selected1_icon : R.xml.unselected_icon, 24);
					switch (appPowerGroup.type) {
					case 1:
						name.setText(R.string.activity_battery_saver_switch_wifi);
						describle.setText(R.string.activity_battery_saver_switch_wifi_info);
						break;
					case 2:
						name.setText(R.string.activity_battery_saver_switch_bluetooth);
						describle.setText(R.string.activity_battery_saver_switch_bluetooth_info);
						break;
					case 3:
						name.setText(R.string.activity_battery_saver_switch_timeout);
						describle.setText(R.string.activity_battery_saver_switch_timeout_info);
						break;
					case 4:
						name.setText(R.string.activity_battery_saver_switch_brightness);
						describle.setText(R.string.activity_battery_saver_switch_brightness_info);
						break;
					case 5:
						name.setText(R.string.activity_battery_saver_switch_autosync);
						describle.setText(R.string.activity_battery_saver_switch_autosync_info);
						break;
					case 6:
						name.setText(R.string.activity_battery_saver_switch_mobiledata);
						describle.setText(R.string.activity_battery_saver_switch_mobiledata_info);
						break;
					case 7:
						name.setText(R.string.setting_boostcharge_title);
						describle.setText(R.string.setting_enable_boostcharge_desc);
					}
					optimizeContainer.addView(view);
				}
			}

			optimizeStateIcon = (ImageView) findViewById(R.id.img_optimize_state);
			int currentItemCount = 0;
			if (((AppPowerGroup) scanResults.get(0).getItems().get(0).getContent()).items != null) {
				currentItemCount = ((AppPowerGroup) scanResults.get(0).getItems().get(0).getContent()).items.size();
			}

			optimizeContainer.setVisibility(View.VISIBLE);

			optimizeStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_open_icon));
		}
		findViewById(R.id.ll_optimize_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationLocked)
					return;
				if (isShowOptimize) {
					animateOptimizeHeight();
				} else {
					optimizeContainer.setVisibility(View.VISIBLE);
					animateOptimizeExpand();
					BatteryUtils.setSvg(optimizeStateIcon, PowerSavingActivity.this, R.xml.more_open_icon, 24);
				}
			}
		});
	}

	boolean isShowOptimize = false;

	/**
	 * Opens the result screen with every holder saved so far. The caller's entry point is
	 * forwarded only for the drifter, toolbar and widget sources.
	 */
	private void openSaveResult() {
		getApplication();
		int fromWidget = getIntent().getIntExtra("widgetActivity", 0);

		Intent intent = new Intent(this, SaveResultActivity.class);
		intent.putExtra("save_time", saveTime);
		intent.putExtra("saverwidget", fromWidget);
		intent.putExtra("data", (ArrayList<ContentHolder<AppPowerGroup>>) savedData);
		if ("drifter".equals(fromSource) || "toolbar".equals(fromSource) || "widget".equals(fromSource)) {
			intent.putExtra("from", fromSource);
		}

		startActivity(intent);
		finish();
	}

	/**
	 * Ends the scanning state so the save button responds. Without a non-empty resultHolder the
	 * button is relabelled and hidden.
	 */
	private void showScanResultUi() {
		scanning = false;
		appGrid.setVisibility(View.VISIBLE);

		if (resultHolder != null && !resultHolder.isNull()) {
			saveButton.setText(R.string.save_battery);
			if (isSupportAccessibility()) {
				batteryLayout.setVisibility(View.VISIBLE);
			}
			return;
		}
		saveButton.setText(R.string.rescan);
		saveButton.setVisibility(View.GONE);
	}

	/**
	 * Flattens the comma-separated key_package values of every cache entry: entries "a,b" and "c"
	 * give [a, b, c]. An exception part way through keeps what was collected up to that point.
	 */
	public static List<String> resolveData(JSONArray data) {
		List<String> results = new ArrayList<String>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				String packages = object.getString("key_package");
				String[] packageList = packages.split(",");
				for (int j = 0; j < packageList.length; j++) {
					results.add(packageList[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Appends one entry with the time and the comma-joined names: [a, b] is stored as "a,b". The
	 * finally block writes the array even if building the entry failed, so earlier entries are
	 * kept.
	 */
	public static void saveAppCacheToSharePre(Context context, long saveTime, List<String> packagesName) {
		JSONArray array = getSaveAppCache(context);
		try {
			JSONObject object = new JSONObject();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < packagesName.size(); i++) {
				buffer.append(packagesName.get(i));
				if (i != packagesName.size() - 1) {
					buffer.append(",");
				}
			}
			object.put("key_time", saveTime);
			object.put("key_package", buffer.toString());
			array.put(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SharedPrefsProvider.getLocalStatShared(context).edit().putString("save_battery_cache", array.toString()).commit();
		}
	}

	/**
	 * Expands the app list again: the list container's height grows by the grid height.
	 */
	private void animateAppGridExpand() {
		if (topAnimator != null && topAnimating) {
			topAnimator.cancel();
		}
		int height = BatteryUtils.dpToPx(this, 56);
		topAnimator = ValueAnimator.ofInt(height - appGrid.getHeight(), height);
		topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				int height = BatteryUtils.dpToPx(PowerSavingActivity.this, 56);
				findViewById(R.id.ll_saver_apps).getLayoutParams().height = height + value;
				findViewById(R.id.ll_saver_apps).requestLayout();
			}
		});
		topAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationCancel(Animator animation) {
				animation.removeAllListeners();
				topAnimating = false;
			}

			@Override public void onAnimationStart(Animator animation) {
				topAnimating = true;
				findViewById(R.id.ll_apps).setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				topAnimating = false;
			}
		});
		topAnimator.start();
	}

	/**
	 * Sends a kill signal to every running process whose name equals the given name exactly.
	 */
	public void amKillProcess(String process) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> kill = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo app : kill) {
			if (app.processName.equals(process)) {
				android.os.Process.sendSignal(app.pid, android.os.Process.SIGNAL_KILL);
			}
		}
	}

	/**
	 * Polls on a background thread, with no pause, until the accessibility service is enabled. It
	 * then reopens the permission screen and, 800 ms later on the main thread, reruns performSave
	 * in strong mode.
	 */
	public void checkBoostPermission() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 等待辅助功能权限开启
				while (!boostPermissionGranted) {
					if (!PowerBatteryAccessibilityService.isEnabled(getApplicationContext())) {
						continue;
					}
					Intent intent = new Intent(PowerSavingActivity.this, PowerBoostPermissionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					startActivity(intent);
					boostPermissionGranted = true;
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							strongMode = true;
							strongPrompted = false;
							performSave();
						}
					}, 800);
					break;
				}
			}

		}).start();

	}

	/**
	 * Builds the save list in scanResults order. The first holder of each app wrapper is always
	 * included, whatever its selection; holders of setting wrappers are included only when
	 * selected.
	 */
	public List<ContentHolder<AppPowerGroup>> getSaveData() {
		List<ContentHolder<AppPowerGroup>> saveData = new ArrayList<ContentHolder<AppPowerGroup>>();
		for(TaskResultWrapper wrapper:scanResults){
			if(((SimpleRecord)wrapper.getContent()).count == 0){
				saveData.add(wrapper.getItems().get(0));
			}else if(((SimpleRecord)wrapper.getContent()).count == 1){
				for(ContentHolder<AppPowerGroup> holder:wrapper.items){
					if(holder.getContent().selected){
						saveData.add(holder);
					}
				}
			}
		}
		return saveData;
	}

	/**
	 * Returns one unselected group for each setting worth changing: mobile data on API 19 and
	 * below, brightness, a screen timeout above 30 s, and auto-sync. For example, a 60,000 ms
	 * timeout adds type 3.
	 */
	public List<AppPowerGroup> initPhoneState() {
		boolean autoBrightness = true;

		// For the low-battery entry points, brightness counts as fine at a level of 70 or more;
		// otherwise only automatic brightness counts as fine.
		if ("lowBatteryPage".equals(fromSource) || "lowBatteryAlertWindow".equals(fromSource)) {
			autoBrightness = DeviceUtils.GetLightness(this) >= 70;
		} else {
			autoBrightness = DeviceUtils.isAutoBrightness(this);
		}

		int screenTimeOut = DeviceUtils.getScreenOffTimeout(this);
		DeviceUtils.getBluetoothStatus();
		boolean autoSync = DeviceUtils.getSyncStatus(this);
		List<AppPowerGroup> selectedItems = new ArrayList<>();

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && DeviceUtils.getMobileDataState(this, null)) {
			AppPowerGroup saving = new AppPowerGroup();
			saving.selected = false;
			saving.type = 6;
			selectedItems.add(saving);
		}
		if (!autoBrightness) {
			AppPowerGroup saving = new AppPowerGroup();
			saving.selected = false;
			saving.type = 4;
			selectedItems.add(saving);
		}
		if (screenTimeOut > 30 * 1000) {
			AppPowerGroup saving = new AppPowerGroup();
			saving.selected = false;
			saving.type = 3;
			selectedItems.add(saving);
		}
		if (autoSync) {
			AppPowerGroup saving = new AppPowerGroup();
			saving.selected = false;
			saving.type = 5;
			selectedItems.add(saving);
		}
		return selectedItems;
	}

	public boolean isSystemApp(PackageInfo info) {
		return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public boolean isSystemUpdateApp(PackageInfo info) {
		return (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * Entry points outside the main screen return to it with CLEAR_TOP before this activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if(navigationLocked)return;
		int fromWidget = getIntent().getIntExtra("widgetActivity", 0);
		if (fromWidget == 1 || "drifter".equals(fromSource) || "toolbar".equals(fromSource) ||
				"widget".equals(fromSource) || "BatteryGuideActivity".equals(fromSource) ||
				"lowBatteryAlertWindow".equals(fromSource) || "splash".equals(fromSource)) {
			Intent intent = new Intent(this, Main2Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		finish();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_saving);
		Analytics.flurryFunction("省电界面", getIntent().getStringExtra("click_from"));
		fromSource = getIntent().getStringExtra("from");
		ignorePackage = getIntent().getStringExtra("ignorePkg");
		// Handles the launching intent through the same path as later intents.
		onNewIntent(getIntent());
		// bind remote service
		bindService(new Intent(this, PowerBatteryRemoteService.class), remoteConnection, Context.BIND_AUTO_CREATE);

		app = (PBApplication) getApplication();
		strongLocked = false;
		batteryCapacity = DeviceUtils.getBatteryCapacity(app);

		fullChargedHour = (TextView) findViewById(R.id.text_full_charged_hour);
		hourUnitText = (TextView) findViewById(R.id.text_hour_unit_activity_main);
		fullChargedMinute = (TextView) findViewById(R.id.text_full_charged_minute);

		detectionText = (TextView) findViewById(R.id.detection_in);
		detectionText.setText("");
		scanProgressText = ((TextView) findViewById(R.id.scan_progress));
		scanProgressText.setText("0");

		appIcons.add((ImageView) findViewById(R.id.app_icon_11));
		appIcons.add((ImageView) findViewById(R.id.app_icon_12));
		appIcons.add((ImageView) findViewById(R.id.app_icon_13));
		appIcons.add((ImageView) findViewById(R.id.app_icon_14));
		appIcons.add((ImageView) findViewById(R.id.app_icon_15));
		appIcons.add((ImageView) findViewById(R.id.app_icon_21));
		appIcons.add((ImageView) findViewById(R.id.app_icon_22));
		appIcons.add((ImageView) findViewById(R.id.app_icon_23));
		appIcons.add((ImageView) findViewById(R.id.app_icon_24));
		appIcons.add((ImageView) findViewById(R.id.app_icon_25));

		appOval = findViewById(R.id.v_app_oval);
		switchOval = findViewById(R.id.v_switch_oval);

		scanCircle = (ScanCircleView) findViewById(R.id.scv_scan);
		scanIconLayout = findViewById(R.id.ll_scan_icon);
		scanIconLayout.setVisibility(View.INVISIBLE);
		scanCircle.startAnima();

		Animation animation = AnimationUtils.loadAnimation(PowerSavingActivity.this, R.anim.anima_battery_saver_scanning);
		layoutAnimation = new LayoutAnimationController(animation);
		layoutAnimation.setOrder(0);
		layoutAnimation.setDelay(1);

		screenSaveOption = findViewById(R.id.opScreenSave);
		brightScreenOption = findViewById(R.id.opBrightScreen);
		brightnessOption = findViewById(R.id.opBrightness);
		autoStartOption = findViewById(R.id.opAutoStart);
		backgroundAppOption = findViewById(R.id.opoBackgroundApp);
		TextView option1NameView = (TextView) screenSaveOption.findViewById(R.id.item_name);
		option1NameView.setText(getString(R.string.scan_bluetooth));

		TextView option2NameView = (TextView) brightScreenOption.findViewById(R.id.item_name);
		option2NameView.setText(getString(R.string.scan_mobile_data));

		TextView option3NameView = (TextView) brightnessOption.findViewById(R.id.item_name);
		option3NameView.setText(getString(R.string.scan_screen_light));

		TextView option4NameView = (TextView) autoStartOption.findViewById(R.id.item_name);
		option4NameView.setText(getString(R.string.scan_screen_time_out));

		TextView option5NameView = (TextView) backgroundAppOption.findViewById(R.id.item_name);
		option5NameView.setText(getString(R.string.scan_sync));

		optionViews = new ArrayList<View>();
		optionViews.add(screenSaveOption);
		optionViews.add(brightScreenOption);
		optionViews.add(brightnessOption);
		optionViews.add(autoStartOption);
		optionViews.add(backgroundAppOption);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels; the option rows slide by exactly this distance.
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		int location[] = new int[2];
		screenSaveOption.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		// Both slides move by one screen width to the left, keep their end position and last 400
		// ms.
		slideInAnimation = new TranslateAnimation(x, x - screenWidth, y, y);
		slideInAnimation.setDuration(400);
		slideInAnimation.setFillAfter(true);

		slideOutAnimation = new TranslateAnimation(x, x - screenWidth, y, y);
		slideOutAnimation.setDuration(400);
		slideOutAnimation.setFillAfter(true);

		// Header height animation from 40 dp to 0 over 200 ms; startScanFinish adds its listeners.
		headerAnimator = ValueAnimator.ofInt(BatteryUtils.dpToPx(this, 40), 0);
		headerAnimator.setDuration(200);

		// Each icon grows from nothing to full size in 110 ms. The end listener hides it and
		// starts the next one, so a batch of ten takes about 1.1 s.
		iconScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		iconScaleAnimation.setDuration(110);
		iconScaleAnimation.setFillAfter(false);
		iconIndex = 0;

		iconScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				appIcons.get(iconIndex).setVisibility(View.INVISIBLE);
				iconIndex++;
				if (iconIndex < 10) {
					appIcons.get(iconIndex - 1).clearAnimation();
					appIcons.get(iconIndex).startAnimation(iconScaleAnimation);
				}
			}
		});

		scanStartTime = System.currentTimeMillis();

		// Waits, with no time limit, for the service, collects every recorded package except this
		// app's own and starts the scan display. It then sleeps for the count animation plus 1 s
		// before switching phase: 20 packages give 3300 + 1000 = 4300 ms.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 收集耗电应用，然后开始扫描动画
				try {
					while (remoteService == null) {
						SystemClock.sleep(200);
					}
					for (BatteryBean bean : remoteService.findAllBatteryBeans()) {
						if (bean.packageName != null && !bean.packageName.contains("com.fentedex.battery")) {
							scannedPackages.add(bean.packageName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				scanDelay = 120;
				uiHandler.sendEmptyMessage(-1);
				SystemClock.sleep(scannedPackages.size() * 3 / 2 * 110 + 1000);
				uiHandler.sendEmptyMessage(2);
			}
		}).start();

		moreIcon = (ImageView) findViewById(R.id.icon_more);
		BatteryUtils.setSvg(moreIcon, this, R.xml.more_icon, 24);

		batteryLayout = (LinearLayout) findViewById(R.id.LinearLayout_battery);

		saveButton = (Button) findViewById(R.id.bt_saver);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is refused until showScanResultUi has cleared scanning.
				if (scanning) {
					Toast.makeText(PowerSavingActivity.this, R.string.scan_not_finished, Toast.LENGTH_LONG).show();
					return;
				}
				strongMode = false;
				performSave();
			}
		});
		strongButton = (TextView) findViewById(R.id.bt_Strong);
		strongButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (strongLocked)
					return;
				strongMode = true;
				strongPrompted = false;
				prepareStrongMode();
				performSave();
			}
		});

		findViewById(R.id.action_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationLocked)
					return;

				onBackPressed();
			}
		});

		findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(navigationLocked){
					return;
				}
				if (!ignoreListEnabled)return;
				startActivity(new Intent(PowerSavingActivity.this, AppIgnoreListActivity.class));
			}
		});

		batteryReceived = false;

		// startScan runs alongside the collection thread above; the scan display and the result
		// lists advance independently.
		startScan();

		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		// Notification launches are reported to the server, and an analytics event is logged 300
		// ms later.
		if(getIntent().hasExtra("from")){
			NotificationInfoReporter notificationInfoReporter = new NotificationInfoReporter(this);
			String from = getIntent().getStringExtra("from");
			if("low_battery_system".equals(from)){
				notificationInfoReporter.sendNotificationInfoToServer("notification_low_battery_custom", "2");
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						FlurryAgent.logEvent("notification_low_battery_custom_clicked");
					}
				},300);
			}else if("low_battery_custom".equals(from)){
				notificationInfoReporter.sendNotificationInfoToServer("notification_low_battery_system", "2");
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						FlurryAgent.logEvent("notification_low_battery_system_clicked");
					}
				},300);
			}
		}

		try {
			priorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(
					getApplicationContext(), "SAVE_RESULT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a usable priority list from the manager, a single "huawei" entry is used, so
		// performSave still has an index 0 to read.
		if (priorityList == null || priorityList.size() == 0) {
			priorityList = new ArrayList<>();
			priorityList.add("huawei");
		}
	}

	@Override
	protected void onDestroy() {

		if (scanCircle != null) {
			scanCircle.stopAnima();
		}
		sendBroadcast(new Intent("com.fentedex.battery.update"));
		unbindService(remoteConnection);
		// Marking every stage as done keeps a late progress thread or animation end from sending
		// message 999 after teardown. The handlers also check isFinishing.
		cleanFinished = true;
		animationDone = true;
		threadDone = true;
		super.onDestroy();

		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}

		if(whiteListAdapter!=null){
			whiteListAdapter.recycle();
		}
		// The app-level item lists are cleared too, so the next visit builds fresh scan data.
		if(scanResults!=null){
			scanResults.clear();
		}
		((PBApplication)getApplicationContext()).setBatterySaverItemBeans(null);
		((PBApplication)getApplicationContext()).setBatterySaverAppBeans(null);
	}

	/**
	 * EventBus delivers these on the main thread, where they are routed to the matching white-list
	 * callback.
	 */
	public void onEventMainThread(PackageChangedEvent event){
		whiteListCallback.onWhiteListAdd(event.packageName);
	}

	public void onEventMainThread(WhiteListDeleteEvent event){
		whiteListCallback.onWhiteListDelete(event.packageName);
	}

	public void onEventMainThread(TextValue tag){
		whiteListCallback.ignoreOnce(tag.value);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is registered only while the
		// activity is in the foreground.
		unregisterReceiver(batteryReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(whiteListAdapter!=null){
			whiteListAdapter.notifyDataSetChanged();
		}
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Returning from the permission screen stops the polling loop in checkBoostPermission.
		if(awaitingSettingsReturn){
			boostPermissionGranted = true;
		}
	}

	@Override
	public void openPopupWindow() {
		//打开权限设置
		DeviceUtils2.openAppPremissionActivity(this);
	}

	/**
	 * Opens the permission screen, arms the return flag, starts the polling thread and announces
	 * the settings change over EventBus.
	 */
	@Override
	public void opensystemsting() {
		//权限开启
		Intent intent = new Intent(this, PowerBoostPermissionActivity.class);
		startActivity(intent);
		awaitingSettingsReturn = true;
		boostPermissionGranted = false;
		checkBoostPermission();

		EventBus.getDefault().post(new NotificationSettingsEvent());
	}

	/**
	 * Resets the save button for a new scan, then builds scanResults on a background thread and
	 * hands over to mainHandler message 2.
	 */
	public void startScan() {
		scanning = true;

		if (isSupportAccessibility()) {
			saveButton.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.VISIBLE);
			batteryLayout.setVisibility(View.GONE);
		}

		saveButton.setText(R.string.scanning);

		new Thread(new Runnable() {
			@Override
			public void run() {
				scanResults = new ArrayList<>();

				List<AppPowerItem> runningApps = null;
				// Apps prepared by the application object are copied first; if there are none, the
				// running apps are read with the white list applied.
				if (((PBApplication) getApplicationContext()).getBatterySaverAppBeans() != null) {
					runningApps = new ArrayList<AppPowerItem>();
					runningApps.addAll(((PBApplication) getApplicationContext()).getBatterySaverAppBeans());
				}
				if (runningApps == null || runningApps.size() == 0) {
					//如果是空列表从远端读取省电进程
					runningApps = loadWhiteListRunningApps();
				}
				// The app group always goes first with record count 0, which every later lookup at
				// index 0 expects.
				if (runningApps != null && runningApps.size() > 0) {
					TaskResultWrapper wrapper = new TaskResultWrapper();
					SimpleRecord record = new SimpleRecord();
					record.count = 0;
					wrapper.setContent(record);
					AppPowerGroup group = new AppPowerGroup();
					group.type=0;
					group.items = runningApps;
					ContentHolder<AppPowerGroup> powerGroup = new ContentHolder<>();
					powerGroup.setContent(group);
					wrapper.add(powerGroup);
					scanResults.add(wrapper);
				}

				mainHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Reports the whole seconds since onCreate and the number of scanned packages; 8,400 ms
	 * becomes 8.
	 */
	public void uploadScanStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int scanTime = (int) ((System.currentTimeMillis() - scanStartTime) / 1000);
				LockerServerApi.uploadScanStatus(PowerSavingActivity.this, scanTime, scannedPackages.size());
			}
		}).start();
	}
}
