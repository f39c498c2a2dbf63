package com.fentedex.battery.activity;

import unnamed.DeviceUtils;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.SaveMode;
import com.fentedex.battery.data.adapter.SaveModeAdapter;
import com.fentedex.battery.data.adapter.SaveModeDeleteListener;
import com.fentedex.battery.data.dao.DaoManager;
import com.fentedex.battery.data.dao.HistoryDao;
import com.fentedex.battery.data.dao.HistoryRecord;
import com.fentedex.battery.data.dao.SaveModeDao;
import com.fentedex.battery.util.SaveModeJsonHelper;
import com.fentedex.battery.view.dialog.ActiveModeDialog;
import com.fentedex.battery.view.dialog.AddModeDialog;
import com.fentedex.battery.view.dialog.AddModeListener;
import com.fentedex.battery.view.dialog.ApplyModeDialog;
import com.fentedex.battery.view.dialog.ApplyModeListener;
import com.fentedex.battery.view.dialog.EditModeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved power modes plus a trailing "add" entry (id -2), and applies the chosen mode's
 * settings to the device.
 */
public class SaverModeActivity extends BaseActivity {
    private RelativeLayout    returnButton;

    ListView          listView      = null;
    SaveModeAdapter   modeAdapter   = null;
    List              modes         = null;
    SaveModeDao       saveModeDao   = null;
    SaveMode          activeMode    = null;
    private PBApplication           app = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SaveMode mode = modeAdapter.getItem(position);
            // id -2 marks the trailing "add" entry; any other id is a real stored mode.
            if (mode.id != -2) {
                if (mode.active) {
                    ActiveModeDialog dialog = new ActiveModeDialog(SaverModeActivity.this, mode, position);
                    dialog.setListener(applyListener);
                    dialog.show();
                } else {
                    ApplyModeDialog dialog = new ApplyModeDialog(SaverModeActivity.this, mode, position);
                    dialog.setListener(applyListener);
                    dialog.show();
                }
            } else {
                SharedPreferences pref = getSharedPreferences("SaverModel", MODE_PRIVATE);
                // "num" is a running suffix for new custom-mode names, starting at 1; it is reset
                // in onCreate and when the list shrinks back.
                int num = pref.getInt("num", 1);
                mode = new SaveMode();
                mode.name = getString(R.string.customize_mode) + num;
                mode.lightness = 0;
                mode.type = 2;// custom mode
                // Timeout is in seconds; it is multiplied by 1000 when applied.
                mode.screenOffTimeout = 30;
                mode.vibrate = false;
                mode.wifi = true;
                mode.mobileData = true;
                mode.bluetooth = false;
                mode.autoSync = false;
                mode.haptic = false;
                mode.active = false;
                AddModeDialog dialog = new AddModeDialog(SaverModeActivity.this, mode);
                dialog.setListener(addListener);
                dialog.show();
            }
        }
    };


    private EditModeListener editListener = new EditModeListener() {
        @Override
        public void editMode(SaveMode mode) {
            applySettings(mode);
        }
    };
    AddModeListener   addListener   = new AddModeListener() {

        @Override
        public void addMode(SaveMode mode) {
            HistoryDao historyDao = (HistoryDao) DaoManager.getInstance().createItemDao(3);
            HistoryRecord record = new HistoryRecord();
            record.setType(30);
            record.setDescription(getString(R.string.activity_historyrecord_addmode));
            record.setTimestamp(System.currentTimeMillis());
            record.setMode_name(mode.name);
            SaveModeJsonHelper helper = new SaveModeJsonHelper();
            record.setMode_parameber(helper.getJsonSaveModeString(mode));
            historyDao.saveItem(record);
            saveModeDao.saveItem(mode);
            // insert before the trailing "add" entry
            modes.add(modes.size()-1, mode);
            modeAdapter.notifyDataSetChanged();

        }
    };
    ApplyModeListener applyListener = new ApplyModeListener() {

        @Override
        public void applyMode(SaveMode mode, int position) {
            HistoryDao historyDao = (HistoryDao) DaoManager.getInstance().createItemDao(3);
            HistoryRecord record = new HistoryRecord();
            record.setType(33);
            record.setDescription(getString(R.string.activity_historyrecord_applymode));
            record.setTimestamp(System.currentTimeMillis());
            record.setMode_name(mode.name);
            SaveModeJsonHelper helper = new SaveModeJsonHelper();
            record.setMode_parameber(helper.getJsonSaveModeString(mode));
            historyDao.saveItem(record);
            mode.active = true;
            // Deactivates and saves the previous mode first, so only one mode is stored as active.
            if (activeMode != null && activeMode != mode) {
                activeMode.active = false;
                applySettings(activeMode);
            }
            activeMode = mode;
            applySettings(activeMode);
            modeAdapter.notifyDataSetChanged();
            // Lightness 0 means automatic brightness; otherwise it is a 0-100 percent mapped onto
            // 0-255, e.g. 50 -> 127.
            if (mode.lightness == 0) {
                DeviceUtils.startAutoBrightness(SaverModeActivity.this);
            } else {
                DeviceUtils.stopAutoBrightness(SaverModeActivity.this);
                DeviceUtils.GetLightness(SaverModeActivity.this);
                DeviceUtils.SetLightness(SaverModeActivity.this,mode.lightness*255/100);
            }
            DeviceUtils.setScreenOffTimeout(SaverModeActivity.this, mode.screenOffTimeout * 1000);
            DeviceUtils.setVibrate(SaverModeActivity.this, mode.vibrate, !DeviceUtils.getRingStatus(SaverModeActivity.this));
            DeviceUtils.setWifiData(SaverModeActivity.this, mode.wifi);
            // Mobile data is only changed on API 19 and lower.
            if (Build.VERSION.SDK_INT <= 19) {
            	DeviceUtils.setMobileData(SaverModeActivity.this, mode.mobileData);
			}
            DeviceUtils.setBluetooth(mode.bluetooth);
            DeviceUtils.setAutoSync(mode.autoSync);
            DeviceUtils.setHapticFeedback(SaverModeActivity.this);
        }
    };
    private SaveModeDeleteListener deleteListener =new SaveModeDeleteListener() {


        @Override
        public void deleteMode(SaveMode mode) {
            HistoryDao historyDao =(HistoryDao)DaoManager.getInstance().createItemDao(3);
            HistoryRecord record= new HistoryRecord();
            record.setType(32);
            record.setDescription(getString(R.string.activity_historyrecord_deletmode));
            record.setTimestamp(System.currentTimeMillis());
            record.setMode_name(mode.name);
            SaveModeJsonHelper helper = new SaveModeJsonHelper();
            record.setMode_parameber(helper.getJsonSaveModeString(mode));
            historyDao.saveItem(record);
            saveModeDao.deleteItem(mode);
            modes.remove(mode);
            modeAdapter.notifyDataSetChanged();
            
            // Four entries after removal means only the built-in modes plus the "add" entry
            // remain, so the custom-name counter restarts at 1.
            if (modes.size()==4) {            
                int num = getSharedPreferences("SaverModel", MODE_PRIVATE)
                        .getInt("num", 1);
                SharedPreferences preferences = getSharedPreferences(
                        "SaverModel", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("num", 1);
                editor.commit();
			}
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveModeDao = (SaveModeDao) DaoManager.getInstance().createItemDao(6);


        setContentView(R.layout.activity_saver_mode);

        app = (PBApplication) getApplication();

        modes = new ArrayList();


        List list = saveModeDao.findAllItems();
        modes.addAll(list);
        // Only the first mode marked active is tracked.
        for (Object obj : list) {
            SaveMode m = (SaveMode) obj;
            if (m.active) {
                activeMode = m;
                break;
            }
        }

        // Fewer than four stored modes means no default mode yet; one is built from the current
        // device settings and made active.
        if (list.size() < 4) {
            SaveMode defaultMode = new SaveMode();
            defaultMode.id = -1;
            defaultMode.type = 1;
            defaultMode.name= "Default Mode";
            defaultMode.description="";
            defaultMode.screenOffTimeout = DeviceUtils.getScreenOffTimeout(SaverModeActivity.this) / 1000;
            if (DeviceUtils.isAutoBrightness(SaverModeActivity.this)) {
                defaultMode.lightness = 0;
            } else {
                if (DeviceUtils.GetLightness(SaverModeActivity.this) >= 255) {
                    defaultMode.lightness = 100;
                } else if (DeviceUtils.GetLightness(SaverModeActivity.this) <= 0) {
                    defaultMode.lightness =  0;
                } else {
                    // Maps system brightness 0-255 to percent, e.g. 128 -> 50; the ends are
                    // clamped so 0 is kept for automatic brightness.
                    defaultMode.lightness = DeviceUtils.GetLightness(SaverModeActivity.this) * 100 / 255;
                }
            }

            defaultMode.bluetooth = DeviceUtils.getBluetoothStatus();
            defaultMode.wifi = DeviceUtils.getWifiState(SaverModeActivity.this) == WifiManager.WIFI_STATE_ENABLED;
            defaultMode.mobileData = DeviceUtils.getMobileDataState(SaverModeActivity.this, null);
            defaultMode.haptic = DeviceUtils.getHapticFeedback(SaverModeActivity.this) == 1;
            defaultMode.autoSync = DeviceUtils.getAutoSync();
            defaultMode.vibrate = DeviceUtils.getVibrate(SaverModeActivity.this);
            defaultMode.active = true;
            saveModeDao.saveItem(defaultMode);
            activeMode = defaultMode;
            modes.add(defaultMode);

        }


        // Sentinel "add" entry; it must be appended last, after any default mode.
        SaveMode mode = new SaveMode();// add
        mode.id = -2;
        mode.name = getString(R.string.activity_mode_add);
        modes.add(mode);
        // Safe for modes because addAll copied the elements into the separate modes list.
        list.clear();

        modeAdapter = new SaveModeAdapter(this, modes);
        modeAdapter.setSaveModeDeleteListener(deleteListener);
        modeAdapter.setSaveModeEditListener(editListener);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(modeAdapter);
        listView.setOnItemClickListener(itemClickListener);

        returnButton = (RelativeLayout) findViewById(R.id.imgReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences spf = getSharedPreferences("SaverModel", MODE_PRIVATE);
        // On first run only, initialises the custom-name counter and marks it done.
        if (spf.getBoolean("boolean", false) == false) {
            SharedPreferences.Editor editor = spf.edit();
            editor.putInt("num", 1);
            editor.putBoolean("boolean", true);
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onEvent("SaverModePage");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveModeDao = null;
        listView = null;
        modeAdapter = null;
        if (modes != null) {
            modes.clear();
        }
    }

    /**
     * Always saves the mode and refreshes the list; device settings change only when the mode is
     * active.
     */
    final void applySettings(SaveMode mode) {
        saveModeDao.updateSaveMode(mode);
        modeAdapter.notifyDataSetChanged();
        if (mode.active == false)
            return;
        if (mode.lightness == 0) {
            DeviceUtils.startAutoBrightness(SaverModeActivity.this);
        } else {
            DeviceUtils.stopAutoBrightness(SaverModeActivity.this);
            DeviceUtils.SetLightness(SaverModeActivity.this,mode.lightness*255/100);
        }
        DeviceUtils.setScreenOffTimeout(SaverModeActivity.this, mode.screenOffTimeout * 1000);
        DeviceUtils.setVibrate(SaverModeActivity.this, mode.vibrate,!DeviceUtils.getRingStatus(SaverModeActivity.this));
        DeviceUtils.setWifiData(SaverModeActivity.this, mode.wifi);
        if (Build.VERSION.SDK_INT <= 19){
            DeviceUtils.setMobileData(SaverModeActivity.this, mode.mobileData);
        }
        DeviceUtils.setBluetooth(mode.bluetooth);
        DeviceUtils.setAutoSync(mode.autoSync);
        DeviceUtils.setHapticFeedback(SaverModeActivity.this);
    }

}
