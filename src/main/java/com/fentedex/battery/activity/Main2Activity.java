/*
 * Runs the app's main screen: three pages (saver, charge, clean) in a ViewPager with tappable
 * titles and an animated slider bar, a right-hand drawer whose items open feature screens, and a
 * GuideMask overlay that points new users at one feature at a time. onCreate picks the guide if
 * storage access is already granted, binds the remote battery service, builds the pager and starts
 * a background update check. The update check and the service connection share remoteService and
 * updateChecker, and ActivityHandler shows the update dialogs on the UI thread. Back presses step
 * through the mask, the drawer and page 0, and on page 0 may open a quit prompt screen for result
 * 99 before a second quick press exits the process.
 */
package com.fentedex.battery.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.GuideMask;
import com.fentedex.battery.view.GuideMask.GuideType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.BatteryChargeFragment;
import unnamed.BatteryUtils;
import unnamed.Analytics;
import unnamed.AppInfo;
import unnamed.AppListManager;
import unnamed.AppUtils2;
import unnamed.ChargeShowEnterDialog;
import unnamed.ContentPagerAdapter;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import unnamed.HuaweiPermissionDialog;
import unnamed.IBatteryService;
import unnamed.InterstitialConfig;
import unnamed.JunkCleanFragment;
import unnamed.LockShowManager;
import unnamed.LockerPreferences;
import unnamed.MainResumeEvent;
import unnamed.MemoryUtils;
import unnamed.NewVersionDialog;
import unnamed.NotificationInfoReporter;
import unnamed.OverlayPermissionDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.SaverFragment;
import unnamed.SharedPrefsProvider;
import unnamed.UpdateDialog;
import unnamed.UpdateDownloadDialog;
import unnamed.UpdateManager;

