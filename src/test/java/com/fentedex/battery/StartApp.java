/*
 * Drives the app through one Robolectric run and prints what it shows, screen by screen, with no
 * checks. The test sends a sticky battery broadcast, binds the remote service, opens the splash
 * screen, then follows each screen it started into the home screen, its tabs, every menu entry and
 * the Back presses. launch builds each next screen from the intent a screen started, hostServices
 * creates and starts each service the app queued, and idle moves the main looper's clock so
 * delayed work runs. The services map is shared by these steps. print and walk turn a screen into
 * indented lines of its visible text.
 */
package com.fentedex.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import example.server.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts the app as its user does and prints what each screen shows.
 * Robolectric is the phone: it creates PBApplication from the manifest, and this class does the
 * host's part (the sticky battery broadcast, the services started and bound, following each
 * screen into the next). No assertions; surefire's default patterns don't pick it up.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
    /**
     * One controller per service, keyed by fully qualified class name; the remote service is put
     * here at bind time, so a later start of the same class reuses the bound instance instead of
     * creating a second one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The server is up before Robolectric creates PBApplication, whose start fetches from it. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        // The user has let the app draw over other apps, as the app lock and the saver ask.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Printing the class name shows which Application class Robolectric created from the
        // manifest.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application: " + app.getClass().getName());

        // Values are raw, as BatteryManager delivers them: level 76 over scale 100 is 76 %,
        // temperature is in tenths of a degree so 312 is 31.2 C, voltage is in millivolts so 3900
        // is 3.9 V, and plugged 0 means running on battery.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Sticky, so any receiver registered later, including a registerReceiver with a null
        // receiver, gets this intent at once, as a device always has a current battery state.
        app.sendStickyBroadcast(battery);
        System.out.println("== Sticky battery broadcast: level 76 %, temperature 31.2 C");

        // The remote service lives in ":base"; binding creates it there.
        ServiceController<PowerBatteryRemoteService> remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        services.put(PowerBatteryRemoteService.class.getName(), remote);
        // Calling onBind directly yields the binder the service would hand out; Robolectric does
        // not run a separate ":base" process.
        IBinder binder = remote.get().onBind(new Intent(app, PowerBatteryRemoteService.class));
        // From here on the app's bindService for this component receives the binder above; it is
        // registered before the splash screen starts, which may bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);

        // The same intent a home launcher sends, so the screen sees ACTION_MAIN and the launcher
        // category as on a real start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views exist when
        // print walks them.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print("Splash", splash);
        // Services are hosted before and after idling: the first call takes those started during
        // create, the second those started by work the 10 s of idle let run.
        hostServices(app);
        idle(10);
        hostServices(app);

        // Whatever the splash started, during setup or while idling, is read here; null means it
        // opened no screen within those 10 s.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("== Splash opened no screen");
            return;
        }
        Activity home = launch(next);
        idle(2);
        hostServices(app);
        print("Home", home);

        // Tabs are listed only when the home screen has a pager with id vp and is a
        // FragmentActivity whose fragment manager holds the pages.
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
        if (pager != null && home instanceof FragmentActivity) {
            List<Fragment> tabs = ((FragmentActivity) home).getSupportFragmentManager().getFragments();
            for (int i = 0; i < tabs.size(); i++) {
                // Selecting each page and idling one second lets it lay out before its views are
                // walked; a page without a view yet gives getView() null, and walk prints nothing
                // for it.
                pager.setCurrentItem(i);
                idle(1);
                System.out.println("== Tab " + i + ": " + tabs.get(i).getClass().getSimpleName());
                walk(tabs.get(i).getView(), "   ");
            }
            // Back to the first page, so the menu and Back steps below start from the state the
            // screen opens in.
            pager.setCurrentItem(0);
        }

        printNotifications(app);

        // The menu entries in the order they are clicked on the home screen; each screen one opens
        // is launched and printed.
        int[] menu = {R.id.menu_applock_layout, R.id.menu_lion_family_layout, R.id.menu_save_layout,
                R.id.menu_battery_cooler_layout, R.id.menu_battery_center_layout, R.id.menu_protect_layout,
                R.id.menu_mode_layout, R.id.menu_ranking_layout, R.id.menu_show_layout, R.id.menu_skin_layout,
                R.id.menu_record_layout, R.id.menu_junk_clean_layout, R.id.menu_memory_boost,
                R.id.menu_cpu_cooler_layout, R.id.menu_about, R.id.menu_setting_btn};
        Activity screen = null;
        for (int id : menu) {
            String name = home.getResources().getResourceEntryName(id);
            try {
                // Screens opened before may have started others since: the click's own comes next.
                drainStartedActivities(home);
                // Toasts counted before the click: a higher count afterwards means this click
                // showed one.
                int toasts = ShadowToast.shownToastCount();
                home.findViewById(id).performClick();
                // Read before idling, so only what the click itself started is taken; home stays
                // the screen clicked for every entry.
                Intent opened = shadowOf(home).getNextStartedActivity();
                idle(1);
                // An intent without a component names no class to build, so it is printed rather
                // than launched.
                if (opened == null || opened.getComponent() == null) {
                    System.out.println("== Menu " + name + ": opens no screen" + (opened == null ? "" : " of the app: " + opened)
                            + (ShadowToast.shownToastCount() > toasts ? ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
                    continue;
                }
                // screen keeps the last screen opened, which the Back step below uses.
                screen = launch(opened);
                hostServices(app);
                print("Menu " + name, screen);
            } catch (Throwable t) {
                System.out.println("== Menu " + name + ": " + t);
            }
        }

        // Opening settings finishes the home screen; Back there opens it again.
        if (home.isFinishing() && screen != null) {
            // Drained so that the intent read after onBackPressed is the one the Back press
            // started.
            drainStartedActivities(screen);
            screen.onBackPressed();
            Intent back = shadowOf(screen).getNextStartedActivity();
            if (back == null || back.getComponent() == null) {
                System.out.println("== Back from " + screen.getClass().getSimpleName() + ": no screen");
                return;
            }
            // home becomes the new instance, so the Back loop below works on a live screen rather
            // than the finished one.
            home = launch(back);
            idle(2);
            hostServices(app);
            print("Back from " + screen.getClass().getSimpleName(), home);
        }

        // Back, as the user presses it until the app leaves: a new user's first Back closes the
        // guide mask, the next one shows the exit prompt, then Back twice leaves.
        for (int press = 1; press <= 5 && !home.isFinishing(); press++) {
            // At most five presses, stopping once home is finishing; drained first so the read
            // below returns only what this press started.
            drainStartedActivities(home);
            int toasts = ShadowToast.shownToastCount();
            // Read before the press, because the press may hide the mask: a visible mask with no
            // toast and no screen afterwards means this press closed it.
            boolean mask = home.findViewById(R.id.guide_mask).getVisibility() != View.GONE;
            home.onBackPressed();
            Intent prompt = shadowOf(home).getNextStartedActivity();
            // A press that starts a screen of the app, such as the exit prompt, has that screen
            // launched and printed.
            if (prompt != null && prompt.getComponent() != null) {
                print("Back " + press, launch(prompt));
            } else if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("== Back " + press + ": toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            } else if (mask) {
                System.out.println("== Back " + press + ": closes the guide mask");
            } else {
                System.out.println("== Back " + press + ": home finishing = " + home.isFinishing());
            }
        }
        // The app ends its process 200 ms after finishing; the clock is not advanced past that.
    }

    /**
     * Builds the activity named by the intent's component and passes the intent, so getIntent()
     * inside it sees the extras; callers check the component is not null first.
     */
    private Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Drops the screens started so far (the host already showed or skipped them). */
    private static void drainStartedActivities(Activity activity) {
        // The loop body is empty: each call removes one queued intent, so the loop stops when the
        // queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** Creates and starts each service the app started, as the system would. */
    @SuppressWarnings("unchecked")
    private void hostServices(Application app) throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent started;
        // Each call removes the intent from the queue, so the loop ends once every start so far is
        // handled, including starts a hosted service makes during its own start.
        while ((started = shadow.getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Not yet created: built with the intent, created once and kept for later starts.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                services.put(name, controller);
            }
            // withIntent sets the intent onStartCommand receives, so each start sees its own
            // extras; flags 0 and start id 1 are used every time.
            controller.withIntent(started).startCommand(0, 1);
            System.out.println("== Service started: " + name);
        }
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs every task that
        // becomes due, so posts delayed by up to that long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void printNotifications(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists the notifications posted and still shown; title or text prints as null when a
        // notification's extras lack it.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("== Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        walk(activity.getWindow().getDecorView(), "   ");
    }

    private static void walk(View view, String indent) {
        // An invisible or gone view is skipped with its whole subtree, so only what is shown
        // prints; null covers a page without a view.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print their labels too; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list of texts in
                // layout order.
                walk(group.getChildAt(i), indent);
            }
        }
    }
}
