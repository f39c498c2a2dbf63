/*
 * The constructor stores the close action and calls build. build clears the layout and, for each
 * menu type in the order the manager lists them, adds a title and a grid of cells. Each views
 * method makes its cells through item, and addRow lays them out four to a row. A tool tap that
 * switches something in place rebuilds the whole panel so its icons show the new state; every
 * other tap runs closer after acting. Menu data is read only at build time, so changes made
 * elsewhere appear on the next build.
 */
package unnamed;

import com.fentedex.battery.R;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The panel that the swipe opens: one row per menu of SwipeMenuManager.getMenuItems(), with the
 * host app's functions, the quick switches, the favourite and the recent apps. A switch changes
 * its state in place; a function, an app or a settings screen is opened and the panel closes.
 */
public class SwipeMenu extends LinearLayout {

    /**
     * Only the types returned by getMenuItems are shown, and the order of that list, not the enum
     * order, sets the order of the rows.
     */
    public enum MenuType {
        MENU_FUNCTION, MENU_RECENT, MENU_TOOLS, MENU_FAVORITE
    }

    /**
     * Supplied by the owner; it is run after any tap that leaves the panel.
     */
    private final Runnable closer;

    public SwipeMenu(Context context, Runnable closer) {
        super(context);
        this.closer = closer;
        setOrientation(VERTICAL);
        setBackgroundColor(0xEE222222);
        int pad = AppUtils.dp2px(context, 12);
        setPadding(pad, pad, pad, pad);
        build();
    }

    private void build() {
        // build also runs after a tool switch, so the old views must be removed first or every row
        // would appear twice.
        removeAllViews();
        for (MenuType type : SwipeMenuManager.getInstance().getMenuItems()) {
            if (type == MenuType.MENU_FUNCTION) {
                addRow(R.string.swipe_menu_function, functionViews());
            } else if (type == MenuType.MENU_TOOLS) {
                addRow(R.string.swipe_menu_tools, toolViews());
            } else if (type == MenuType.MENU_FAVORITE) {
                addRow(R.string.swipe_menu_favorite, favoriteViews());
            } else if (type == MenuType.MENU_RECENT) {
                addRow(R.string.swipe_menu_recent, recentViews());
            }
        }
    }

    private void addRow(int titleRes, ArrayList<View> items) {
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setTextColor(Color.WHITE);
        addView(title);
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at every fourth item, so 6 items give rows of 4 and 2, and an empty
            // list adds only the title.
            if (i % 4 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            // A width of 0 with weight 1 splits each row evenly among its cells, so the cells of a
            // short last row come out wider; for example, 2 cells take half the width each.
            row.addView(items.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View item(Drawable icon, CharSequence label, OnClickListener listener) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        int size = AppUtils.dp2px(getContext(), 40);
        item.addView(iconView, new LayoutParams(size, size));
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextColor(Color.WHITE);
        // Centred in its cell, on two lines at most, so a long label neither runs on nor is cut.
        labelView.setGravity(Gravity.CENTER);
        labelView.setMaxLines(2);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        item.addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(listener);
        return item;
    }

    private ArrayList<View> favoriteViews() {
        ArrayList<View> views = new ArrayList<>();
        for (final AppShortcut app : FavoriteLoader.getItemAppSPData(getContext())) {
            // The stored bitmap is wrapped with the view's resources so it is scaled for the
            // screen density.
            views.add(item(new android.graphics.drawable.BitmapDrawable(getResources(), app.icon), app.label,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLauncher.launch(getContext(), app);
                            closer.run();
                        }
                    }));
        }
        return views;
    }

