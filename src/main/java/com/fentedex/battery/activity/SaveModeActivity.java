/*
 * Lists the battery-saver modes kept by a bound remote service and lets the user add, edit and
 * apply them. onCreate registers a refresh receiver, seeds a name counter in preferences and binds
 * the service. Once the service connects, onServiceConnected loads the modes, may add a default
 * mode, builds the adapter and wires the list and add button. Dialog callbacks come back through
 * addListener, applyListener and editListener, which store changes through remoteService and push
 * settings to the device with DeviceUtils. The modes list, currentMode, adapter and remoteService
 * are shared by all of these and exist only after the service has connected.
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
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddSaverModeDialog;
import unnamed.ApplySaverModeDialog;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.IBatteryService;
import unnamed.SaverModeAdapter;
import unnamed.SaverModeDialog;
import unnamed.SaverModeEditDialog;
import unnamed.ScheduleKeys;

public class SaveModeActivity extends BaseActivity {
	private TextView           backLabel;
	private ImageView	       addImage;
	private ListView           listView                    = null;
	private SaverModeAdapter   adapter                     = null;
	/**
	 * Backing list for the adapter; it is created in onServiceConnected, so it is null before the
	 * service connects.
	 */
	private List<SaverModeBean> modes                       = null;
	/**
	 * The enabled mode, kept so that applying another mode can switch this one off and store it.
	 */
	private SaverModeBean      currentMode                 = null;
	public IBatteryService     remoteService               = null;
	/**
	 * Binding is asynchronous, so everything that needs the service or the loaded modes is set up
	 * in this callback rather than in onCreate.
	 */
	public ServiceConnection   serviceConnection           = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			SaveModeActivity.this.remoteService = IBatteryService.BatteryServiceStub.asInterface(binder);
			SaveModeActivity.this.modes = new ArrayList<SaverModeBean>();
			// If the remote call fails this is null: the list stays empty and no default mode is
			// added.
			List<SaverModeBean> storedModes = loadModes();
			if (storedModes != null) {
				SaveModeActivity.this.modes.addAll(storedModes);
				// Only the first enabled mode becomes currentMode; any later enabled entries are
				// left as they are.
				for (SaverModeBean mode : storedModes) {
					if (mode.enabled) {
						SaveModeActivity.this.currentMode = mode;
						break;
					}
				}
				// With fewer than four modes and none stored yet, add a default mode built from the current device settings
				if (storedModes.size() < 4 && !SaverModeBean.hasDefaultMode(storedModes)) {
					SaverModeBean savemode = new SaverModeBean();
					savemode.id = -1;
					savemode.type = 1;
					savemode.name = "Default Mode";
					savemode.description = "";
					savemode.timeout = DeviceUtils.getScreenOffTimeout(SaveModeActivity.this) / 1000;
					boolean autoBrightness = DeviceUtils.isAutoBrightness(SaveModeActivity.this);
					boolean hapticFeedback = false;
					if (!autoBrightness) {
						// Brightness 0..255 is scaled to a 0..100 level with integer division,
						// e.g. 128 gives 12800 / 255 = 50; level 0 also stands for auto
						// brightness, as applyMode treats it.
						if (DeviceUtils.GetLightness(SaveModeActivity.this) >= 255) {
							savemode.level = 100;
						} else
							if (DeviceUtils.GetLightness(SaveModeActivity.this) > 0) {
								savemode.level = (DeviceUtils.GetLightness(SaveModeActivity.this) * 100) / 255;
							} else {
								savemode.level = 0;
							}
					} else {
						savemode.level = 0;
					}
					savemode.bluetooth = DeviceUtils.getBluetoothStatus();
					// Wi-Fi counts as on only in the Wi-Fi manager's enabled state; enabling and
					// disabling states count as off.
					savemode.wifi = DeviceUtils.getWifiState(SaveModeActivity.this) == WifiManager.WIFI_STATE_ENABLED;
					savemode.mobileData = DeviceUtils.getMobileDataState(SaveModeActivity.this, null);

					if (DeviceUtils.getHapticFeedback(SaveModeActivity.this) == 1) {
						hapticFeedback = true;
					}
					savemode.haptic = hapticFeedback;
					savemode.autoSync = DeviceUtils.getAutoSync();
					savemode.vibrate = DeviceUtils.getVibrate(SaveModeActivity.this);
					// The default mode becomes the active one, replacing any used mode found above
					// as currentMode, and that mode is stored as unused.
					if (SaveModeActivity.this.currentMode != null) {
						SaveModeActivity.this.currentMode.enabled = false;
						try {
							SaveModeActivity.this.remoteService.updateSaverMode(SaveModeActivity.this.currentMode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					savemode.enabled = true;
					try {
						// If the add call throws, the mode keeps id -1 but is still made current
						// and shown.
						savemode.id = SaveModeActivity.this.remoteService.addSaverMode(savemode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SaveModeActivity.this.currentMode = savemode;
					SaveModeActivity.this.modes.add(savemode);
				}
				// The stored list is emptied once its entries are copied into modes; the mode
				// objects themselves are shared.
				storedModes.clear();
			}
			SaveModeActivity.this.adapter = new SaverModeAdapter(SaveModeActivity.this, SaveModeActivity.this.modes, SaveModeActivity.this.remoteService);
			SaveModeActivity.this.adapter.setSaveModeDeleteListener(SaveModeActivity.this.deleteListener);

			SaveModeActivity.this.adapter.setSaveModeEditListener(SaveModeActivity.this.editListener);
			SaveModeActivity.this.listView.setAdapter(SaveModeActivity.this.adapter);
			SaveModeActivity.this.listView.setOnItemClickListener(SaveModeActivity.this.itemClickListener);
			SaveModeActivity.this.adapter.notifyDataSetChanged();
			SaveModeActivity.this.findViewById(R.id.add_mode).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// The name suffix comes from the "num" counter that onCreate seeds to 1.
					int num = getSharedPreferences("SaverModel", 0).getInt("num", 1);
					SaverModeBean newMode = new SaverModeBean();
					newMode.name = getString(R.string.customize_mode) + num;
					newMode.level = 0;
					newMode.type = 2;
					// A new mode starts with a 30-second timeout, auto brightness (level 0), only
					// Wi-Fi on, and not enabled; it is stored only when the dialog calls
					// addListener.
					newMode.timeout = 30;
					newMode.vibrate = false;
					newMode.wifi = true;
					newMode.mobileData = false;
					newMode.bluetooth = false;
					newMode.autoSync = false;
					newMode.haptic = false;
					newMode.enabled = false;
					AddSaverModeDialog addDialog = new AddSaverModeDialog(SaveModeActivity.this, newMode);
					addDialog.setListener(SaveModeActivity.this.addListener);
					addDialog.show();
				}
			});
		}

		public final void onServiceDisconnected(ComponentName name) {
			Log.d("onServiceDisconnected", "onServiceDisconnected");
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final SaverModeBean item = SaveModeActivity.this.adapter.getItem(position);
			// Items with id -2 ignore clicks. An enabled mode opens SaverModeDialog and any other
			// opens ApplySaverModeDialog; both report back to applyListener.
			if (item.id != -2) {
				if (item.enabled) {
					SaverModeDialog modeDialog = new SaverModeDialog(SaveModeActivity.this, item, position);
					modeDialog.setListener(SaveModeActivity.this.applyListener);
					modeDialog.show();
				} else {
					ApplySaverModeDialog applyDialog = new ApplySaverModeDialog(SaveModeActivity.this, item, position);
					applyDialog.setListener(SaveModeActivity.this.applyListener);
					applyDialog.show();
				}

			}
		}
	};
	private SaverModeEditDialog.EditCallback  editListener      = new SaverModeEditDialog.EditCallback() {
		@Override
		public final void editMode(SaverModeBean savemode) {
			updateMode(savemode);
		}
	};
	AddSaverModeDialog.OnModeAddListener addListener = new AddSaverModeDialog.OnModeAddListener() {
		@Override
		public final void addMode(SaverModeBean savemode) {
			try {
				// If the remote add fails, the mode is still shown locally with the id it already
				// had.
				savemode.id = SaveModeActivity.this.remoteService.addSaverMode(savemode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SaveModeActivity.this.modes.add(savemode);
			adapter.notifyDataSetChanged();
		}
	};
	private ApplySaverModeDialog.OnModeApplyListener applyListener = new ApplySaverModeDialog.OnModeApplyListener() {
		@Override
		public final void applyMode(SaverModeBean savemode, int position) {

			savemode.enabled = true;
			// Other modes are switched off by comparing ids, so only entries that share the
			// applied mode's id stay enabled; these flags change only in memory here.
			for (int i = 0; i < SaveModeActivity.this.modes.size(); i++) {
				if (SaveModeActivity.this.modes.get(i).id != savemode.id) {
					SaveModeActivity.this.modes.get(i).enabled = false;
				}
			}
			// The previous mode is written back disabled before the new one is stored, so the
			// store does not keep it enabled.
			if (SaveModeActivity.this.currentMode != null && SaveModeActivity.this.currentMode != savemode) {
				SaveModeActivity.this.currentMode.enabled = false;
				updateMode(SaveModeActivity.this.currentMode);
			}
			SaveModeActivity.this.currentMode = savemode;
			// updateMode stores the mode and, since it is enabled, already pushes its settings;
			// the steps below apply them again.
			updateMode(SaveModeActivity.this.currentMode);
			SaveModeActivity.this.adapter.notifyDataSetChanged();
			if (savemode.level == 0) {
				DeviceUtils.startAutoBrightness(SaveModeActivity.this);
			} else {
				DeviceUtils.stopAutoBrightness(SaveModeActivity.this);
				DeviceUtils.GetLightness(SaveModeActivity.this);
				// Level is scaled back to 0..255, e.g. 40 gives 40 * 255 / 100 = 102; the timeout
				// is kept in seconds and passed in milliseconds, 30 giving 30000.
				DeviceUtils.SetLightness(SaveModeActivity.this, (savemode.level * 255) / 100);
			}
			DeviceUtils.setScreenOffTimeout(SaveModeActivity.this, savemode.timeout * 1000);
			DeviceUtils.setVibrate(SaveModeActivity.this, savemode.vibrate, !DeviceUtils.getRingStatus(SaveModeActivity.this));
			DeviceUtils.setWifiData(SaveModeActivity.this, savemode.wifi);
			// Mobile data is changed only on API level 19 or lower.
			if (Build.VERSION.SDK_INT <= 19)
				DeviceUtils.setMobileData(SaveModeActivity.this, savemode.mobileData);
			DeviceUtils.setBluetooth(savemode.bluetooth);
			DeviceUtils.setAutoSync(savemode.autoSync);
			DeviceUtils.setHapticFeedbackSwitch(SaveModeActivity.this, savemode.haptic);
		}
	};
	private SaverModeAdapter.SaveModeDeleteCallback deleteListener = new SaverModeAdapter.SaveModeDeleteCallback() {
	};
	private BroadcastReceiver 				modeReceiver 		= new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			// Acts only once the adapter exists, which also means remoteService is set. Stored
			// flags are copied by list position up to the shorter list's length, and the last
			// enabled entry becomes currentMode.
			if (intent.getAction().equals(ScheduleKeys.refreshAdapterAction) && SaveModeActivity.this.adapter != null) {
				List modes = loadModes();
				for (int i = 0; modes != null && i < modes.size() && i < SaveModeActivity.this.modes.size(); i++) {
					SaveModeActivity.this.modes.get(i).enabled = ((SaverModeBean) modes.get(i)).enabled;
					if (SaveModeActivity.this.modes.get(i).enabled) {
						SaveModeActivity.this.currentMode = SaveModeActivity.this.modes.get(i);
					}
				}
				SaveModeActivity.this.adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Returns null when the remote call throws RemoteException; callers must run after the service
	 * has connected.
	 */
	private List<SaverModeBean> loadModes() {
		List<SaverModeBean> result = null;
		try {
			result = this.remoteService.findAllSaverMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores the mode and refreshes the list; only an enabled mode has its settings pushed to the
	 * device, so edits to inactive modes are only stored.
	 */
	private void updateMode(SaverModeBean mode) {
		try {
			this.remoteService.updateSaverMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.adapter.notifyDataSetChanged();
		if (mode.enabled) {
			if (mode.level == 0) {
				DeviceUtils.startAutoBrightness(this);
			} else {
				DeviceUtils.stopAutoBrightness(this);
				DeviceUtils.SetLightness(this, (mode.level * 255) / 100);
			}
			DeviceUtils.setScreenOffTimeout(this, mode.timeout * 1000);
			DeviceUtils.setVibrate(this, mode.vibrate, !DeviceUtils.getRingStatus(this));
			DeviceUtils.setWifiData(this, mode.wifi);
            if (Build.VERSION.SDK_INT <= 19)
                DeviceUtils.setMobileData(this, mode.mobileData);
			DeviceUtils.setBluetooth(mode.bluetooth);
			DeviceUtils.setAutoSync(mode.autoSync);
			DeviceUtils.setHapticFeedbackSwitch(this, mode.haptic);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saver_mode);

		findViewById(R.id.saver_mode_back).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				finish();
			}
		});



		addImage = (ImageView)findViewById(R.id.saver_mode_add_img);
		BatteryUtils.setSvg(addImage, this, R.xml.add_icon, 24.0F);

		listView = (ListView)findViewById(R.id.list);
		backLabel = (TextView)findViewById(R.id.saver_mode_img_back);
		BatteryUtils.setSvg(backLabel,this,R.xml.back_icon,24.0F);


		IntentFilter filter = new IntentFilter();
		filter.addAction(ScheduleKeys.refreshAdapterAction);
		registerReceiver(modeReceiver, filter);

		// On first run this seeds "num" to 1 and sets the "boolean" flag, so later launches keep
		// the stored counter.
		SharedPreferences sharedPreferences = getSharedPreferences("SaverModel", Context.MODE_PRIVATE);
		if (!sharedPreferences.getBoolean("boolean", false)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("num", 1);
			editor.putBoolean("boolean", true);
			editor.commit();
		}
		// Binding comes last; list setup waits for onServiceConnected.
		bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Unbinds and unregisters to match the bind and register calls made in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		listView = null;
		adapter = null;

		if (modes != null) {
			modes.clear();
		}
		unbindService(this.serviceConnection);
		unregisterReceiver(this.modeReceiver);
	}

	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("save_mode_page");
	}
}
