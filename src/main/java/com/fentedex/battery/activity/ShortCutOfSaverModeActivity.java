/*
 * Offers a quick list of saver modes from a shortcut and applies the one the user picks to device
 * settings. onCreate binds the battery service, registers receivers and shows a loading view. On
 * connection, a worker thread waits for the service and posts message 1, whose handler loads the
 * modes, may add a default mode and builds the list adapter. Message 2, posted 1.5 s after
 * onCreate, swaps the loading view for the list. Tapping a row opens a dialog whose
 * applyModeListener enables that mode, disables the rest in the list, saves through the service
 * and pushes the mode's brightness, timeout, radio and sync settings to the device, with
 * selectedMode tracking the enabled mode throughout.
 */
package com.fentedex.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApplySaverModeDialog;
import unnamed.DeviceUtils;
import unnamed.IBatteryService;
import unnamed.SaverModeDialog;
import unnamed.SaverModeDialog2;
import unnamed.SaverModeListAdapter;
import unnamed.ScheduleKeys;

public class ShortCutOfSaverModeActivity extends BaseShortcutActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private View loadingView;
    /**
     * Built in message 1 over saverModes; null until then.
     */
    SaverModeListAdapter adapter = null;
    List<SaverModeBean> saverModes = null;
    /**
     * The mode currently enabled, or null if none was found.
     */
    private SaverModeBean selectedMode = null;

    private IBatteryService remoteService;
    private boolean serviceBound;

    /**
     * Created on the thread that builds the activity, so messages posted from the worker thread
     * run there and can touch views.
     */
    private Handler handler = new Handler(this);

    /**
     * Returns the service's mode list, or null if the call throws.
     */
    private List<SaverModeBean> loadSaverModes() {
        List<SaverModeBean> lst = null;
        try {
            lst = remoteService.findAllSaverMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }

    /**
     * Saves the mode and refreshes the list first. Device settings change only when the mode is
     * enabled, so calling this on a disabled mode just persists it.
     */
    private void applyModeSettings(SaverModeBean mode) {
        try {
            remoteService.updateSaverMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
        if (!mode.enabled) {
            return;
        }

        // level 0 means automatic brightness; other levels are percents scaled to 0-255, so 60
        // gives 60*255/100 = 153.
        if (mode.level == 0) {
            DeviceUtils.startAutoBrightness(this);
        } else {
            DeviceUtils.stopAutoBrightness(this);
            DeviceUtils.SetLightness(this, mode.level * 255 / 100);
        }
        // timeout is stored in seconds and the setting takes milliseconds, so 30 becomes 30000.
        DeviceUtils.setScreenOffTimeout(this, mode.timeout * 1000);
        DeviceUtils.setVibrate(this, mode.vibrate, !DeviceUtils.getRingStatus(this));

        DeviceUtils.setWifiData(this, mode.wifi);
        // Mobile data is switched only on API 19 (KITKAT) and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            DeviceUtils.setMobileData(this, mode.mobileData);
        }
        DeviceUtils.setBluetooth(mode.bluetooth);
        DeviceUtils.setAutoSync(mode.autoSync);

        DeviceUtils.setHapticFeedbackSwitch(this, mode.haptic);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // saverModes is a fresh copy, so clearing lst further down leaves it intact; if
                // loading fails it stays empty.
                saverModes = new ArrayList<>();

                List<SaverModeBean> lst = loadSaverModes();
                if (lst != null) {
                    saverModes.addAll(lst);

                    // The first enabled mode, in service order, becomes the selection.
                    for (SaverModeBean mode : lst) {
                        if (mode.enabled) {
                            selectedMode = mode;

                            break;
                        }
                    }

                    // With fewer than 4 stored modes and no default mode among them, a "Default
                    // Mode" is created from the device's current settings. It is marked enabled
                    // and becomes the selection; the mode selected before is stored as unused.
                    if (lst.size() < 4 && !SaverModeBean.hasDefaultMode(lst)) {
                        final SaverModeBean bean = new SaverModeBean();

                        bean.id = -1;
                        bean.type = 1;
                        bean.name = "Default Mode";
                        bean.description = "";
                        // Converts the screen timeout from milliseconds to seconds, so 15000 gives
                        // 15.
                        bean.timeout = DeviceUtils.getScreenOffTimeout(this) / 1000;
                        // Manual brightness 0-255 maps to a percent with integer division, so 128
                        // gives 12800/255 = 50. A value of 255 or more gives 100, and 0 or less
                        // gives 0. Auto brightness also gives 0, which applyModeSettings reads as
                        // auto.
                        if (!DeviceUtils.isAutoBrightness(this)) {
                            if (DeviceUtils.GetLightness(this) >= 255) {
                                bean.level = 100;
                            } else if (DeviceUtils.GetLightness(this) > 0) {
                                bean.level = (DeviceUtils.GetLightness(this) * 100) / 255;
                            } else {
                                bean.level = 0;
                            }
                        } else {
                            bean.level = 0;
                        }
                        bean.bluetooth = DeviceUtils.getBluetoothStatus();
                        bean.wifi = DeviceUtils.getWifiState(this) == WifiManager.WIFI_STATE_ENABLED;
                        bean.mobileData = DeviceUtils.getMobileDataState(this, null);
                        bean.haptic = DeviceUtils.getHapticFeedback(this) == 1;
                        bean.autoSync = DeviceUtils.getAutoSync();
                        bean.vibrate = DeviceUtils.getVibrate(this);

                        // The previous selection is switched off and saved before the new mode is
                        // added, so it is not stored as enabled alongside the new one.
                        if (selectedMode != null) {
                            selectedMode.enabled = false;
                            try {
                                remoteService.updateSaverMode(selectedMode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        bean.enabled = true;

                        try {
                            // The id from the service replaces -1; if the call throws, the bean
                            // keeps -1.
                            bean.id = remoteService.addSaverMode(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        selectedMode = bean;
                        if (saverModes != null) {
                            saverModes.add(bean);
                        }
                    }

                    lst.clear();
                }

                // Runs even when loading failed, in which case the list is empty.
                adapter = new SaverModeListAdapter(ShortCutOfSaverModeActivity.this, saverModes, remoteService);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(ShortCutOfSaverModeActivity.this);
                adapter.notifyDataSetChanged();
            }
            break;
            case 2:
                // Message 2 reveals the list and hides the loading view.
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }

        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View view) {

        // Only the add-mode button acts here. It opens SaverActivity with the from extra, in a new
        // task and clearing activities above it, then closes this shortcut.
        if (view.getId() == R.id.shortcut_add_mode) {
            Intent intent = new Intent(ShortCutOfSaverModeActivity.this, SaverActivity.class);
            intent.putExtra("from", "add_mode_action_from_shortcut");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_savermode);
        if (!serviceBound) {
            bindService(new Intent(ShortCutOfSaverModeActivity.this, PowerBatteryRemoteService.class), serviceConnection,
                    BIND_AUTO_CREATE);
        }

        // Listening for system dialog dismissal lets the home and recents keys close the shortcut;
        // see closeDialogReceiver.
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, f);

        listView = (ListView) findViewById(R.id.shortcut_savermode_listview);
        loadingView = findViewById(R.id.loading_progress);
        findViewById(R.id.shortcut_add_mode).setOnClickListener(this);
        findViewById(R.id.title_layout).setOnClickListener(this);
        // Shows the list after a fixed 1.5 s, whether or not message 1 has filled it yet.
        handler.sendEmptyMessageDelayed(2, 1500);

        IntentFilter sfsdgfh = new IntentFilter();
        sfsdgfh.addAction(ScheduleKeys.refreshAdapterAction);
        registerReceiver(modeChangedReceiver, sfsdgfh);

        // 创建sharedPreferences对象
        SharedPreferences preferences = getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
        // Runs only while the boolean flag is unset: it stores num as 1 and sets the flag, so
        // later launches skip this block.
        if (!preferences.getBoolean("boolean", false)) {
            // 通过editor对象写入数据
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("num", 1);
            editor.putBoolean("boolean", true);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection was made. The receiver unregister is wrapped because
        // unregisterReceiver throws if that receiver is not registered.
        if (serviceBound) {
            unbindService(serviceConnection);
            if (remoteService != null) {
                remoteService = null;
            }
            serviceBound = false;
        }
        try {
            unregisterReceiver(closeDialogReceiver);
        } catch (Exception e) {

        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // serviceBound becomes true only here, so an activity destroyed before connecting does
            // not unbind.
            serviceBound = true;

            // On the refresh action, copies each mode's enabled flag from a fresh service list
            // into saverModes by position. Both lists must therefore share order, and the service
            // list must be no longer than saverModes. The last enabled entry becomes selectedMode.
            modeChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ScheduleKeys.refreshAdapterAction)) {
                        List<SaverModeBean> lst = loadSaverModes();
                        for (int i = 0; i < lst.size(); i++) {
                            saverModes.get(i).enabled = lst.get(i).enabled;
                            if (saverModes.get(i).enabled) {
                                selectedMode = saverModes.get(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            // Polls every 20 ms until remoteService is set, then hands loading to the handler's
            // thread with message 1. remoteService is set just above, so the loop normally exits
            // at once.
            remoteWaiter = new Runnable() {
                @Override
                public void run() {
                    while (remoteService == null) {
                        SystemClock.sleep(20);
                    }
                    handler.sendEmptyMessage(1);
                }
            };
            new Thread(remoteWaiter).start();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that later code sees no live service.
            remoteService = null;
            serviceBound = false;
        }
    };

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The homekey and recentapps reasons close the activity; other reasons and a missing
            // reason are ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if ("homekey".equals(reason)) {
                        finish();
                    } else if ("recentapps".equals(reason)) {
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SaverModeBean mode = adapter.getItem(position);
        // Rows with id -2 do nothing on tap.
        if (mode.id == -2) {
            return;
        }

        // The enabled mode gets SaverModeDialog2 and the others get SaverModeDialog; both report
        // back through applyModeListener.
        if (mode.enabled) {
            SaverModeDialog2 activeDialog = new SaverModeDialog2(this, mode, position);
            activeDialog.setListener(applyModeListener);
            activeDialog.show();
        } else {
            SaverModeDialog modeDialog = new SaverModeDialog(this, mode, position);
            modeDialog.setListener(applyModeListener);
            modeDialog.show();
        }

    }

    private ApplySaverModeDialog.OnModeApplyListener applyModeListener = new ApplySaverModeDialog.OnModeApplyListener() {
        @Override
        public void applyMode(SaverModeBean mode, int position) {

            // Enables the chosen mode and, in memory, disables every other list entry whose id
            // differs. Only the previous selection and the chosen mode are saved, through
            // applyModeSettings below.
            mode.enabled = true;
            for (int i = 0; i < saverModes.size(); i++) {
                if (saverModes.get(i).id != mode.id)
                    saverModes.get(i).enabled = false;
            }
            // Compared by reference. The previous selection is disabled and saved, and because it
            // is now disabled, applyModeSettings changes no device settings for it.
            if (selectedMode != null && selectedMode != mode) {
                selectedMode.enabled = false;
                applyModeSettings(selectedMode);
            }

            selectedMode = mode;

            // Saves the chosen mode and, since it is enabled, applies its device settings.
            applyModeSettings(selectedMode);
            adapter.notifyDataSetChanged();
            if (mode.level == 0) {
                DeviceUtils.startAutoBrightness(ShortCutOfSaverModeActivity.this);
            } else {
                DeviceUtils.stopAutoBrightness(ShortCutOfSaverModeActivity.this);
                int s = DeviceUtils.GetLightness(ShortCutOfSaverModeActivity.this);
                DeviceUtils.SetLightness(ShortCutOfSaverModeActivity.this, mode.level * 255 / 100);
            }
            DeviceUtils.setScreenOffTimeout(ShortCutOfSaverModeActivity.this, mode.timeout * 1000);
            DeviceUtils.setVibrate(ShortCutOfSaverModeActivity.this, mode.vibrate, !DeviceUtils.getRingStatus(ShortCutOfSaverModeActivity.this));

            DeviceUtils.setWifiData(ShortCutOfSaverModeActivity.this, mode.wifi);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                DeviceUtils.setMobileData(ShortCutOfSaverModeActivity.this, mode.mobileData);
            }
            DeviceUtils.setBluetooth(mode.bluetooth);
            DeviceUtils.setAutoSync(mode.autoSync);

            DeviceUtils.setHapticFeedbackSwitch(ShortCutOfSaverModeActivity.this, mode.haptic);

            // Broadcasts the refresh action so that receivers for it re-read which mode is
            // enabled.
            sendBroadcast(new Intent(ScheduleKeys.refreshAdapterAction));

        }
    };

    /**
     * Assigned in onServiceConnected; null until then.
     */
    private BroadcastReceiver modeChangedReceiver = null;

    private Runnable remoteWaiter = null;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
