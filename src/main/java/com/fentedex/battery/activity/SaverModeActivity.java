/*
 * Manages the list of battery saver modes. Stored modes come first, then a default mode built from
 * the current device settings when needed, then a trailing entry with id -2 that starts adding a
 * custom mode. Adding, applying and deleting a mode each first write a history record through the
 * history DAO. Each then updates the saver-mode DAO, the in-memory modes list and the adapter, in
 * that order. activeMode tracks the one enabled mode: applying a mode disables and stores the
 * previous one. applySettings is the shared step that persists a mode and, only when it is
 * enabled, pushes its brightness, timeout, radios and feedback settings to the device.
 */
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
import com.fentedex.battery.bean.SaverModeBean;
import unnamed.SaverModeAdapter;
import com.fentedex.battery.data.adapter.SaveModeDeleteListener;
import unnamed.ItemDaoFactory;
import com.fentedex.battery.history.data.HistoryDao;
import com.fentedex.battery.history.data.HistoryRecord;
import unnamed.SaverModeDao;
import com.fentedex.battery.util.SaveModeJsonHelper;
import unnamed.SaverModeDialog;
import unnamed.AddSaverModeDialog;
import unnamed.ApplySaverModeDialog;
import unnamed.SaverModeEditDialog;

import java.util.ArrayList;
import java.util.List;

public class SaverModeActivity extends BaseActivity {
    private RelativeLayout    returnButton;