public class Main2Activity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Minimum gap that onBackPressed requires since a stored timestamp before the same kind of
     * quit prompt may show again. A stored value of 0 always passes.
     */
    private static final long MILLIS_IN_DAY = 86400000;//1000 * 60 * 60 * 24
    /**
     * Two back presses on page 0 that come closer together than this exit the app. Presses at t
     * and t+1500 ms exit, while at t+2500 ms the second press only shows the hint again.
     */
    private static final long delayMillis = 2000;
    private boolean showInterstitialAd = false;
    /**
     * Binder proxy that is set in onServiceConnected and cleared on disconnect. It is null until
     * binding completes, so every user either checks it for null or catches the failure.
     */
    public IBatteryService remoteService;
    /**
     * The "from" extra at creation. The value "smart_lock_notification_from" turns boost charging
     * on locally in onCreate and again through the service once it connects.
     */
    private String sourceFrom;

    private LinearLayout cursorLayout;
    private TextView chargeTitleView;
    private TextView saveTitleView;
    private TextView cleanTitleView;
    private ViewPager viewPager;
    private SaverFragment saveFragment;
    private BatteryChargeFragment chargeFragment;
    private JunkCleanFragment cleanFragment;
    private ImageView sliderImage;
    /**
     * Index of the page the slider last moved to. onPageSelected uses it as the start offset of
     * the next slide animation.
     */
    private int currentPage;
    /**
     * Width of one tab, which is the screen width divided by the page count. With 1080 px and
     * three pages this is 360 px.
     */
    private int pageWidth;
    private RequestQueue requestQueue;
    /**
     * Receives the messages posted by updateCheckTask and runs the delayed report in
     * handleLaunchIntent on the UI thread.
     */
    private ActivityHandler uiHandler;
    /**
     * Created on the executor thread inside updateCheckTask, so it stays null until that task
     * runs. ActivityHandler, the service connection and the install listener all read it.
     */
    private UpdateManager updateChecker;
    private ExecutorService executor;
    private DrawerLayout drawerLayout;
    private GuideMask guideMask;
    private boolean hasLaunched = false;
    private AQuery viewFinder = null;
    /**
     * Assigned whenever UpdateManager asks updateDialogFactory for a dialog. Message 999 pushes
     * the download progress into it.
     */
    private UpdateDownloadDialog progressDialog;
    /**
     * Time of the last back press on page 0 that did not exit. It starts at 0, so the first press
     * can never fall inside the two-second window.
     */
    private long lastBackPressTime = 0;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The slide runs from the old page's offset to the new one. With pageWidth 360, going
            // from page 0 to page 2 moves the bar from 0 to 720 px. setFillAfter keeps the bar
            // there because the view's own layout position never changes.
            final int left = currentPage * pageWidth;
            final int rightMargin = position * pageWidth;
            final Animation animation = new TranslateAnimation(left, rightMargin, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            sliderImage.startAnimation(animation);
            // Stored only after the start offset is computed, so the next animation begins where
            // this one ends.
            currentPage = position;
            switch (position) {
                case 0:
                    saveTitleView.setTextColor(getResources().getColor(R.color.enable_color));
                    chargeTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    cleanTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    // The saver page asks for an ad only when the saver guide is not the active
                    // guide, so no ad loads under the mask.
                    if (guideType != GuideType.BatterySave) {
                        saveFragment.getPriorityAd();
                    }
                    break;
                case 1:
                    saveTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    chargeTitleView.setTextColor(getResources().getColor(R.color.enable_color));
                    cleanTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    if (guideType == GuideType.ChargeShow || guideType == GuideType.BatterySkin) {
                        // The charge-show guide appears only while "charge_show_id_version_1" has
                        // never been stored. -100 is the default that marks it as unset.
                        final int val = SharedPrefsProvider.getLocalStatShared(Main2Activity.this).getInt("charge_show_id_version_1", -100);
                        if (val == -100) {
                            guideMask.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    saveTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    chargeTitleView.setTextColor(getResources().getColor(R.color.text_level66));
                    cleanTitleView.setTextColor(getResources().getColor(R.color.enable_color));
                    // On the clean page, a cleaning-type guide reveals the mask and calls
                    // moveToTop on the charge fragment. Any other guide type requests the clean
                    // page's ad instead.
                    if (guideType == GuideType.CpuCooling || guideType == GuideType.MemoryBoost || guideType == GuideType.JunkClean) {
                        guideMask.setVisibility(View.VISIBLE);
                        chargeFragment.moveToTop();
                    } else {
                        cleanFragment.getPriorityAd();
                    }
                    break;

            }
            // Reports the newly selected page to the inherited onFragmentChange under the same
            // names that onResume uses.
            switch (position) {
                case 0:
                    onFragmentChange("main_save");
                    break;
                case 1:
                    onFragmentChange("main_charge");
                    break;
                case 2:
                    onFragmentChange("main_clean");
                    break;
            }
        }
    };

    /**
     * Any exception from building or showing the dialog is swallowed, so a failure here cannot
     * abort initGuideMask.
     */
    private void showPromoDialog() {
        try {
            HuaweiPermissionDialog dialog = new HuaweiPermissionDialog(this);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Picks at most one guide from the launch count and the per-guide "done" flags. An unset
     * launch count reads as 1 and counts as the first launch. For example, with launchTimes 3, the
     * clean guide done and charge-show not done, the result is ChargeShow. guideType is not reset
     * to NULL here, so it keeps its previous value when no branch matches.
     */
    private void initGuideMask() {
        final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        final int launchTimes = sp.getInt("lanuch_times", 1);
        if (launchTimes == 1) {
            if (!sp.getBoolean("guide_type_battery_saver", false)) {
                guideMask.setType(GuideType.BatterySave);
                guideType = GuideType.BatterySave;
            }
            // The two literals match when case is ignored, so every first-launch call shows the
            // dialog.
            if ("HUAWEI".equalsIgnoreCase("huawei")) {
                showPromoDialog();
            }
        } else if (launchTimes > 1) {
            if (!sp.getBoolean("guide_type_battery_clean", false)) {
                guideMask.setType(GuideType.JunkClean);
                guideType = GuideType.JunkClean;
            } else if (!sp.getBoolean("guide_type_charging_show", false)) {
                guideMask.setType(GuideType.ChargeShow);
                guideType = GuideType.ChargeShow;
            }
        }
        // A chosen guide starts INVISIBLE and is revealed later by page selection, onCreate or the
        // permission callbacks. With no guide the mask is GONE, which onBackPressed treats as "no
        // mask showing".
        guideMask.setVisibility(guideType == GuideType.NULL ? GuideMask.GONE : GuideMask.INVISIBLE);
    }

    /**
     * Called from onCreate and from onNewIntent. "schedule_time" reports the notification open 300
     * ms later through uiHandler. "toolbar_main_jump" forwards the toolbar type, or -1 if it is
     * not an int, to MainJumpActivity.
     */
    private void handleLaunchIntent() {
        if (getIntent().hasExtra("from")) {
            String from = getIntent().getStringExtra("from");
            if ("schedule_time".equals(from)) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationInfoReporter reporter = new NotificationInfoReporter(Main2Activity.this);
                        reporter.sendNotificationInfoToServer("notification_schedule_time", "2");
                    }
                }, 300);
            } else if ("toolbar_main_jump".equals(from) && getIntent().hasExtra("toolbar_type")) {
                Intent intent = new Intent(this, MainJumpActivity.class);
                intent.putExtra("from", "toolbar_main_jump");
                intent.putExtra("toolbar_type", getIntent().getIntExtra("toolbar_type", -1));
                startActivity(intent);
            }
        }
    }

    /**
     * Lets the hosted fragments ask which page is currently on screen.
     */
    public int currentFragmentIndex() {
        return viewPager.getCurrentItem();
    }

    public GuideType getGuideType() {
        return guideType;
    }

    /**
     * This handler and the other public View-taking handlers below are bound by name through
     * AQuery in onCreate. Renaming them or changing their signature breaks those click bindings.
     */
    public void mainMoreClick(View view) {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void menuAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Opens the system overlay-permission settings for this package. FLAG_ACTIVITY_NO_HISTORY
     * keeps that settings screen off the back stack once the user leaves it.
     */
    private OverlayPermissionDialog.OverlayPermissionListener overlayPermissionListener = new OverlayPermissionDialog.OverlayPermissionListener() {

        @Override
        public void openPopupWindow() {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Main2Activity.this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            overridePendingTransition(0, 0);
            Main2Activity.this.startActivity(intent);
        }
    };

    /**
     * Without overlay permission this only shows the permission dialog. Otherwise it marks the
     * app-lock guide as seen, which also switches off the first-time app-lock quit prompt. It then
     * opens the lock screen if the locker is already enabled, or step 1 of its guide if not.
     */
    public void menuAppLockClick(View view) {
        if (!BatteryUtils.canDrawOverlays(this)) {
            OverlayPermissionDialog dialog = new OverlayPermissionDialog(this);
            dialog.setListener(overlayPermissionListener);
            dialog.show();
        } else {
            Intent intent = new Intent();
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
            sp.edit().putBoolean("guide_type_app_lock", true).commit();
            SharedPreferences guideShared = LockerPreferences.getGuideSettingShared(this);
            boolean isEnabled = guideShared.getBoolean("locker_enable", false);
            if (isEnabled) {
                intent.setClass(this, AppLockerPreActivity.class);
            } else {
                intent.setClass(this, ApplockerGuideStep1Activity.class);
            }
            intent.putExtra("click_from", "main_menu");
            startActivity(intent);
        }
    }

    public void menuBackClick(View view) {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void menuBatteryCenter(View view) {
        startActivity(new Intent(this, DetailsActivity.class));
    }

    public void menuBatteryCooler(View view) {
        final Intent intent = new Intent(this, BatteryCoolingActivity.class);
        intent.putExtra("overheating.from_where", "main_page");
        intent.putExtra("click_from", "main_menu");
        startActivity(intent);
    }

    public void menuBatterySkin(View view) {
        startActivity(new Intent(this, ChangeSkinActivity.class));
    }

    public void menuChargeRecord(View view) {
        startActivity(new Intent(this, ChargeRecordActivity.class));
    }

    /**
     * Setting the flag stops initGuideMask from choosing the ChargeShow guide on later launches.
     * The boost-charging setting then decides between opening the screen and showing the enable
     * dialog.
     */
    public void menuChargeShow(View view) {
        final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        sp.edit().putBoolean("guide_type_charging_show", true).commit();
        if (BatteryUtils.isOpenBoostChargingLocal(this)) {
            FlurryAgent.logEvent("Guide-ChargeShow");
            startActivity(new Intent(this, ChargeShowActivity2.class));
        } else {
            FlurryAgent.logEvent("ChargeShowEnterDialog-show");
            ChargeShowEnterDialog enterDialog = new ChargeShowEnterDialog(this);
            enterDialog.show();
        }
    }

    /**
     * A CPU temperature of 0 or below is treated as "no sensor", and only a toast is shown.
     */
    public void menuCpuCooler(View view) {
        if (DeviceUtils.getCpuTemp(this, LockShowManager.StatSource.LOCAL) > 0) {
            Intent intent = new Intent(this, CPUCoolerActivity.class);
            intent.putExtra("from", "main_menu");
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.cup_cooler_unsupport), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setting this flag ends the JunkClean guide and the first-time junk prompt in onBackPressed.
     */
    public void menuJunkClean(View view) {
        final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        sp.edit().putBoolean("guide_type_battery_clean", true).commit();
        Intent intent = new Intent(this, JunkScanActivity.class);
        intent.putExtra("from", "main_menu");
        startActivity(intent);
    }

    public void menuLionFamily(View view) {
        startActivity(new Intent(this, LionFamilyActivity.class));
    }

    /**
     * Android O and above get a separate memory boost screen. Both screens receive the same "from"
     * extra.
     */
    public void menuMemoryBoost(View view) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(this, MemoryBoostActivityForAndroidO.class);
        } else {
            intent = new Intent(this, MemoryBoostActivity.class);
        }
        intent.putExtra("from", "main_menu");
        startActivity(intent);
    }

    public void menuPowerProtect(View view) {
        startActivity(new Intent(this, PowerProtectActivity.class));
    }

    public void menuRanking(View view) {
        startActivity(new Intent(this, RankingActivity.class));
    }

    public void menuSave(View view) {
        Intent intent = new Intent(this, BatterySaverActivity.class);
        intent.putExtra("click_from", "main_menu");
        startActivity(intent);
    }

    public void menuSaveMode(View view) {
        startActivity(new Intent(this, SaverActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 is the QuitGuideActivity started from onBackPressed. Result 1 means the
        // user chose to quit, and result 3 means the user chose to go to cleaning.
        if (requestCode == 99) {
            if (resultCode == 1) {
                sendUserOpertorPathToServer();
                sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
                // Re-arms the quit prompts for the next session, because showing a prompt cleared
                // this flag.
                sp.edit().putBoolean("main_activity_is_alert_dialog", true).commit();
                InterstitialConfig config = BatteryUtils.getLocalServerConfigration(this).interstitialConfig;
                // Both branches finish and then kill the process 200 ms later. The interstitial
                // check does not change what happens.
                if (null != config && config.isShow(this, true)) {
                    finish();
                    // The delay lets finish() start before System.exit ends the process.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 200);
                } else {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 200);
                }
            } else if (resultCode == 3) {
                // Switches to the clean page with the JunkClean type set but the mask hidden.
                guideMask.setType(GuideType.JunkClean);
                guideType = GuideType.JunkClean;
                guideMask.setVisibility(View.GONE);
                viewPager.setCurrentItem(2, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in a fixed order: first dismiss a showing guide mask, then close the
        // drawer, and only after that consider quitting. Any state other than GONE counts as a
        // showing mask, including INVISIBLE.
        if (guideMask.getVisibility() != View.GONE) {
            guideMask.setVisibility(View.GONE);
            // Dismissing the mask on the saver page queues the JunkClean guide instead. On any
            // other page it clears the guide.
            if (viewPager.getCurrentItem() == 0) {  //back at  save fragment
                guideType = GuideType.JunkClean;
                guideMask.setType(GuideType.JunkClean);
            } else {
                guideType = GuideType.NULL;
                guideMask.setType(GuideType.NULL);
            }
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        // Only page 0 can lead to quitting. Other pages fall through to the final branch and
        // return to page 0.
        if (viewPager.getCurrentItem() == 0) {
            long currentTime = System.currentTimeMillis();
            long nowTime = new Date().getTime();
            final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
            long junkSize = sp.getLong("junk_clean_size", 0);
            // Used memory as a rounded percentage. With 4000 MB total and 1000 MB available this
            // gives 75, which meets the 70 threshold below.
            long memoryPercent = Math.round((float) (MemoryUtils.getTotalMemory(this) - MemoryUtils.getAvailMemory(this)) / MemoryUtils.getTotalMemory(this) * 1.0 * 100);
            // Without a charge fragment the temperature reads 0, so the cooling prompt cannot
            // fire.
            int temperature = chargeFragment != null ? chargeFragment.getTemperature() : 0;
            final SharedPreferences sp2 = SharedPrefsProvider.getLocalStatShared(this);
            final SharedPreferences guideShared = LockerPreferences.getGuideSettingShared(this);
            sp2.getInt("charge_show_id_version_1", -100);
            long junk_clean_quit_result_time = sp2.getLong("junk_clean_quit_result_time", 0);
            long junk_clean_quit_dialog_time = sp2.getLong("junk_clean_quit_dialog_time", 0);
            long memory_boost_quit_result_time = sp2.getLong("memory_boost_quit_result_time", 0);
            long memory_boost_quit_result_dialog_time = sp2.getLong("memory_boost_quit_result_dialog_time", 0);
            long battery_cooling_quit_result_time = sp2.getLong("battery_cooling_quit_result_time", 0);
            long battery_cooling_quit_result_dialog_time = sp2.getLong("battery_cooling_quit_result_dialog_time", 0);
            long app_locke_set_page_time = sp2.getLong("app_locke_set_page_time", 0);
            long app_locke_set_page_dialog_time = sp2.getLong("app_locke_guide_set_page_dialog_time", 0);
            boolean isEnabled = guideShared.getBoolean("locker_enable", false);
            // Defaults to true. It is set false whenever a prompt is launched and back to true
            // only on an actual exit. If the user returns from a prompt without quitting, later
            // back presses skip straight to the double-press check.
            boolean isQuitGuideDialog = sp2.getBoolean("main_activity_is_alert_dialog", true);

            boolean isOpenAutoSave = BatteryUtils.isOpenAutoSaverLocal(this);
            long auto_save_quit_dialog_time = sp2.getLong("quit_dialog_auto_save_open_time", 0);
            // Prompt priority: auto-save (daily, while it is off), then first-time junk, then
            // first-time app lock, then junk of at least 2 MiB (daily), then app lock while
            // disabled (daily), then memory of at least 70%, then temperature of at least 40. The
            // first match opens QuitGuideActivity for request 99 and returns.
            if (isQuitGuideDialog) {
                //show auto save dialog
                if (currentTime - auto_save_quit_dialog_time > MILLIS_IN_DAY && !isOpenAutoSave) {
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_auto_save_prompt);
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("auto_save");
                    return;
                    //junk guide
                } else if (!sp.getBoolean("guide_type_battery_clean", false)) {
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_clear_prompt);
                    i.putExtra("long_data", junkSize);
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("junk_clean");
                    return;
                    //applcok guide
                } else if (!sp.getBoolean("guide_type_app_lock", false)) {
                    AppListManager manager = new AppListManager(this);
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_applocke_prompt);
                    i.putExtra("int_data", manager.getExistImportantApps().size());
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    sp2.edit().putBoolean("guide_type_app_lock", true).commit(); //这里不加又要弹一次
                    Analytics.MainQuitType("applock");
                    return;
                } else if (currentTime - junk_clean_quit_result_time > MILLIS_IN_DAY && currentTime - junk_clean_quit_dialog_time > MILLIS_IN_DAY && junkSize >= 2.0f * 1024 * 1024) {
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_clear_prompt);
                    i.putExtra("long_data", junkSize);
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("junk_clean");
                    return;
                } else if (currentTime - app_locke_set_page_time > MILLIS_IN_DAY && currentTime - app_locke_set_page_dialog_time > MILLIS_IN_DAY && !isEnabled) {
                    AppListManager manager = new AppListManager(this);
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_applocke_prompt);
                    i.putExtra("int_data", manager.getExistImportantApps().size());
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("applock");
                    return;
                } else if (currentTime - memory_boost_quit_result_time > MILLIS_IN_DAY && currentTime - memory_boost_quit_result_dialog_time > MILLIS_IN_DAY && memoryPercent >= 70) {
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_memory_boost_prompt);
                    // The prompt receives the fixed threshold 70, not the measured percentage. The
                    // cooling prompt below does the same with 40.
                    i.putExtra("int_data", 70);
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("memory_boost");
                    return;
                } else if (currentTime - battery_cooling_quit_result_time > MILLIS_IN_DAY && currentTime - battery_cooling_quit_result_dialog_time > MILLIS_IN_DAY && temperature >= 40) {
                    Intent i = new Intent(this, QuitGuideActivity.class);
                    i.putExtra("layout_id", R.layout.dialog_quit_cooling_prompt);
                    i.putExtra("int_data", 40);
                    startActivityForResult(i, 99);
                    sp2.edit().putBoolean("main_activity_is_alert_dialog", false).commit();
                    Analytics.MainQuitType("battery_cooler");
                    return;
                }
            }

            // A second press within delayMillis does what a quit result of 1 does in
            // onActivityResult: it reports the path, ends quick charging, re-arms the prompts and
            // exits.
            if (nowTime - lastBackPressTime < delayMillis) {
                sendUserOpertorPathToServer();
                sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                sp2.edit().putBoolean("main_activity_is_alert_dialog", true).commit();
                InterstitialConfig config = BatteryUtils.getLocalServerConfigration(this).interstitialConfig;
                // Both branches finish and exit in the same way. Only the config and VIP check
                // decide which branch runs.
                if (null != config && config.isShow(this, false) && !AppUtils2.isVip(this)) {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 200);
                } else {
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 200);
                }
            } else {
                // The first press only records its time and shows the "press again" hint. The hint
                // is skipped if the activity is already finishing.
                lastBackPressTime = nowTime;
                if (!isFinishing()) {
                    Toast.makeText(this, getResources().getString(R.string.quithint), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }


    /**
     * The current guide, shared by the page listener, the back handling, onResume and the
     * fragments through getGuideType and setGuideType. NULL means no guide.
     */
    GuideType guideType = GuideType.NULL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Analytics.flurryFunction("主界面界面", getIntent().getStringExtra("click_from"));
        showInterstitialAd = getIntent().getBooleanExtra("isShowInterstitialAd", false);
        sourceFrom = getIntent().getStringExtra("from");
        // Turns boost charging on locally now. onServiceConnected sets the same switch on the
        // service once it is bound.
        if ("smart_lock_notification_from".equals(sourceFrom)) {
            BatteryUtils.openBoostCharging(this);
        }

        requestQueue = Volley.newRequestQueue(this);
        viewFinder = new AQuery(this);
        uiHandler = new ActivityHandler(this);
        executor = Executors.newCachedThreadPool();

        guideMask = (GuideMask) findViewById(R.id.guide_mask);
        // The guide is chosen here only when storage access is already granted. Otherwise the
        // permission request further down leads to onPermissionsGranted or onPermissionsDenied,
        // which both choose it.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initGuideMask();
        }
        // Binding is asynchronous, so remoteService is still null for the rest of onCreate and
        // possibly while updateCheckTask runs.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        handleLaunchIntent();
        chargeTitleView = (TextView) findViewById(R.id.tv_title_charge);
        cleanTitleView = (TextView) findViewById(R.id.tv_title_clean);
        saveTitleView = (TextView) findViewById(R.id.tv_title_save);
        cursorLayout = (LinearLayout) findViewById(R.id.ll_cursor);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewFinder.id(R.id.main_more).clicked(this, "mainMoreClick");
        viewFinder.id(R.id.rl_title_save).clicked(this, "titleSaveClick");
        viewFinder.id(R.id.rl_title_clean).clicked(this, "titleCleanClick");
        viewFinder.id(R.id.rl_title_charge).clicked(this, "titleChargeClick");
        viewFinder.id(R.id.ll_lock).clicked(this, "menuAppLockClick");


        viewFinder.id(R.id.menu_back_btn).clicked(this, "menuBackClick");
        viewFinder.id(R.id.menu_setting_btn).clicked(this, "settingClick");
        viewFinder.id(R.id.menu_applock_layout).clicked(this, "menuAppLockClick");
        viewFinder.id(R.id.menu_lion_family_layout).clicked(this, "menuLionFamily");
        viewFinder.id(R.id.menu_save_layout).clicked(this, "menuSave");
        viewFinder.id(R.id.menu_battery_cooler_layout).clicked(this, "menuBatteryCooler");
        viewFinder.id(R.id.menu_battery_center_layout).clicked(this, "menuBatteryCenter");
        viewFinder.id(R.id.menu_protect_layout).clicked(this, "menuPowerProtect");
        viewFinder.id(R.id.menu_mode_layout).clicked(this, "menuSaveMode");
        viewFinder.id(R.id.menu_ranking_layout).clicked(this, "menuRanking");
        viewFinder.id(R.id.menu_show_layout).clicked(this, "menuChargeShow");
        viewFinder.id(R.id.menu_skin_layout).clicked(this, "menuBatterySkin");
        viewFinder.id(R.id.menu_record_layout).clicked(this, "menuChargeRecord");
        viewFinder.id(R.id.menu_junk_clean_layout).clicked(this, "menuJunkClean");
        viewFinder.id(R.id.menu_memory_boost).clicked(this, "menuMemoryBoost");
        viewFinder.id(R.id.menu_cpu_cooler_layout).clicked(this, "menuCpuCooler");
        viewFinder.id(R.id.menu_about).clicked(this, "menuAbout");

        // The order here fixes the indices 0 = saver, 1 = charge and 2 = clean that every page
        // switch in this class relies on.
        ArrayList<Fragment> contents = new ArrayList<>();
        saveFragment = SaverFragment.newInstance();
        chargeFragment = BatteryChargeFragment.newInstance();
        cleanFragment = JunkCleanFragment.newInstance();
        contents.add(saveFragment);
        contents.add(chargeFragment);
        contents.add(cleanFragment);


        int screenWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        pageWidth = (screenWidth / contents.size());
        sliderImage = new ImageView(this);
        sliderImage.setImageResource(R.drawable.main_pager_slider);
        sliderImage.setScaleType(ImageView.ScaleType.MATRIX);
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        // The bar spans one tab minus padding on each side. Its horizontal scale is that width
        // divided by the decoded pager_slider bitmap's width. With pageWidth 360, padding 8 and a
        // 100 px bitmap, actualWidth is 344 and the scale is 3.44.
        final int actualWidth = (pageWidth - padding * 2);
        final Bitmap bm0 = BitmapFactory.decodeResource(getResources(), R.drawable.pager_slider);
        final int width = bm0.getWidth();
        final float scale = (float) actualWidth / width;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(actualWidth, BatteryUtils.dpToPx(this, 4));
        params.gravity = Gravity.BOTTOM;
        sliderImage.setLayoutParams(params);
        cursorLayout.addView(sliderImage, params);
        // preScale is applied before the translation, so the image is first stretched horizontally
        // and then shifted right by the padding. The height keeps a scale of 1.
        final Matrix mat = new Matrix();
        mat.postTranslate(padding, 0);
        mat.preScale(scale, 1);
        sliderImage.setImageMatrix(mat);

        ContentPagerAdapter adapter = new ContentPagerAdapter(getSupportFragmentManager());
        adapter.setContents(contents);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // A limit of 3 keeps all three pages created, so the fragment fields stay attached while
        // other pages are shown.
        viewPager.setOffscreenPageLimit(3);

        // A saver or cooling guide is shown straight away on page 0. Otherwise the saver page's ad
        // is requested.
        if (guideType == GuideType.BatteryCooling || guideType == GuideType.BatterySave) {
            guideMask.setVisibility(View.VISIBLE);
        } else {
            saveFragment.getPriorityAd();
        }

        Analytics.MainPageType("save");
        // Runs on a cached-pool thread. The service may not be bound yet, which is why
        // onServiceConnected pushes the update info a second time.
        executor.execute(updateCheckTask);
        final String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Request code 10086. Results come back through onRequestPermissionsResult, which
            // hands them to EasyPermissions, which in turn calls the grant or deny callback.
            EasyPermissions.requestPermissions(this, getString(R.string.file_access_permission1), 10086, perms);
        }
        Analytics.flurryFloatPermission(DeviceUtils2.judgeFloatWindowPermission(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws if the connection was never bound, so that case is caught and
            // only printed.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != requestQueue) {
            // Cancels the Volley requests tagged with this activity.
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleLaunchIntent reads the new extras rather than
        // the original ones.
        setIntent(intent);
        handleLaunchIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Denial and grant take the same path, so the guide is set up either way. pendingGuide makes
     * the next onResume keep this guide instead of replacing it with JunkClean.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        initGuideMask();
        if (guideType == GuideType.BatteryCooling || guideType == GuideType.BatterySave) {
            pendingGuide = true;
            guideMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initGuideMask();
        if (guideType == GuideType.BatteryCooling || guideType == GuideType.BatterySave) {
            pendingGuide = true;
            guideMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Starts true so the first onResume after creation skips the JunkClean override. onResume
     * clears it, so later resumes switch to the JunkClean guide until cleaning has been done. The
     * permission callbacks set it again.
     */
    private boolean pendingGuide = true;//默认为忽略引导的   因为 针对click_gide放在onresume去做

    @Override
    public void onResume() {
        super.onResume();
        // LocalService is started again on every resume. A service that is already running
        // receives another start command.
        startServices();
        EventBus.getDefault().post(new MainResumeEvent());
        final SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(this);
        // Applies the queued JunkClean guide on resumes after the first, as long as cleaning has
        // never been done.
        if (!pendingGuide && !shared.getBoolean("guide_type_battery_clean", false)) {
            guideMask.setType(GuideType.JunkClean);
            guideType = GuideType.JunkClean;
        }
        pendingGuide = false;
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                // Ads load only for non-VIP users and only when the current page's own guide is
                // not the active one.
                if (saveFragment != null && guideType != GuideType.BatterySave && !AppUtils2.isVip(this)) {
                    saveFragment.getPriorityAd();
                }
                Analytics.MainPageType("save");
            } else if (viewPager.getCurrentItem() == 2) {
                if (cleanFragment != null && guideType != GuideType.JunkClean && !AppUtils2.isVip(this)) {
                    cleanFragment.getPriorityAd();
                }
                Analytics.MainPageType("clean");
            } else if (viewPager.getCurrentItem() == 1) {
                Analytics.MainPageType("charge");
            }
        }

        // Reports the visible page again, because returning from another screen does not fire
        // onPageSelected.
        if (viewPager.getCurrentItem() == 0) {
            onFragmentChange("main_save");
        } else if (viewPager.getCurrentItem() == 1) {
            onFragmentChange("main_charge");
        } else if (viewPager.getCurrentItem() == 2) {
            onFragmentChange("main_clean");
        }

        if (finishOnResume || finishPending) {
            if (finishOnResume) {
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 200);
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes out the stored usage-path JSON and sends it through the service. If the last
     * "operator" entry is HomePage, its last fragment gets an end time and a duration in seconds.
     * The whole path then gets an app end time, a total duration and an exit type. A fragment
     * started 10,000 ms ago gets an operator_time of 10.
     */
    public void sendUserOpertorPathToServer() {

        final SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        String path = sp.getString("user_operator_path", "");
        try {
            final JSONObject pathJson = new JSONObject(path);
            final JSONArray operatorArray = pathJson.getJSONArray("operator");
            final int operatorSize = operatorArray.length();
            // An empty "operator" array makes this index -1, which throws. The catch below then
            // drops the report.
            final JSONObject lastOperator = operatorArray.getJSONObject(operatorSize - 1);
            String pageName = lastOperator.getString("page_name");
            if ("HomePage".equals(pageName)) {
                final JSONArray chileFragments = lastOperator.getJSONArray("fragments");
                int size = chileFragments.length();
                if (size > 0) {
                    JSONObject lastFragment = chileFragments.getJSONObject(size - 1);
                    lastFragment.put("end_time", System.currentTimeMillis());
                    long startTime = lastFragment.getLong("start_time");
                    long duration = (System.currentTimeMillis() - startTime) / 1000;
                    lastFragment.put("operator_time", duration);
                }
            }
            pathJson.put("app_end_time", System.currentTimeMillis());
            long appStartTime = pathJson.getLong("app_start_time");
            long appUseTime = (System.currentTimeMillis() - appStartTime) / 1000;
            pathJson.put("operator_time", appUseTime);
            pathJson.put("exit_type", "back_pressed");
            remoteService.sendUserPathToServer(pathJson.toString());
            // The stored path is cleared only after the send returns. Any earlier exception, such
            // as a malformed or empty string or an unbound service, leaves it in place.
            sp.edit().putString("user_operator_path", "").commit();
        } catch (Exception e) {
        }
    }

    /**
     * Connection and update check can finish in either order. Whichever comes second pushes the
     * update info to the service, so the info reaches it in both cases.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Wraps the raw binder in the service interface. Every later service call in this
            // class goes through this proxy.
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            if (chargeFragment != null) {
                // The calendar is set up only once the service exists, since the charge fragment
                // depends on it.
                chargeFragment.initCalendar();
            }
            if ("smart_lock_notification_from".equals(sourceFrom)) {
                try {
                    remoteService.setBoostChargingSwitcher(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                if (updateChecker != null) {
                    remoteService.updateNewversionInfo(updateChecker.getUpdateInfo().isForceUpdate(), updateChecker.getUpdateInfo().getNewestVersion());
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            remoteService = null;
        }
    };

    public void setGuideType(GuideType guideType) {
        this.guideType = guideType;
    }

    private boolean finishOnResume = false;
    private boolean finishPending = false;

    /**
     * Lets fragments place the mask's transparent click area at screen coordinates x and y.
     */
    public void setGuideMaskClickViewPosition(int x, int y) {
        guideMask.setBlankClickView(x, y);
    }

    public void setGuideMaskVisibility(int visibility) {
        guideMask.setVisibility(visibility);
    }

    /**
     * Lets the fragment that owns the current guide decide what a tap on the mask does.
     */
    public void setGuideMaskClickListener(View.OnClickListener onClickListener) {
        guideMask.setOnClickFunction(onClickListener);
    }

    public void setGuideBmp(int bmpDrawableRes, int viewResId) {
        guideMask.setMaskViewBmp(bmpDrawableRes, viewResId);
    }

    /**
     * Android O and above require startForegroundService for a start that may come from the
     * background. Any failure to start is caught and printed.
     */
    protected void startServices() {
        try {
            Intent intentService = new Intent(this, LocalService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intentService);
            } else {
                startService(intentService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this main screen after opening settings, so going back from settings does not return
     * to it.
     */
    public void settingClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawers();
        finish();
    }

    public void titleChargeClick(View view) {
        viewPager.setCurrentItem(1);
    }

    public void titleCleanClick(View view) {
        viewPager.setCurrentItem(2);
    }

    public void titleSaveClick(View view) {
        viewPager.setCurrentItem(0);
    }


    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     * Messages are dropped once it is gone or finishing. The codes are 12 (update dialog), 13
     * (new-version notes), 16 (install prompt) and 999 (download progress).
     */
    static final class ActivityHandler extends Handler {
        private WeakReference<Main2Activity> activityRef;

        public ActivityHandler(final Main2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final Main2Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 12) {
                final UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setListener(activity.installDialogListener);
                dialog.show();
                dialog.setDescription(activity.updateChecker.getUpdateInfo().getTitle(), activity.updateChecker.getUpdateInfo().getDescription());
                final int versionCode = activity.updateChecker.getUpdateInfo().getNewestVersion();
                // Records the version whose notes were shown. updateCheckTask compares this value
                // with the installed version before sending message 13.
                SharedPrefsProvider.getLocalStatShared(activity).edit().putInt("new_version_introduce", versionCode).apply();
            } else if (msg.what == 13) {
                // The notes dialog appears only when both the title and the description are
                // non-empty.
                if (activity.updateChecker != null && !TextUtils.isEmpty(activity.updateChecker.getUpdateInfo().getTitle()) && !TextUtils.isEmpty(activity.updateChecker.getUpdateInfo().getDescription())) {
                    final NewVersionDialog dialog = new NewVersionDialog(activity, false);
                    dialog.show();
                    dialog.setTv_title(activity.updateChecker.getUpdateInfo().getTitle());
                    dialog.setTv_content(activity.updateChecker.getUpdateInfo().getDescription());
                    SharedPrefsProvider.getLocalStatShared(activity).edit().putInt("new_version_introduce", activity.updateChecker.getUpdateInfo().getNewestVersion()).apply();
                }
            } else if (msg.what == 16) {
                activity.showInstallDialog();
            } else if (msg.what == 999) {
                // The progress dialog exists only after UpdateManager has requested it through
                // updateDialogFactory.
                activity.progressDialog.setProgress(activity.updateChecker.getProgress());
            }
        }


    }

    /**
     * Builds the UpdateManager off the UI thread and decides which update flow to start. In store
     * mode it posts 12 when an update is available, or 13 when unseen notes should be shown. In
     * APK mode it compares the server's newest version with the service's stored APK info. For
     * example, with 40 installed, 41 stored and 41 on the server, the server is not newer, 40 < 41
     * and the file exists, so it posts 16.
     */
    private Runnable updateCheckTask = new Runnable() {
        @Override
        public void run() {
            final SharedPreferences prefs = getSharedPreferences("firstlaunch", 0);
            final Resources res = Main2Activity.this.getResources();
            final Configuration config = res.getConfiguration();
            final Locale locale = config.locale;
            updateChecker = new UpdateManager(Main2Activity.this, prefs, uiHandler, updateDialogFactory, locale);

            if (null != remoteService) {
                try {
                    remoteService.updateNewversionInfo(updateChecker.getUpdateInfo().isForceUpdate(), updateChecker.getUpdateInfo().getNewestVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Store mode never touches the downloaded APK. It only decides between the update
            // dialog and the release-notes dialog.
            if (updateChecker.getUpdateInfo().isGooglePlay()) {
                if (updateChecker.isUpdatable()) {
                    uiHandler.sendEmptyMessage(12);
                } else {
                    final int version_code = SharedPrefsProvider.getLocalStatShared(Main2Activity.this).getInt("new_version_introduce", -1);
                    if (AppInfo.getApkVersion(Main2Activity.this) != version_code) {
                        if (updateChecker.isShowUpdateInfo()) {
                            uiHandler.sendEmptyMessage(13);
                        }
                    }
                }
            } else {
                try {
                    // The same Downloads/nextVersion.apk that the install listener opens.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "nextVersion.apk";
                    final File file = new File(path);
                    int mVersionCode = AppInfo.getApkVersion(Main2Activity.this);
                    String apkUpdateInfo = "";
                    if (null != remoteService) {
                        // With no service bound the info stays empty, and the code falls to the
                        // branch that uses the server's info directly.
                        apkUpdateInfo = remoteService.getApkUpdateInfo();
                    }
                    if (!TextUtils.isEmpty(apkUpdateInfo)) {
                        JSONObject jsonObject = new JSONObject(apkUpdateInfo);
                        int serVersionCode = updateChecker.getUpdateInfo().getNewestVersion();
                        // A server version newer than the stored APK means a fresh download. A
                        // stored APK newer than the installed app means either installing the
                        // existing file or downloading it again.
                        if (serVersionCode > jsonObject.getInt("apk_version")) {
                            remoteService.downloadPBApk(serVersionCode, updateChecker.getUpdateInfo().getUrl(), updateChecker.getUpdateInfo().getTitle(), updateChecker.getUpdateInfo().getDescription());
                        } else if (mVersionCode < jsonObject.getInt("apk_version")) {
                            if (file.exists()) {
                                uiHandler.sendEmptyMessage(16);
                            } else {
                                remoteService.downloadPBApk(jsonObject.getInt("apk_version"), jsonObject.getString("apk_url"), jsonObject.getString("title"), jsonObject.getString("description"));
                            }
                        }
                    } else {
                        if (updateChecker.getUpdateInfo().isUpdatable()) {
                            remoteService.downloadPBApk(updateChecker.getUpdateInfo().getNewestVersion(), updateChecker.getUpdateInfo().getUrl(), updateChecker.getUpdateInfo().getTitle(), updateChecker.getUpdateInfo().getDescription());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Shows the install prompt for the APK described by the service's stored info, then writes
     * back show_times increased by one and today's show_date. A missing key throws before the
     * write-back, so the count only grows when the dialog was fully set up.
     */
    public void showInstallDialog() {
        if (null != remoteService) {
            try {
                String apkUpdateInfo = remoteService.getApkUpdateInfo();
                JSONObject jsonObject = new JSONObject(apkUpdateInfo);
                final UpdateDialog dialog = new UpdateDialog(Main2Activity.this);
                dialog.setListener(installDialogListener);
                dialog.show();
                dialog.setUpdateBtn(getString(R.string.install_now));
                dialog.setDescription(jsonObject.getString("title"), jsonObject.getString("description"));
                dialog.setHeaderText(getString(R.string.new_version_prepared));
                int show_times = jsonObject.getInt("show_times");
                jsonObject.put("show_times", show_times + 1);
                jsonObject.put("show_date", BatteryUtils.getDateStringForToday());
                remoteService.updateApkUpdateInfo(jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the archive parses, has signatures, declares this same package and is
     * signed by exactly the installed set of certificates. The comparison ignores order because
     * both sides are HashSets. Any exception returns false.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            final PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * UpdateManager calls this for its progress dialog. Each call makes a new dialog and replaces
     * progressDialog, which message 999 updates.
     */
    private UpdateManager.DialogProvider updateDialogFactory = new UpdateManager.DialogProvider() {

        @Override
        public Dialog getDialog() {
            progressDialog = new UpdateDownloadDialog(Main2Activity.this);
            return progressDialog;
        }
    };

    private UpdateDialog.UpdateListener installDialogListener = new UpdateDialog.UpdateListener() {

        @Override
        public void goDown() {
            // Store mode hands off to updateChecker. Otherwise the downloaded file is installed
            // only if it exists and passes the signature check.
            if (null != updateChecker && updateChecker.getUpdateInfo().isGooglePlay()) {
                updateChecker.update();
            } else {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                final File file = new File(path, "nextVersion.apk");
                // Both early returns skip the finish() at the end, so the main screen stays open
                // when nothing can be installed.
                if (!file.exists()) {
                    return;
                }
                if (!hasMatchingSignature(file)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Hands the package installer the downloaded APK: from Android 7 through the
                // FileProvider, as a file: URI may no longer leave the app.
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(Main2Activity.this, getPackageName() + ".fileprovider", file)
                        : Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                // Lets the package installer read the content URI that FileProvider handed out.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
            // Every path that reaches this line closes the main screen after handing off the
            // update.
            finish();
        }

        @Override
        public void cancel() {
            // Declining a forced update closes the remote service and then kills the process.
            // Declining an optional update does nothing here.
            if (updateChecker.getUpdateInfo().isForceUpdate()) {
                if (remoteService != null) {
                    try {
                        remoteService.closeSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.exit(0);
            }
        }
    };

    // swallows the back key
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };

}
