/*
 * Runs as a timed chain on the main looper: init sorts the groups and builds the view, doBoost
 * adds the window and posts the first step, and each step handles one app and reposts itself until
 * the list is done; then the settings are applied and finishBoost hands the saved time to the
 * result screen. The saved time lives in savedTimeMillis, which the app steps add to and the
 * setting steps scale, so settings must follow the apps. init must be called before doBoost, since
 * doBoost adds the view that init creates.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingResultActivity;
import com.fentedex.battery.activity.SaveResultActivity;
import com.fentedex.battery.model.database.BatteryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen window that stops the chosen apps (the type 0 group) one by one, showing each
 * app's icon and the count, then applies the chosen phone settings (types 1 to 7), opens the
 * result screen with the time saved and closes. In strong mode each app's details page is opened
 * as well, where the accessibility service presses "force stop"; the window is then drawn over
 * other apps when that is allowed. Each stopped app adds 20 to 100 s, estimated from its share of
 * the recorded usage, and each setting scales the total as the saver screen does.
 */
public class PowerBoostWindow {

    public interface FinishListener {
        void finish();
    }

    // Per setting type: the factor on a time already saved, and the share of the usable time
    // added when nothing is saved yet.
    private static final double[] OPTION_FACTOR = {1, 1.12, 1.1, 1.05, 1.15, 1.05, 1.1, 1};
    /**
     * Types 0 and 7 leave the total unchanged and add nothing; type 4, for example, turns 200000
     * into 230000, or sets a zero total to 3% of the usable time.
     */
    private static final double[] OPTION_SHARE = {0, 0.02, 0.01, 0.005, 0.03, 0.005, 0.01, 0};

    private final Activity activity;
    private final List<ContentHolder<AppPowerGroup>> groups;
    private final int batteryLevel;
    private final int remainingCapacity;
    private final double batteryVoltage;
    private final boolean strongMode;
    private final IBatteryService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AppPowerItem> apps = new ArrayList<AppPowerItem>();
    /**
     * Groups of a type above 0, applied in list order after every app has been handled.
     */
    private final List<AppPowerGroup> options = new ArrayList<AppPowerGroup>();
    private FinishListener finishListener;
    private boolean coolingMode = false;
    private WindowManager windowManager;
    private View windowView;
    private ImageView appIcon;
    private TextView progressText;
    private int index = 0;
    private long savedTimeMillis = 0;