    ListView          listView      = null;
    SaverModeAdapter   modeAdapter   = null;
    List              modes         = null;
    SaverModeDao       saveModeDao   = null;
    /**
     * The mode currently marked enabled; the apply callback keeps a single mode enabled by
     * disabling the previous one.
     */
    SaverModeBean          activeMode    = null;
    private PBApplication           app = null;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SaverModeBean mode = modeAdapter.getItem(position);
            // The -2 entry is the add item appended at the end of the list in onCreate; every
            // other entry is a real mode.
            if (mode.id != -2) {
                // An enabled mode and a disabled mode open different dialogs, but both report back
                // through applyListener.
                if (mode.enabled) {
                    SaverModeDialog dialog = new SaverModeDialog(SaverModeActivity.this, mode, position);
                    dialog.setListener(applyListener);
                    dialog.show();
                } else {
                    ApplySaverModeDialog dialog = new ApplySaverModeDialog(SaverModeActivity.this, mode, position);
                    dialog.setListener(applyListener);
                    dialog.show();
                }
            } else {
                SharedPreferences pref = getSharedPreferences("SaverModel", MODE_PRIVATE);
                // The counter from preferences is appended to the custom mode name, so a stored
                // num of 3 gives the customize_mode string followed by 3.
                int num = pref.getInt("num", 1);
                mode = new SaverModeBean();
                mode.name = getString(R.string.customize_mode) + num;
                mode.level = 0;
                mode.type = 2;// custom mode
                mode.timeout = 30;
                mode.vibrate = false;
                mode.wifi = true;
                mode.mobileData = true;
                mode.bluetooth = false;
                mode.autoSync = false;
                mode.haptic = false;
                mode.enabled = false;
                AddSaverModeDialog dialog = new AddSaverModeDialog(SaverModeActivity.this, mode);
                dialog.setListener(addListener);
                dialog.show();
            }
        }
    };


    /**
     * Edits go through applySettings: the mode is always stored, but device settings change only
     * if the edited mode is the enabled one.
     */
    private SaverModeEditDialog.EditCallback editListener = new SaverModeEditDialog.EditCallback() {
        @Override
        public void editMode(SaverModeBean mode) {
            applySettings(mode);
        }
    };
    AddSaverModeDialog.OnModeAddListener   addListener   = new AddSaverModeDialog.OnModeAddListener() {

        @Override
        public void addMode(SaverModeBean mode) {
            // A history record is written before the mode itself is saved, carrying the mode's
            // name and its JSON form.
            HistoryDao historyDao = (HistoryDao) ItemDaoFactory.getInstance().createItemDao(3);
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
    ApplySaverModeDialog.OnModeApplyListener applyListener = new ApplySaverModeDialog.OnModeApplyListener() {

        @Override
        public void applyMode(SaverModeBean mode, int position) {
            HistoryDao historyDao = (HistoryDao) ItemDaoFactory.getInstance().createItemDao(3);
            HistoryRecord record = new HistoryRecord();
            record.setType(33);
            record.setDescription(getString(R.string.activity_historyrecord_applymode));
            record.setTimestamp(System.currentTimeMillis());
            record.setMode_name(mode.name);
            SaveModeJsonHelper helper = new SaveModeJsonHelper();
            record.setMode_parameber(helper.getJsonSaveModeString(mode));
            historyDao.saveItem(record);
            // The new mode is flagged enabled before the previous one is handled. When the same
            // mode is applied again, the identity check skips disabling it.
            mode.enabled = true;
            if (activeMode != null && activeMode != mode) {
                activeMode.enabled = false;
                // applySettings returns right after storing a disabled mode, so the old mode is
                // only saved and its settings are not pushed.
                applySettings(activeMode);
            }
            activeMode = mode;
            applySettings(activeMode);
            modeAdapter.notifyDataSetChanged();
            // Level 0 stands for automatic brightness. Any other level is a percent scaled to
            // 0..255, for example 50 gives 50*255/100 = 127.
            if (mode.level == 0) {
                DeviceUtils.startAutoBrightness(SaverModeActivity.this);
            } else {
                DeviceUtils.stopAutoBrightness(SaverModeActivity.this);
                DeviceUtils.GetLightness(SaverModeActivity.this);
                DeviceUtils.SetLightness(SaverModeActivity.this,mode.level*255/100);
            }
            // Timeout is kept in seconds and passed on in milliseconds, for example 30 becomes
            // 30000.
            DeviceUtils.setScreenOffTimeout(SaverModeActivity.this, mode.timeout * 1000);
            DeviceUtils.setVibrate(SaverModeActivity.this, mode.vibrate, !DeviceUtils.getRingStatus(SaverModeActivity.this));
            DeviceUtils.setWifiData(SaverModeActivity.this, mode.wifi);
            // Mobile data is set only on API level 19 and below; on newer systems the mode's
            // mobileData value is ignored here.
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
        public void deleteMode(SaverModeBean mode) {
            HistoryDao historyDao =(HistoryDao)ItemDaoFactory.getInstance().createItemDao(3);
            HistoryRecord record= new HistoryRecord();
            record.setType(32);
            record.setDescription(getString(R.string.activity_historyrecord_deletmode));
            record.setTimestamp(System.currentTimeMillis());
            record.setMode_name(mode.name);
            SaveModeJsonHelper helper = new SaveModeJsonHelper();
            record.setMode_parameber(helper.getJsonSaveModeString(mode));
            historyDao.saveItem(record);
            // The mode is deleted from storage and from the in-memory list before the adapter is
            // told to redraw.
            saveModeDao.deleteItem(mode);
            modes.remove(mode);
            modeAdapter.notifyDataSetChanged();
            
            // When only four entries remain after a deletion, the add entry included, the
            // custom-name counter goes back to 1.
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

        // All later reads and writes of modes in this activity go through this DAO.
        saveModeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);


        setContentView(R.layout.activity_saver_mode);

        app = (PBApplication) getApplication();

        // modes is a separate list, so clearing the DAO's list further down leaves the displayed
        // entries in place.
        modes = new ArrayList();


        List list = saveModeDao.findAllItems();
        modes.addAll(list);
        for (Object obj : list) {
            SaverModeBean m = (SaverModeBean) obj;
            // The first enabled mode found becomes activeMode; later enabled entries are ignored.
            if (m.enabled) {
                activeMode = m;
                break;
            }
        }

        // Fewer than four stored modes and no default mode yet: one is built from the current
        // device settings and made active; the mode active before is stored as unused.
        if (list.size() < 4 && !SaverModeBean.hasDefaultMode(list)) {
            SaverModeBean defaultMode = new SaverModeBean();
            defaultMode.id = -1;
            defaultMode.type = 1;
            defaultMode.name= "Default Mode";
            defaultMode.description="";
            // The device timeout comes back in milliseconds and is stored in seconds, for example
            // 30000 becomes 30.
            defaultMode.timeout = DeviceUtils.getScreenOffTimeout(SaverModeActivity.this) / 1000;
            // Brightness is stored as a percent. Auto brightness, or a reading of 0 or less,
            // becomes 0, and readings of 255 or more become 100. Values in between scale down, so
            // a reading of 128 gives 128*100/255 = 50.
            if (DeviceUtils.isAutoBrightness(SaverModeActivity.this)) {
                defaultMode.level = 0;
            } else {
                if (DeviceUtils.GetLightness(SaverModeActivity.this) >= 255) {
                    defaultMode.level = 100;
                } else if (DeviceUtils.GetLightness(SaverModeActivity.this) <= 0) {
                    defaultMode.level =  0;
                } else {
                    defaultMode.level = DeviceUtils.GetLightness(SaverModeActivity.this) * 100 / 255;
                }
            }

            defaultMode.bluetooth = DeviceUtils.getBluetoothStatus();
            defaultMode.wifi = DeviceUtils.getWifiState(SaverModeActivity.this) == WifiManager.WIFI_STATE_ENABLED;
            defaultMode.mobileData = DeviceUtils.getMobileDataState(SaverModeActivity.this, null);
            defaultMode.haptic = DeviceUtils.getHapticFeedback(SaverModeActivity.this) == 1;
            defaultMode.autoSync = DeviceUtils.getAutoSync();
            defaultMode.vibrate = DeviceUtils.getVibrate(SaverModeActivity.this);
            // The mode enabled before is switched off and stored, so the new default mode is the
            // only enabled one.
            if (activeMode != null) {
                activeMode.enabled = false;
                saveModeDao.updateSaveMode(activeMode);
            }
            defaultMode.enabled = true;
            saveModeDao.saveItem(defaultMode);
            activeMode = defaultMode;
            modes.add(defaultMode);

        }


        // The add entry gets id -2 and is appended last, after stored modes and any new default
        // mode.
        SaverModeBean mode = new SaverModeBean();// add
        mode.id = -2;
        mode.name = getString(R.string.activity_mode_add);
        modes.add(mode);
        list.clear();

        modeAdapter = new SaverModeAdapter(this, modes);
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
        // On first launch, the "boolean" flag is still false, so the custom-name counter is set to
        // 1 once and the flag is recorded.
        SharedPreferences spf = getSharedPreferences("SaverModel", MODE_PRIVATE);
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
        // References are dropped and the list emptied when the activity is destroyed; the
        // listeners use them only while it is alive.
        super.onDestroy();
        saveModeDao = null;
        listView = null;
        modeAdapter = null;
        if (modes != null) {
            modes.clear();
        }
    }

    /**
     * Stores the mode and redraws the list first, so a disabled mode is saved without touching the
     * device. For an enabled mode, level 0 switches on auto brightness and other levels set a
     * manual value, for example 80 gives 80*255/100 = 204. The timeout in seconds is multiplied by
     * 1000. The inverse of the current ring status is passed to setVibrate. Mobile data changes
     * only on API 19 and below.
     */
    final void applySettings(SaverModeBean mode) {
        saveModeDao.updateSaveMode(mode);
        modeAdapter.notifyDataSetChanged();
        if (mode.enabled == false)
            return;
        if (mode.level == 0) {
            DeviceUtils.startAutoBrightness(SaverModeActivity.this);
        } else {
            DeviceUtils.stopAutoBrightness(SaverModeActivity.this);
            DeviceUtils.SetLightness(SaverModeActivity.this,mode.level*255/100);
        }
        DeviceUtils.setScreenOffTimeout(SaverModeActivity.this, mode.timeout * 1000);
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