    /** The host app's functions; a tap goes to the host's SwipeFunctionCallback. */
    private ArrayList<View> functionViews() {
        ArrayList<View> views = new ArrayList<>();
        for (final AppResourceItem function : SwipeMenuManager.getInstance().getItemFunctions()) {
            // FunctionListBuilder keeps the function's id in iconRes and its icon in sortOrder.
            views.add(item(getResources().getDrawable(function.sortOrder), function.label, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host's callback receives the id. RemoteProcessManager uses this id as an
                    // index into its routes array.
                    SwipeMenuManager.getInstance().getEasySwipeFunctionCallback().onFunctionClick(function.iconRes);
                    closer.run();
                }
            }));
        }
        return views;
    }

    /**
     * The four apps used most recently that can be opened, newest first, from the usage stats: only
     * those used in the last 24 h (a phone returns whole daily buckets that reach further back).
     */
    private ArrayList<View> recentViews() {
        ArrayList<View> views = new ArrayList<>();
        UsageStatsManager usage = (UsageStatsManager) getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // 24 × 3600 × 1000 = 86400000 ms before now.
        long since = now - 24 * 3600 * 1000L;
        // The result is copied before sorting it in place. Without usage-access permission the
        // query returns no stats, and this row stays empty.
        List<UsageStats> stats = new ArrayList<>(usage.queryUsageStats(UsageStatsManager.INTERVAL_BEST, since, now));
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // Comparing b before a gives descending order, so the newest use comes first.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        HashSet<String> shown = new HashSet<>();
        for (UsageStats app : stats) {
            final String pkg = app.getPackageName();
            // The checks short-circuit, and shown.add comes last, so a package is marked shown
            // only after it passes the other checks. This drops repeats of a package that appears
            // in several buckets, keeping its newest one. After 4 views the loop continues but
            // adds nothing.
            if (views.size() < 4 && app.getLastTimeUsed() >= since && getContext().getPackageManager().getLaunchIntentForPackage(pkg) != null && shown.add(pkg)) {
                views.add(item(BatteryUtils.getPackageIcon(getContext(), pkg), BatteryUtils.getNameByPackage(getContext(), pkg),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLauncher.launch(getContext(), pkg);
                                closer.run();
                            }
                        }));
            }
        }
        return views;
    }

    private ArrayList<View> toolViews() {
        ArrayList<View> views = new ArrayList<>();
        for (final ToolItem tool : SwipeToolsHelper.getItemToolsSPData(getContext())) {
            // The icon reflects the tool's state at build time, so it is refreshed only by the
            // rebuild after a switch.
            views.add(item(toolIcon(tool.action), tool.label, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true means the state changed in place, so the panel is rebuilt; false means
                    // a screen was opened, so the panel closes.
                    if (switchTool(tool.action)) {
                        build();
                    } else {
                        closer.run();
                    }
                }
            }));
        }
        return views;
    }

    /**
     * The action must equal the resource text exactly; a null action matches nothing.
     */
    private boolean is(String action, int actionRes) {
        return TextUtils.equals(action, getContext().getString(actionRes));
    }

    private Drawable toolIcon(String action) {
        Context context = getContext();
        if (is(action, R.string.swipe_flash)) {
            return FlashlightState.getInstance().getDrawableState(context);
        } else if (is(action, R.string.swipe_bluetooth)) {
            return BluetoothState.getInstance().getDrawableState(context);
        } else if (is(action, R.string.swipe_mute)) {
            return RingerState.getInstance(context).getDrawableState(context);
        } else if (is(action, R.string.swipe_flightmode)) {
            // Reads the system airplane-mode setting, where 0 means off.
            boolean on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            return AppResourceItem.getDrawableState(context,
                    on ? R.drawable.swipe_ic_airplane_mode_on : R.drawable.swipe_ic_airplane_mode_off);
        }
        // Tools without their own branch above, such as Wi-Fi, camera and data, get the default
        // icon.
        return AppResourceItem.getDrawableState(context, R.drawable.swipe_ico_default);
    }

    /**
     * Changes the tool's state and returns true, or opens the screen that changes it and returns
     * false.
     */
    private boolean switchTool(String action) {
        Context context = getContext();
        if (is(action, R.string.swipe_flash)) {
            FlashlightState.getInstance().onAndOff(context);
        } else if (is(action, R.string.swipe_bluetooth)) {
            BluetoothState.getInstance().changeState();
        } else if (is(action, R.string.swipe_mute)) {
            RingerState.getInstance(context).changeState();
        } else if (is(action, R.string.swipe_wifi)) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Sets Wi-Fi to the opposite of its current state, then returns true so the panel
            // rebuilds.
            wifi.setWifiEnabled(!wifi.isWifiEnabled());
        } else {
            // Apps may not switch mobile data or airplane mode: their settings open instead.
            String screen = is(action, R.string.swipe_camere) ? MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA
                    : is(action, R.string.swipe_data) ? Settings.ACTION_DATA_ROAMING_SETTINGS
                    : is(action, R.string.swipe_flightmode) ? Settings.ACTION_AIRPLANE_MODE_SETTINGS
                    : Settings.ACTION_SETTINGS;
            // A screen that no app can open throws; the exception is caught so the tap still
            // closes the panel.
            try {
                context.startActivity(new Intent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false even when opening the screen failed, so the panel closes in both
            // cases.
            return false;
        }
        return true;
    }
}
