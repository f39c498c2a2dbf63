/*
 * Runs the whole Easy Swipe flow on Robolectric in a single test. It wires up the swipe state
 * provider, the remote and swipe services and the local service, then turns the setting on and
 * expects a JobLocalService job to be scheduled. It runs that job by hand, creates the
 * SwipeService it starts, and opens the panel with a drag on the catch view. Each panel entry is
 * then tapped from a table, the state or started activity it produces is checked, and the setting
 * is finally turned off. System state is shared across the steps, so the order of the steps and of
 * the table rows matters.
 */
package com.quick.easyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fentedex.battery.TestState.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.battery.activity.JunkScanActivity;
import com.fentedex.battery.activity.SettingsActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.preference.CustomerCheckPreference;
import com.quick.easyswipe.mutex.provider.SwipeStateProvider;
import com.quick.easyswipe.swipe.service.JobLocalService;
import com.quick.easyswipe.swipe.service.SwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import unnamed.FlashlightState;
import unnamed.MutexChecker;
import unnamed.RemoteProcessManager;
import unnamed.SharedPrefsProvider;
import unnamed.SwipeMenu;
import unnamed.SwipeStateReader;

/**
 * Job 50: the swipe setting schedules the job that starts the service, a swipe opens the panel with
 * the app's functions, the tools, the favourite and the recent apps; each switch changes its state
 * and each other entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipePanelTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * Walks the tree depth-first and returns the first TextView whose text equals the label
     * exactly, case included, or null when none matches. contentEquals lets a styled CharSequence
     * match too.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's window manager shadow keeps every view added to the window manager, in the
     * order they were added.
     */
    private static List<View> windowViews(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The down time and the event time are the same, with no meta state set.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns null once the panel has been removed, which is how the test tells that an entry
     * closed it.
     */
    private static SwipeMenu panel(WindowManager wm) {
        for (View view : windowViews(wm)) {
            if (view instanceof SwipeMenu) {
                return (SwipeMenu) view;
            }
        }
        return null;
    }

    @Test
    public void theSwipeSettingStartsThePanelWhoseEntriesSwitchAndOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under the package name plus ".state_provider", so state lookups
        // made through that authority reach it.
        Robolectric.setupContentProvider(SwipeStateProvider.class, app.getPackageName() + ".state_provider");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // the host starts the ":base" process (swipe module and remote service) and binds the services
        RemoteProcessManager.getInstance().init(app);
        // Binding to PowerBatteryRemoteService hands back the binder of a service that was really
        // created, so calls through the binding reach working code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                Robolectric.buildService(PowerBatteryRemoteService.class).create().get().onBind(new Intent()));
        // Only built here; create is held back until the job has asked to start the service.
        ServiceController<SwipeService> controller = Robolectric.buildService(SwipeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SwipeService.class),
                new ComponentName(app, SwipeService.class), controller.get().onBind(null));
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // No mutex is reported before the setting is touched.
        assertFalse(MutexChecker.hasMutexOn());

        // the user switches Easy Swipe on: the remote service schedules the swipe job
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CustomerCheckPreference swipeStatus = (CustomerCheckPreference) settings.findPreference("swipe_status");
        // Calls the listener directly instead of clicking; true means the change was accepted.
        assertTrue(swipeStatus.getOnPreferenceChangeListener().onPreferenceChange(swipeStatus, true));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Checked through waitFor rather than read once, since the job may be scheduled only after
        // the listener has returned.
        waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        assertEquals(JobLocalService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // the host runs the job: it starts and binds the service that draws the catch view
        Robolectric.buildService(JobLocalService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every recorded service start, so the assertion holds whatever else was started
        // first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(SwipeService.class.getName()));
        // Robolectric does not run a started service on its own, so the test creates it once its
        // start has been recorded.
        controller.create();
        assertTrue(SwipeStateReader.isSwipeOn(app, app.getPackageName()));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = windowViews(wm);
        // Takes the catch view to be the last view added to the window manager.
        View catchView = views.get(views.size() - 1);
        // Drains the activities started so far, so that later reads only see starts caused by
        // panel taps.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // a returning user, who used WhatsApp a minute ago and Telegram 30 h ago (in the day's bucket)
        SharedPrefsProvider.getLocalStatShared(app).edit().putInt("lanuch_times", 3).putBoolean("first_enter_guide", false).commit();
        // Each row gives a package, a label and how many milliseconds ago it was last used: 60000
        // ms is one minute and 108000000 ms is 30 hours.
        for (String[] used : new String[][] {{"com.whatsapp", "WhatsApp", "60000"}, {"org.telegram", "Telegram", "108000000"}}) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = used[0];
            launcher.activityInfo.name = used[0] + ".Main";
            launcher.activityInfo.applicationInfo = new ApplicationInfo();
            launcher.activityInfo.applicationInfo.packageName = used[0];
            launcher.activityInfo.applicationInfo.nonLocalizedLabel = used[1];
            PackageInfo installed = new PackageInfo();
            installed.packageName = used[0];
            installed.applicationInfo = launcher.activityInfo.applicationInfo;
            shadowOf(app.getPackageManager()).installPackage(installed);
            // A MAIN/LAUNCHER entry scoped to the package makes the app resolvable as launchable.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(used[0]), launcher);
            // The first and last timestamps span a range wide enough to include any query window,
            // and only the last-used time differs between the two apps.
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(used[0]).setFirstTimeStamp(0)
                            .setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(System.currentTimeMillis() - Long.parseLong(used[2])).build());
        }

        // entry tapped -> what Robolectric holds afterwards; entries that open a screen close the panel
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ringer, Wi-Fi and Bluetooth get known starting states, so each toggle row below can
        // expect the opposite value.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        // Pops the next started activity and reports its component class, or its action for
        // implicit intents such as the settings screens. It fails if nothing was started.
        Supplier<Object> opened = () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        };
        // Each row holds a label, a reading taken after the tap, and the value that reading should
        // give. State carries from row to row, so Flashlight goes on and then off, and Sound moves
        // the ringer from normal to vibrate before Vibrate moves it back.
        Object[][] table = {
                {"Flashlight", (Supplier<Object>) FlashlightState.getInstance()::isOpen, true},
                {"Flashlight", (Supplier<Object>) FlashlightState.getInstance()::isOpen, false},
                {"Wi-Fi", (Supplier<Object>) wifi::isWifiEnabled, false},
                {"Bluetooth", (Supplier<Object>) bluetooth::isEnabled, true},
                {"Sound", (Supplier<Object>) audio::getRingerMode, AudioManager.RINGER_MODE_VIBRATE},
                {"Vibrate", (Supplier<Object>) audio::getRingerMode, AudioManager.RINGER_MODE_NORMAL},
                {"Airplane mode", opened, Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {"Settings", opened, Settings.ACTION_SETTINGS},
                {"Battery Saver", opened, SplashActivity.class.getName()},
                {"WhatsApp", opened, "com.whatsapp.Main"},
        };
        // the panel shows the app's six functions, the tools, the favourites and the recent apps
        touch(catchView, MotionEvent.ACTION_DOWN, 5, 100);
        touch(catchView, MotionEvent.ACTION_MOVE, 300, 100);
        // "Battery saver" and "Battery Saver" are different labels under find's case-sensitive
        // match.
        for (String label : new String[] {"Charge show", "App lock", "Memory boost", "Battery cooler", "Junk clean",
                "Battery saver", "Flashlight", "Battery Saver", "WhatsApp"}) {
            assertNotNull(label, find(panel(wm), label));
        }
        // Telegram's use 30 hours ago must not get it listed.
        assertNull(find(panel(wm), "Telegram"));
        // "Junk clean" closes the panel and goes through the splash to the junk scan
        ((View) find(panel(wm), "Junk clean").getParent()).performClick();
        assertNull(panel(wm));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Moves the clock on 10 seconds so that the splash screen's delayed forward to the junk
        // scan runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(JunkScanActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        for (Object[] row : table) {
            // Entries that open a screen close the panel, so it is opened again before the next
            // row.
            if (panel(wm) == null) {
                touch(catchView, MotionEvent.ACTION_DOWN, 5, 100);
                touch(catchView, MotionEvent.ACTION_MOVE, 300, 100);
            }
            View entry = find(panel(wm), (String) row[0]);
            assertNotNull((String) row[0], entry);
            ((View) entry.getParent()).performClick();
            // The label is the assertion message, so a failure names the entry that went wrong.
            assertEquals((String) row[0], row[2], ((Supplier<?>) row[1]).get());
        }
        // The last row opens an app, so the panel has to be closed by now.
        assertNull(panel(wm));

        // switched off in the settings, the remote service stops it
        assertTrue(swipeStatus.getOnPreferenceChangeListener().onPreferenceChange(swipeStatus, false));
        Intent[] stopped = new Intent[1];
        // Stores the stopped-service intent while polling, since the stop may arrive only after
        // the listener has returned.
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(SwipeService.class.getName(), stopped[0].getComponent().getClassName());
        // Stopping is only recorded by Robolectric, so the test destroys the service itself so
        // that it takes its catch view down.
        controller.destroy();
        assertFalse(SwipeStateReader.isSwipeOn(app, app.getPackageName()));
        assertFalse(windowViews(wm).contains(catchView));
    }
}
