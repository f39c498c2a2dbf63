/*
 * Runs a CPU cooling screen: a scan-light sweep plays while the app decides whether to scan, then
 * it either lists the top CPU-using app with a boost button or hands off to
 * CPUCoolerResultActivity. onCreate binds PowerBatteryRemoteService and, after 4.5 seconds, calls
 * shouldScan; a scan runs on a worker thread that samples CPU times per running app and posts
 * message 1 back to messageHandler. scanFinish then fills the result view or posts message 0, and
 * message 0 is also posted by the boost button and by the sweep animation once scanning is over.
 * The fields temperature, scanFinished and navigating are shared between these paths.
 */
package com.fentedex.battery.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppPowerItem;
import unnamed.AppStats;
import unnamed.Analytics;
import unnamed.CpuUsageAdapter;
import unnamed.DeviceUtils;
import unnamed.IBatteryService;
import unnamed.RunningAppUtil;
import unnamed.SharedPrefsProvider;
import unnamed.LockShowManager;

public class CPUCoolerActivity extends BaseActivity {
    private List<AppStats> appList;
    private ListView listView;
    private View tempShowLayout;
    private TextView tempExplainText;
    private TextView boostButton;
    private TextView tempText;
    private TextView appCountText;
    private CpuUsageAdapter adapter;
    /**
     * Set only in shouldScan, either the current CPU reading or the lower of that and the last
     * saved cooling temperature, and passed on as the "startTemp" extra.
     */
    private int temperature;
    private View resultLayout;
    private View scanLayout;
    private List<AppStats> runningApps;
    private PBApplication powerApp;
    private ImageView scanLightImage;
    View scanLightView;
    TranslateAnimation scanInAnimation, scanOutAnimation;
    /**
     * Becomes true when a scan completes or is skipped; the sweep listener and the action-bar
     * click both read it.
     */
    boolean scanFinished = false;
    /**
     * Null until onServiceConnected runs; getManualRunningApp waits for it to be set.
     */
    private IBatteryService remoteService;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        public final void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Makes message 0 act once, so a second request to open the result screen is ignored.
     */
    boolean navigating = false;
    // what 0: open the result screen (obj: 0 boosted, 1 animation ended, 2 nothing found); what 1: scan done
    Handler messageHandler = new Handler(){
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    int type = (Integer)message.obj;
                    if (!navigating) {
                        navigating = true;
                        Intent intent = null;
                        if (type == 0) {
                            intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("startTemp", temperature);
                            // Only the boost path sets "type" to 1; the other two paths send
                            // startTemp alone.
                            intent.putExtra("type", 1);
                        } else if (type == 1) {
                            // The scan-light sweep is still running when the animation path ends,
                            // so it is stopped before leaving.
                            resetAnimation();
                            intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("startTemp", temperature);
                        } else if (type == 2) {
                            intent = new Intent(CPUCoolerActivity.this, CPUCoolerResultActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("startTemp", temperature);
                            startActivity(intent);
                            finish();
                            break;
                        } else {
                            break;
                        }
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case 1: {
                    scanFinish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Nulling scanInAnimation stops the sweep from restarting, because both end listeners check it
     * before starting the next leg.
     */
    private void resetAnimation() {
        try{
            scanInAnimation = null;
            scanOutAnimation = null;
            scanLightView.setVisibility(View.GONE);
        }catch(Exception ex){
        }
    }

    /**
     * Turns two CPU-time samples into a percentage per app: rxBytes holds the total CPU time and
     * txBytes the app's CPU time read in getManualRunningApp, and both are read again here.
     */
    public void getManualCpuUsage() {
        getManualRunningApp();
        long totalTime = RunningAppUtil.getTotalCpuTime();
        for (int index = 0; index < runningApps.size(); index++) {
            try {
                long output = runningApps.get(index).txBytes;
                long input = runningApps.get(index).rxBytes;
                long appCpuTime = RunningAppUtil.getAppCpuTime(runningApps.get(index).pid);
                float percent = 0;
                if (totalTime > input) {
                    // Example: app 200 then 260, total 10000 then 10600 gives 60*100/600 = 10; the
                    // division is on longs, so the fraction is dropped before Math.round.
                    percent = Math.round((appCpuTime - output) * 100 / (totalTime - input));
                }
                // A value outside 0 to 100 leaves that entry's percent as it was instead of
                // storing it.
                if (percent < 0 || percent > 100) {
                    continue;
                }
                runningApps.get(index).percent = percent;
            } catch (Exception e) {
            }
        }
        // Sorted highest percent first, so scan() can take index 0 as the heaviest app.
        Collections.sort(runningApps, new CpuUsageComparator());
    }

    /**
     * Orders by percent descending; equal percents compare as 0.
     */
    public final class CpuUsageComparator implements Comparator<AppStats> {
        @Override
		public final int compare(AppStats info1, AppStats info2) {
            if (info1.percent > info2.percent) {
                return -1;
            } else if (info1.percent < info2.percent) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Builds runningApps from the running-app list minus the remote service's white list, taking
     * the first CPU-time sample for each entry.
     */
    public void getManualRunningApp() {
        runningApps = new ArrayList<AppStats>();
        List<String> whiteAppList = null;
        try {
            // Blocks the calling thread, checking every 100 ms, until the service connection
            // arrives; it is reached from the worker thread that scan() starts.
            while (remoteService == null) {
                SystemClock.sleep(100);
            }
            whiteAppList = remoteService.findAllWhiteListPkgName();
        } catch (RemoteException e) {
            e.printStackTrace();
            // If the remote call fails, no package is excluded.
            whiteAppList = new ArrayList<String>();
        }
        List<AppPowerItem> getList = RunningAppUtil.getRunningAppData(this, whiteAppList);
        long totalCpuTime = RunningAppUtil.getTotalCpuTime();
        for (int i = 0; i < getList.size(); i++) {
            AppPowerItem item = getList.get(i);
            AppStats appData = new AppStats();
            appData.label = item.label;
            appData.packageName = item.packageName;
            appData.pid = item.uid;
            // The total CPU time is read once and shared by every entry, so all apps are measured
            // against the same starting point.
            appData.rxBytes = totalCpuTime;
            appData.txBytes = RunningAppUtil.getAppCpuTime(item.uid);
            runningApps.add(appData);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("from") && "notification".equals(getIntent().getStringExtra("from"))) {
            final Intent intent = new Intent(this, Main2Activity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        powerApp = (PBApplication) getApplication();
        Analytics.flurryFunction("CPU降温界面", getIntent().getStringExtra("click_from"));
    	// Bound at startup so the service is usually connected by the time the delayed scan needs
    	// its white list.
    	bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        scanLightImage = (ImageView) findViewById(R.id.img_scan_light);
        scanLayout = findViewById(R.id.layout_scan);
        resultLayout = findViewById(R.id.layout_result);
        boostButton = (TextView) findViewById(R.id.bt_boost);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (int i = 0; i < appList.size(); i++) {
                    AppStats appStats = appList.get(i);
                    // Calls restartPackage for each app in the result list, then asks
                    // messageHandler to open the result screen with type 0.
                    am.restartPackage(appStats.packageName);
                }
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = 0;
                messageHandler.sendMessage(msg);
            }
        });
        findViewById(R.id.layout_actionbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps on the action bar are ignored while the scan is still running.
                if (scanFinished) {
                    onBackPressed();
                }
            }
        });
        scanLightView = findViewById(R.id.img_scan_light);
        scanLightView.setVisibility(View.VISIBLE);
        // Moves the light from 17% of the parent's height above its top down to its full height in
        // one second; scanOutAnimation makes the same move in reverse.
        scanInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.17f,
                Animation.RELATIVE_TO_PARENT, 1f);
        scanInAnimation.setDuration(1000);
        scanInAnimation.setInterpolator(new LinearInterpolator());
        scanOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, -0.17f);
        scanOutAnimation.setDuration(1000);
        scanOutAnimation.setInterpolator(new LinearInterpolator());
        // The two listeners alternate the animations, so the light sweeps down and up until a
        // listener stops the cycle.
        scanInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                if (isFinishing()) {
                    return;
                }
                try{
                    scanLightView.setVisibility(View.VISIBLE);
                    if (scanInAnimation != null) {
                        scanLightView.startAnimation(scanOutAnimation);
                    }
                }catch(Exception ex){
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });
        scanOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                // When an upward sweep ends after scanning is over (or while finishing), the
                // result screen is requested with obj 1 instead of starting another sweep. If
                // shouldScan returned false, this is how the screen leaves.
                if (scanFinished || isFinishing()) {
                    try{
                    Message msg = Message.obtain();
                    msg.what=0;
                    msg.obj = 1;
                    messageHandler.sendMessage(msg);
                    }catch(Exception ex){
                    }
                    return;
                } 
				try{
                    scanLightView.setVisibility(View.VISIBLE);
                    if (scanInAnimation != null) {
                        scanLightView.startAnimation(scanInAnimation);
                    }
                }catch(Exception ex){
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });
        tempText = (TextView) findViewById(R.id.txt_temp);
        appCountText = (TextView) findViewById(R.id.txt_num_app);
        listView = (ListView) findViewById(R.id.cpuboost_list);
        tempShowLayout = findViewById(R.id.layout_temp_show);
        tempExplainText = (TextView) findViewById(R.id.txt_temp_explain);
        scanFinished = false;
        // appList starts empty and is shared with the adapter, so adding to it and calling
        // notifyDataSetChanged updates the list view.
        appList = new ArrayList<AppStats>();
        adapter = new CpuUsageAdapter(this, appList);
        listView.setAdapter(adapter);
        scanLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);
        scanLightView.startAnimation(scanInAnimation);
        // This Handler is created on the main thread, so the check and the start of scan() run
        // there after 4500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (shouldScan()) {
                    scan();
                } else {
					scanFinished = true;
                }
            }
        }, 4500);
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            try{
            unbindService(serviceConnection);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroy(); 
        if(messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does the CPU sampling off the main thread, since getManualRunningApp may wait for the
     * service and reads CPU times, then hands over to scanFinish through message 1.
     */
    public void scan() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                getManualCpuUsage();
                if (runningApps.size() > 0 && runningApps.get(0).percent >= 0) {
                    AppStats appstats = new AppStats();
                    AppStats first = runningApps.get(0);
                    // Only the top app is shown; a percent under 1 is replaced with a random value
                    // from 0 up to but not including 10.
                    appstats.percent =( first.percent < 1) ? (float)(Math.random() * 10) : first.percent;
                    appstats.packageName = first.packageName;
                    appstats.label = first.label;
                    appList.add(appstats);
                }
                messageHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    public void scanFinish() {
        scanFinished = true;
        // A non-empty list shows the result view with the boost button; an empty one sends the
        // user straight to the result screen with obj 2.
        if (appList.size() > 0) {
            updateUI();
            resetAnimation();
            // A temperature of 0 or below leaves the text unchanged; otherwise Celsius is shown as
            // is, or converted and cast to int for Fahrenheit.
            if (temperature > 0) {
                if (powerApp.isCelsiusLocal()) {
                    tempText.setText(temperature + "℃");
                } else {
                    tempText.setText((int) DeviceUtils.temperatureConvert2Fahrenheit(temperature) + "℉");
                }
            }
            scanLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            boostButton.setVisibility(View.VISIBLE);
            tempShowLayout.setVisibility(View.VISIBLE);
            tempExplainText.setVisibility(View.VISIBLE);
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = 2;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Decides whether to scan and sets temperature. Within 300000 ms (five minutes) of the last
     * cooling it never scans and keeps the lower of the saved and current temperatures. Example:
     * current 55, setting "50", last cooling ten minutes ago, so it scans with temperature 55.
     */
    public boolean shouldScan() {
        boolean shouldScan = false;
        SharedPreferences pref = SharedPrefsProvider.getLocalStatShared(this);
        long lastCleanTime = pref.getLong("last_cpu_cooler_time", 0);
        int lastCleanTemp = pref.getInt("last_cpu_cooler_temp", 0);
        int curTemp = DeviceUtils.getCpuTemp(this, LockShowManager.StatSource.LOCAL);
        SharedPreferences localSettingPref = SharedPrefsProvider.getLocalSettingShared(this);
        String setTemp = localSettingPref.getString("CPU_temperature", "50");

        long now = System.currentTimeMillis();
        if (now - lastCleanTime <= 300000) {
            if (lastCleanTemp < curTemp) {
                temperature = lastCleanTemp;
            } else {
                temperature = curTemp;
            }
        } else {
            temperature = curTemp;
            // The threshold is stored as a string, default "50"; Integer.valueOf throws if it
            // holds no number.
            if (curTemp >= Integer.valueOf(setTemp)) {
                shouldScan = true;
            }
        }
        return shouldScan;
    }

    /**
     * Shows the number of listed apps and refreshes the adapter over the shared appList.
     */
    public void updateUI() {
        appCountText.setText(String.valueOf(appList.size()));
        adapter.notifyDataSetChanged();
    }
}