    public PowerBoostWindow(Activity activity, List<ContentHolder<AppPowerGroup>> groups, int batteryLevel,
                            int remainingCapacity, double batteryVoltage, boolean strongMode, IBatteryService service) {
        this.activity = activity;
        this.groups = groups;
        this.batteryLevel = batteryLevel;
        this.remainingCapacity = remainingCapacity;
        this.batteryVoltage = batteryVoltage;
        this.strongMode = strongMode;
        this.service = service;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /** The result is then the battery-cooling result screen. */
    public void setModeBatteryCooling() {
        coolingMode = true;
    }

    public void init() {
        for (ContentHolder<AppPowerGroup> holder : groups) {
            AppPowerGroup group = holder.getContent();
            // A type 0 group without items adds no apps, and groups of a negative type are skipped
            // entirely.
            if (group.type == 0 && group.items != null) {
                apps.addAll(group.items);
            } else if (group.type > 0) {
                options.add(group);
            }
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.main_bg_color));
        appIcon = new ImageView(activity);
        int iconSize = BatteryUtils.dpToPx(activity, 64);
        layout.addView(appIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        progressText = new TextView(activity);
        progressText.setTextColor(activity.getResources().getColor(R.color.text_level0));
        progressText.setGravity(Gravity.CENTER);
        layout.addView(progressText);
        // The window takes the touches, so nothing behind it is tapped while apps are stopped.
        layout.setClickable(true);
        windowView = layout;
    }

    public void doBoost() {
        // The overlay type is used only in strong mode with the permission; otherwise the view is
        // added as an ordinary application window of the activity.
        boolean overlay = strongMode && BatteryUtils.canDrawOverlays(activity);
        int type = !overlay ? WindowManager.LayoutParams.TYPE_APPLICATION
                : Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // An overlay is added through the application context's window manager and an application
        // window through the activity's; finishBoost removes the view through the same manager.
        windowManager = overlay ? (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)
                : activity.getWindowManager();
        try {
            windowManager.addView(windowView, params);
        } catch (Exception e) {
            e.printStackTrace();
            // When adding fails the boost still runs, and the null view tells finishBoost there is
            // nothing to remove.
            windowView = null;
        }
        handler.post(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (index < apps.size()) {
                // index is raised before the text is set, so the first app shows 1/N.
                AppPowerItem app = apps.get(index++);
                appIcon.setImageDrawable(BatteryUtils.getPackageIcon(activity, app.packageName));
                progressText.setText(index + "/" + apps.size());
                stopApp(app.packageName);
                addAppSaveTime(app.packageName);
                // Strong mode waits 1.5 s per app, leaving time for the details page opened for
                // it; the plain path waits 0.4 s.
                handler.postDelayed(this, strongMode ? 1500 : 400);
                return;
            }
            // Reached once every app is done, or at once when there are none, so settings only
            // scale the total the apps built up.
            for (AppPowerGroup option : options) {
                applyOption(option.type);
            }
            finishBoost();
        }
    };

    private void stopApp(String packageName) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Failures to kill are logged and ignored, so one app cannot break the chain.
            am.killBackgroundProcesses(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strongMode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            // NO_HISTORY drops each details page once it is left, so the pages do not pile up in
            // the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addAppSaveTime(String packageName) {
        float ratio = 0;
        try {
            BatteryBean app = service.findBatteryBeanByPkgName(packageName);
            BatteryBean self = service.findBatteryBeanByPkgName("com.fentedex.battery");
            BatteryBean total = service.findBatteryBeanByUid(-1);
            // startTime holds the recorded usage, and this app's own usage is taken out of the
            // total when it has a record; an app at 300 with a total of 2000 and self at 500 gives
            // 300 / 1500 = 0.2.
            if (app != null && total != null) {
                ratio = self == null ? (float) app.startTime / total.startTime
                        : (float) app.startTime / (total.startTime - self.startTime);
            }
        } catch (Exception e) {
        }
        float saveTime = DeviceUtils.getUsableTime(activity, batteryLevel, remainingCapacity, batteryVoltage) * ratio;
        // Above 100000 the full 100000 is added, from 20000 up to 100000 a third of the estimate,
        // and below 20000 a flat 20000; an estimate of 90000 adds 30000.
        if (saveTime > 100000) {
            savedTimeMillis += 100000;
        } else if (!(saveTime < 20000)) {
            savedTimeMillis += (long) (saveTime / 3.0f);
        } else {
            savedTimeMillis += 20000;
        }
    }

    private void applyOption(int type) {
        try {
            switch (type) {
                case 1: DeviceUtils.setWifiData(activity, false); break;
                case 2: DeviceUtils.setBluetooth(false); break;
                case 3: DeviceUtils.setScreenOffTimeout(activity, 30000); break;
                case 4: DeviceUtils.startAutoBrightness(activity); break;
                case 5: DeviceUtils.setAutoSync(false); break;
                case 6: DeviceUtils.setMobileData(activity, false); break;
                case 7: BatteryUtils.openBoostCharging(activity); break;
                // Unknown types return before the total is touched.
                default: return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero total means no app added time, so the setting sets its share of the usable time;
        // a later setting then multiplies that, so types 1 then 2 give 2% of the usable time times
        // 1.1.
        if (savedTimeMillis != 0) {
            savedTimeMillis = (long) (savedTimeMillis * OPTION_FACTOR[type]);
        } else {
            savedTimeMillis = (long) (DeviceUtils.getUsableTime(activity, batteryLevel, remainingCapacity, batteryVoltage) * OPTION_SHARE[type]);
        }
    }

    private void finishBoost() {
        // Skipped when the window was never added.
        if (windowView != null) {
            try {
                windowManager.removeView(windowView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, coolingMode ? BatteryCoolingResultActivity.class : SaveResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The total goes out as a long under save_time, isAutostart is always true on this path,
        // and only the cooling screen also gets from=overheat.
        intent.putExtra("save_time", savedTimeMillis);
        intent.putExtra("isAutostart", true);
        if (coolingMode) {
            intent.putExtra("from", "overheat");
        }
        activity.startActivity(intent);
        // The listener runs only after the result screen has been started.
        if (finishListener != null) {
            finishListener.finish();
        }
    }
}
