/*
 * Runs as a started and bound service that owns two overlay windows: a narrow catch strip at a
 * bottom corner and, after a swipe on that strip, the SwipeMenu panel across the bottom of the
 * screen. onCreate loads the default items once, registers the service with SwipeMenuManager,
 * records the running state through SwipeStateWriter and adds the strip. onDestroy removes both
 * windows and records the stop. The strip and the menu take turns: opening the menu hides the
 * strip, and closing it shows the strip again. isHomePackage combines recent usage events with the
 * launcher list that updateApps refreshes.
 */
package com.quick.easyswipe.swipe.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.battery.R;

import unnamed.AppShortcut;
import unnamed.AppListHolder;
import unnamed.AppUtils;
import unnamed.FavoriteLoader;
import unnamed.SettingsPrefs;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuManager;
import unnamed.SwipeStateWriter;
import unnamed.SwipeToolsHelper;

/**
 * Draws the easy-swipe catch view, a thin strip at the bottom corner of the screen; a swipe on it
 * opens the SwipeMenu panel over any app. Swipe area 0 is the left corner, any other the right.
 */
public class SwipeService extends Service {

    /**
     * Clients that bind within the same process get the running instance through getService.
     */
    public class LocalBinder extends Binder {
        public SwipeService getService() {
            return SwipeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private WindowManager windowManager;
    private View catchView;
    private SwipeMenu menu;
    /**
     * Launcher list filled by updateApps and read by isHomePackage.
     */
    private final AppListHolder appListHolder = new AppListHolder();

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        SettingsPrefs prefs = SettingsPrefs.getInstance(this);
        // The panel starts with the default favourites and switches once.
        if (!prefs.getBoolean("swipe_defaults_loaded", false)) {
            FavoriteLoader.setDefaultItemAppData(this, R.xml.swipe_default_items);
            SwipeToolsHelper.setDefaultItemToolsData(this, R.xml.swipe_default_items);
            prefs.putBoolean("swipe_defaults_loaded", true);
        }
        updateApps();
        SwipeMenuManager.getInstance().setLauncher(this);
        SwipeStateWriter.setSwipeServiceSate(this, true);
        initCacthView(prefs.getInt("swipe_area"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SwipeManager starts it as a foreground service on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("easy_swipe",
                    getString(R.string.easy_swipe_name), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // The string resource id doubles as the notification id, which startForeground needs
            // to be non-zero. The channel is created first so the notification can be posted on
            // API 26+, and minimum importance keeps it quiet.
            startForeground(R.string.easy_swipe_name, new Notification.Builder(this, "easy_swipe")
                    .setSmallIcon(R.drawable.swipe_ic_menu_function)
                    .setContentTitle(getString(R.string.easy_swipe_name)).build());
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        dismissCatchViewOrWhiteDot();
        // The stop is recorded only after both overlay windows are gone.
        SwipeStateWriter.setSwipeServiceSate(this, false);
        super.onDestroy();
    }

    /** Looks up the launchers again, after apps were installed or removed. */
    public void updateApps() {
        appListHolder.addHomePackage(this);
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY, while TYPE_PHONE serves older
        // versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    /** Places a new catch view in the corner of the given swipe area. */
    public void initCacthView(int area) {
        // Removing any old strip and menu first means repeated calls never stack windows.
        dismissCatchViewOrWhiteDot();
        catchView = new View(this);
        catchView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press records raw screen coordinates; a move or release more than 30 dp away
                // along either axis (60 px at density 2) opens the menu. openMenu returns early
                // once a menu exists, so a stream of MOVE events opens it only once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    int distance = AppUtils.dp2px(SwipeService.this, 30);
                    if (Math.abs(event.getRawX() - downX) > distance || Math.abs(event.getRawY() - downY) > distance) {
                        openMenu();
                    }
                }
                return true;
            }
        });
        int gravity = Gravity.BOTTOM | (area == 0 ? Gravity.LEFT : Gravity.RIGHT);
        try {
            // The strip is 16 dp wide and 120 dp tall.
            windowManager.addView(catchView, overlayParams(AppUtils.dp2px(this, 16), AppUtils.dp2px(this, 120), gravity));
        } catch (Exception e) {
            // no overlay permission
            catchView = null;
        }
    }

    public void showCatchView() {
        // A null strip means none was added or adding failed, so this tries again with the saved
        // area.
        if (catchView == null) {
            initCacthView(SettingsPrefs.getInstance(this).getInt("swipe_area"));
        } else {
            catchView.setVisibility(View.VISIBLE);
        }
    }

    private void openMenu() {
        if (menu != null) {
            return;
        }
        menu = new SwipeMenu(this, new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        });
        try {
            windowManager.addView(menu, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The strip is hidden only after the menu window was added; if adding fails, the strip
            // stays visible.
            catchView.setVisibility(View.GONE);
        } catch (Exception e) {
            menu = null;
        }
    }

    private void closeMenu() {
        if (menu != null) {
            // Both null checks let closeMenu run when nothing is open.
            windowManager.removeView(menu);
            menu = null;
        }
        if (catchView != null) {
            catchView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissCatchViewOrWhiteDot() {
        // The menu goes first, so no window is left behind once the strip is removed.
        closeMenu();
        if (catchView != null) {
            windowManager.removeView(catchView);
            catchView = null;
        }
    }

    /** Whether a launcher is the app in front (needs usage access; without it, false). */
    public boolean isHomePackage() {
        String top = null;
        UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Looks at the last 60 s of events; they come in time order, so the last
        // MOVE_TO_FOREGROUND wins, and one Event object is reused for every read.
        UsageEvents events = manager.queryEvents(now - 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        // When no foreground event was found, top stays null, which matches no launcher and gives
        // false.
        for (AppShortcut home : appListHolder.getHomeApps()) {
            if (home.getPackageName().equals(top)) {
                return true;
            }
        }
        return false;
    }
}
