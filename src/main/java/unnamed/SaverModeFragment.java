/*
 * Shows the saver modes stored behind the hosting activity's remote service and lets the user
 * apply, add and delete them. Applying a mode writes its brightness, screen timeout, radios, sync,
 * vibration and haptic settings to the device. After the activity is created, a background thread
 * waits for the service. The handler then loads the modes on the handler's thread, and if needed
 * creates a default mode from the current device settings, before binding the adapter and list
 * listeners. A long press enters an edit mode in which taps select entries for deletion and the
 * add button deletes instead. Back or a finished deletion leaves that mode. All callbacks share
 * the modes list, currentMode and deleteMode, and a broadcast receiver re-reads the enabled flags
 * from storage.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SaveModeResultActivity;
import com.fentedex.battery.activity.SaverActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions 0 to 3 of the modes list are handled as fixed entries: long press, selection and
 * edit-mode flag loops all start at index 4.
 */
public final class SaverModeFragment extends Fragment
{
    ListView listView = null;
    SaverModeAdapter modeAdapter = null;
    /**
     * Stays null until the handler's first load, and the list listeners and adapter are attached
     * only after it is filled.
     */
    List<SaverModeBean> modes = null;
    public SaverActivity saverActivity;
    /**
     * True while edit mode is active; it switches the add button from creating a mode to deleting
     * the selected ones.
     */
    boolean deleteMode = false;
    private ImageView addImageView;
    private TextView contentText;
    /**
     * Set when showAddView runs before the view exists, so onCreateView can replay the add click
     * once the button is found.
     */
    private boolean addViewPending;
    private View addModeView;
    /**
     * Mode whose settings were last applied; applyListener disables and persists it when another
     * mode is applied, and the handler and receiver reset it from storage.
     */
    private SaverModeBean currentMode = null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null)
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ScheduleKeys.refreshAdapterAction);
        // Must be assigned before the load thread starts below, because loadRunnable polls
        // saverActivity.remoteService.
        saverActivity = (SaverActivity) getActivity();

        // Registered with the activity rather than the fragment; onDestroy unregisters the same
        // receiver object.
        getActivity().registerReceiver(receiver, filter);
        // initialise the custom mode counter on first start
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SaverModel", 0);
        // The "boolean" flag is false only until the first run stores it, so "num" is set to 1
        // once and later runs keep whatever value is stored.
        boolean inita = preferences.getBoolean("boolean", false);
        if (!inita) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("num", 1);
            editor.putBoolean("boolean", true);
            editor.commit();
        }
        // The thread only waits for the service; the loading itself is posted back through
        // handler.
        new Thread(loadRunnable).start();
    }

    /**
     * A tap either toggles deletion selection in edit mode or opens a dialog that applies the
     * tapped mode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            SaverModeBean item = (SaverModeBean) modeAdapter.getItem(position);
            // notify is set only on non-enabled entries from index 4 while in edit mode; with
            // notify set on positions 0 to 3 the tap does nothing.
            if (item.notify) {
                if (position > 3) {
                    List<ScheduleTimeMode> timeModes;
                    SchedulePowerMode scheduleTimeMode;
                    boolean sleepSchedule = false;
                    boolean charingSchedule = false;
                    SaverModeBean currentMode = modes.get(position);
                    // The currently enabled mode can't be selected, so a toast (length 1, the long
                    // duration) is shown instead.
                    if (currentMode.enabled) {
                        Toast.makeText(getActivity(),
                                getResources()
                                        .getString(R.string.save_mode_Prompt_text),
                                1).show();
                    } else {
                        // A mode used as the within or outer mode of any time schedule is refused;
                        // if the service call throws, sleepSchedule stays false and the check
                        // counts as passed.
                        try {
                            timeModes = saverActivity.remoteService
                                    .findAllScheduleTimeModes();
                            for (int i = 0; i < timeModes.size(); i++) {
                                if (timeModes.get(i).getWithin() == item.id
                                        || timeModes.get(i).getOuter() == item.id) {
                                    sleepSchedule = true;
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sleepSchedule) {
                            Toast.makeText(
                                    getActivity(),
                                    getResources()
                                            .getString(
                                                    R.string.save_mode_Prompt_text_),
                                    1).show();
                        } else {

                            try {
                                // The same refusal applies to a mode referenced by the power
                                // schedule with id 1; a thrown exception again leaves the check
                                // passed.
                                scheduleTimeMode = saverActivity.remoteService
                                        .findSchedulePowerMode(1L);
                                if (scheduleTimeMode.within == item.id
                                        || scheduleTimeMode.outer == item.id) {
                                    charingSchedule = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (charingSchedule) {
                                Toast.makeText(
                                        getActivity(),
                                        getResources()
                                                .getString(
                                                        R.string.save_mode_Prompt_text_),
                                        1).show();
                            } else {
                                // locked is the selection flag read by the add button and
                                // deleteModeListener; one tap sets it, a second tap on the same
                                // entry clears it.
                                if (!item.locked) {
                                    currentMode.locked = true;
                                } else {
                                    currentMode.locked = false;
                                }
                                modes.set(position, currentMode);
                                modeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return;
                }
            } else if (getActivity() != null) {
                // An entry with id -2 opens no dialog.
                if (item.id == -2L)
                    return;
                // Enabled modes open SaverModeDialog and the others open ApplySaverModeDialog;
                // both report back through applyListener.
                if (item.enabled) {
                    SaverModeDialog dialog = new SaverModeDialog(getActivity(),
                            item, position);
                    dialog.setListener(applyListener);
                    dialog.show();
                } else {
                    ApplySaverModeDialog applyDialog = new ApplySaverModeDialog(
                            getActivity(), item, position);
                    applyDialog.setListener(applyListener);
                    applyDialog.show();
                }

            }
        }
    };

    private SaverActivity.BackModeListener backListener = new SaverActivity.BackModeListener() {

        @Override
        public void backMode() {
            exitEditMode();
        }

    };
    /**
     * A long press on a non-enabled entry from index 4 enters edit mode; enabled entries only show
     * a toast.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public final boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (position > 3) {
                SaverModeBean bean = (SaverModeBean) modes.get(position);
                if (bean.enabled) {
                    Toast.makeText(getActivity(),
                            getResources()
                                    .getString(
                                            R.string.savermodefragment_toast_no_edit),
                            1).show();
                } else {
                    // Entries that are enabled keep notify false, so they stay unselectable for
                    // the whole edit session.
                    for (int index = 4; index < modes.size(); index++) {
                        SaverModeBean model = modes.get(index);
                        if (!model.enabled) {
                            model.notify = true;
                        }
                        modes.set(index, model);
                    }
                    modeAdapter.notifyDataSetChanged();
                    BatteryUtils.setbgSvg(addImageView, getActivity(), R.xml.delete_icon,
                            24, getResources().getColor(R.color.battery_red));
                    contentText.setText(getResources().getString(
                            R.string.save_mode_delete_mode));
                    deleteMode = true;
                    // Registering backListener lets the activity's back handling call
                    // exitEditMode.
                    saverActivity.setListener(backListener);
                    saverActivity.setIsBack(true);

                }
            }
            // Returning true consumes the long press in every case, including positions 0 to 3, so
            // no normal click is delivered for it.
            return true;
        }
    };
    /**
     * Makes the chosen mode the only enabled one, persists the change, writes its settings to the
     * device and opens the result screen.
     */
    private ApplySaverModeDialog.OnModeApplyListener applyListener = new ApplySaverModeDialog.OnModeApplyListener() {
        @Override
        public final void applyMode(SaverModeBean bean, int position) {

            if (getActivity() != null) {
                bean.enabled = true;
                // This clears only the in-memory flags of the other entries; storage is updated
                // just for the previous current mode below.
                for (int index = 0; index < modes.size(); index++) {
                    if (modes.get(index).id != bean.id) {
                        modes.get(index).enabled = false;
                    }
                }

                // The previous mode is persisted with enabled false; because it is not enabled,
                // applyModeSettings stores it without touching device settings.
                if (currentMode != null && currentMode != bean) {
                    currentMode.enabled = false;
                    applyModeSettings(currentMode);
                }
                currentMode = bean;
                applyModeSettings(currentMode);
                modeAdapter.notifyDataSetChanged();

                // Level is a percentage mapped to the 0 to 255 range: level 40 gives 40 * 255 /
                // 100 = 102, while level 0 switches to automatic brightness.
                int lightness = bean.level;
                if (lightness == 0) {
                    DeviceUtils.startAutoBrightness(getActivity());
                } else {
                    DeviceUtils.stopAutoBrightness(getActivity());

                    DeviceUtils.GetLightness(getActivity());
                    DeviceUtils.SetLightness(getActivity(), (lightness * 255)
                            / 100);
                }
                // Timeout is stored in seconds and passed in milliseconds, so 30 becomes 30000.
                DeviceUtils.setScreenOffTimeout(getActivity(),
                        bean.timeout * 1000);
                boolean isRingNormal = !DeviceUtils.getRingStatus(getActivity());
                // Each bean field is passed as the setting of the same name. The capture and apply
                // code must keep this same pairing.
                DeviceUtils.setVibrate(getActivity(), bean.vibrate,
                        isRingNormal);
                DeviceUtils.setWifiData(getActivity(), bean.wifi);
                // Mobile data is written only on API level 19 or lower; on newer levels the bean's
                // value is ignored here.
                if (android.os.Build.VERSION.SDK_INT <= 19) {
                    DeviceUtils.setMobileData(getActivity(), bean.mobileData);
                }
                DeviceUtils.setBluetooth(bean.bluetooth);
                DeviceUtils.setAutoSync(bean.autoSync);
                DeviceUtils.setHapticFeedbackSwitch(getActivity(),
                        bean.haptic);
            }
            // The result screen gets the list position and the bean itself, passed as a Parcelable
            // extra.
            Intent intent = new Intent(getActivity(), SaveModeResultActivity.class);
            intent.putExtra("resultModePosition",position);
            intent.putExtra("resultItem", (Parcelable) bean);
            startActivity(intent);
        }
    };
    /**
     * After an edit the mode is persisted and, only if it is the enabled one, reapplied to the
     * device.
     */
    private SaverModeEditDialog.EditCallback editListener = new SaverModeEditDialog.EditCallback() {
        @Override
        public final void editMode(SaverModeBean bean) {
            applyModeSettings(bean);
        }
    };

    /**
     * Passed to the adapter as an anonymous implementation that overrides nothing.
     */
    private SaverModeAdapter.SaveModeDeleteCallback deleteListener = new SaverModeAdapter.SaveModeDeleteCallback() {};

	/**
	 * Runs after the delete dialog confirms. It removes every selected mode from storage and the
	 * list, then leaves edit mode.
	 */
	SaverModeAdapter.SaveModeFragmentListener deleteModeListener = new SaverModeAdapter.SaveModeFragmentListener() {

		@Override
		public void fragmentDeleteMode(List<SaverModeBean> siteDeleteMode) {
			List<SaverModeBean> list = new ArrayList<SaverModeBean>();
			for (int i = 0; i < modes.size(); i++) {
				// Each locked entry is deleted through the service using the element at the same
				// index of siteDeleteMode. It is queued for removal only if that call does not
				// throw, so a failed delete leaves the entry in the list.
				if (modes.get(i).locked) {
						try {
							saverActivity.remoteService
									.deleteSaverMode(siteDeleteMode.get(i));
							list.add(modes.get(i));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
				}

			}	
			// Removal is done after the loop so the indexes used above don't shift while
			// iterating.
			modes.removeAll(list);
			list.clear();
			modeAdapter.notifyDataSetChanged();
			exitEditMode();
			// Four entries left means only the fixed positions remain, so the custom mode counter
			// goes back to 1 and the next new mode is numbered 1 again.
			if (modes.size() == 4) {
				saverActivity.setIsBack(false);

				SharedPreferences preferences2 = getActivity()
						.getSharedPreferences("SaverModel", 0);
				preferences2.getInt("num", 1);
				SharedPreferences.Editor editor2 = getActivity().getSharedPreferences(
						"SaverModel", 0).edit();
				editor2.putInt("num", 1);
				editor2.commit();
			}
			// The stored "under_position" and "exceed_position" values are removed after every
			// confirmed deletion, whichever entries were deleted.
			SharedPreferences.Editor smartModePositionEditor = getActivity().getSharedPreferences(ScheduleKeys.smartModeDialogTag, 0).edit();
			smartModePositionEditor.remove("under_position");
			smartModePositionEditor.remove("exceed_position");
			smartModePositionEditor.commit();
		}
	};

    /**
     * Returns null when the service call throws, so callers must handle a null list.
     */
    private List<SaverModeBean> loadSaverModes() {
        List<SaverModeBean> list = null;
        try {
            list = saverActivity.remoteService.findAllSaverMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Persists the bean and refreshes the list. Device settings are written only when the bean is
     * enabled, so disabling a mode stores it without changing the device.
     */
    private void applyModeSettings(SaverModeBean bean) {
        try {
            saverActivity.remoteService.updateSaverMode(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        modeAdapter.notifyDataSetChanged();
        if (bean.enabled) {
            int lightness = bean.level;
            if (lightness == 0) {
                DeviceUtils.startAutoBrightness(getActivity());
            } else {
                DeviceUtils.stopAutoBrightness(getActivity());
                // Example: level 50 gives 12750 / 100 = 127 with integer division.
                DeviceUtils.SetLightness(getActivity(), (lightness * 255) / 100);
            }
            DeviceUtils.setScreenOffTimeout(getActivity(), bean.timeout * 1000);
            boolean isRingNormal = !DeviceUtils.getRingStatus(getActivity());
            DeviceUtils.setVibrate(getActivity(), bean.vibrate, isRingNormal);
            DeviceUtils.setWifiData(getActivity(), bean.wifi);
            if (android.os.Build.VERSION.SDK_INT <= 19) {
                DeviceUtils.setMobileData(getActivity(), bean.mobileData);
            }
            DeviceUtils.setBluetooth(bean.bluetooth);
            DeviceUtils.setAutoSync(bean.autoSync);
            DeviceUtils.setHapticFeedbackSwitch(getActivity(), bean.haptic);
        }
    }

    /**
     * Clears notify and the selection flags from index 4 on and restores the add icon and text.
     * The icon is tinted with the theme's icon_color attribute here, while onCreateView uses the
     * battery_white color.
     */
    private void exitEditMode() {
        for (int index = 4; index < modes.size(); index++) {
            SaverModeBean bean = (SaverModeBean) modes.get(index);
            bean.notify = false;
            bean.locked = false;
            modes.set(index, bean);
        }
        modeAdapter.notifyDataSetChanged();
        BatteryUtils.setbgSvg(addImageView, getActivity(), R.xml.add_icon, 24,
                BatteryUtils.getIntColor(getActivity(), R.attr.icon_color));
        contentText.setText(getResources().getString(
                R.string.activity_mode_add));
        deleteMode = false;
        saverActivity.setIsBack(false);

    }

    /**
     * Polls every 20 ms with no time limit, then sends message 1 so the list is built on the
     * handler's thread.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public final void run() {
            // wait until the activity's data source has been set
            while (saverActivity.remoteService == null) {
                SystemClock.sleep(20L);
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment, and the
     * view and list work below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                if (getActivity() != null) {
                    if (getActivity() != null) {
                        modes = new ArrayList<SaverModeBean>();
                        List<SaverModeBean> list = loadSaverModes();
                        // If the service call failed, modes stays empty but the adapter is still
                        // created and bound below.
                        if (list != null) {
                            modes.addAll(list);
                            for (SaverModeBean bean : list) {
                                if (bean.enabled) {
                                    // The first enabled mode in storage order becomes current.
                                    currentMode = bean;
                                    break;
                                }
                            }

                            // With fewer than four stored modes and none of them a default one, a
                            // "Default Mode" is created from the current device settings and made
                            // the current mode; the mode current before is stored as unused. Its
                            // id is -1 unless addSaverMode returns one.
                            if (list.size() < 4 && !SaverModeBean.hasDefaultMode(list)) {
                                SaverModeBean bean = new SaverModeBean();
                                bean.id = -1;
                                bean.type = 1;
                                bean.name = "Default Mode";
                                bean.description = "";
                                bean.timeout = DeviceUtils
                                        .getScreenOffTimeout(getActivity()) / 1000;

                                // Automatic brightness maps to level 0. Manual brightness 255 or
                                // more maps to 100, and 1 to 254 is scaled, so 128 gives 12800 /
                                // 255 = 50. Values 1 and 2 scale to 0, which the apply path treats
                                // as automatic brightness.
                                if (DeviceUtils.isAutoBrightness(getActivity())) {
                                    bean.level = 0;
                                } else {
                                    if (DeviceUtils.GetLightness(getActivity()) >= 255) {
                                        bean.level = 100;
                                    } else if (DeviceUtils
                                            .GetLightness(getActivity()) > 0) {
                                        bean.level = (DeviceUtils
                                                .GetLightness(getActivity()) * 100) / 255;
                                    } else {
                                        bean.level = 0;
                                    }
                                }

                                bean.bluetooth = DeviceUtils.getBluetoothStatus();
                                bean.wifi = DeviceUtils
                                        .getWifiState(getActivity()) == WifiManager.WIFI_STATE_ENABLED;

                                bean.mobileData = DeviceUtils
                                        .getMobileDataState(getActivity(), null);
                                bean.haptic = DeviceUtils
                                        .getHapticFeedback(getActivity()) == 1;
                                bean.autoSync = DeviceUtils.getAutoSync();
                                bean.vibrate = DeviceUtils
                                        .getVibrate(getActivity());
                                // The old current mode is stored as disabled before the new
                                // default is added as enabled, so storage ends up with the default
                                // as the enabled mode.
                                if (currentMode != null) {
                                    currentMode.enabled = false;
                                    try {
                                        saverActivity.remoteService.updateSaverMode(currentMode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                bean.enabled = true;
                                try {
                                    bean.id = saverActivity.remoteService
                                            .addSaverMode(bean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentMode = bean;
                                // The default mode is appended after the loaded ones.
                                if (modes != null) {
                                    modes.add(bean);
                                }
                            }
                            // Only the temporary list is cleared; modes already holds its own
                            // references to the beans.
                            list.clear();
                        }
                    }
                    // The adapter receives the service itself, and deletions and edits it starts
                    // come back through the two listeners set here.
                    modeAdapter = new SaverModeAdapter(getActivity(), modes,
                            saverActivity.remoteService);
                    modeAdapter.setSaveModeDeleteListener(deleteListener);
                    modeAdapter.setSaveModeEditListener(editListener);
                    listView.setAdapter(modeAdapter);
                    listView.setOnItemClickListener(itemClickListener);
                    listView.setOnItemLongClickListener(itemLongClickListener);
                    modeAdapter.notifyDataSetChanged();
                }
                break;
            }

        }
    };
    /**
     * Stores a new mode and appends it. If addSaverMode throws, the bean is still appended with
     * the id it already had.
     */
    AddSaverModeDialog.OnModeAddListener addListener = new AddSaverModeDialog.OnModeAddListener() {

        @Override
        public final void addMode(SaverModeBean bean) {
            try {
                bean.id = saverActivity.remoteService.addSaverMode(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (modes != null) {
                modes.add(bean);
                modeAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater
                .inflate(R.layout.fragment_saver_mode, null);
        addModeView = view.findViewById(R.id.add_mode);
        // The add button has two roles: in edit mode it deletes the selection, otherwise it starts
        // a new custom mode.
        addModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (getActivity() == null)
                    return;
                if (deleteMode) {
                    boolean hasSelection = false;
                    // Only entries from index 4 are checked, matching the entries edit mode lets
                    // the user select.
                    for (int i = 4; i < modes.size(); i++) {
                        if (modes.get(i).locked) {
                            hasSelection = true;
                            break;
                        }
                    }
                    if (hasSelection) {

						// The dialog receives deleteModeListener and the live modes list, not a
						// copy.
						new SaverModeDeleteDialog(getActivity(), deleteModeListener, modes).show();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.savermodefragment_toast_delet), 1).show();
                    }
                } else {
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("SaverModel", 0);
                    // The counter becomes the name suffix, so with num 3 the name is the
                    // customize_mode string followed by 3; it is only read here, and a deletion
                    // that leaves four entries resets it to 1.
                    int num = preferences.getInt("num", 1);

                    SaverModeBean newModeBean = new SaverModeBean();
                    newModeBean.name = getString(R.string.customize_mode) + num;
                    newModeBean.level = 0;
                    // Custom modes use type 2, while the generated default mode uses type 1.
                    newModeBean.type = 2;
                    newModeBean.timeout = 30;
                    newModeBean.vibrate = false;
                    newModeBean.wifi = true;
                    newModeBean.mobileData = false;
                    newModeBean.bluetooth = false;
                    newModeBean.autoSync = false;
                    newModeBean.haptic = false;
                    newModeBean.enabled = false;
                    AddSaverModeDialog addDialog = new AddSaverModeDialog(
                            getActivity(), newModeBean);
                    addDialog.setListener(addListener);
                    addDialog.show();

                }
            }
        });

        // The replayed click runs before contentText and addImageView are assigned; the non-edit
        // path it takes uses neither.
        if (addViewPending) {
            showAddView();
        }

        contentText = (TextView) view.findViewById(R.id.text_content);
        contentText.setText(getResources()
                .getString(R.string.activity_mode_add));

        addImageView = (ImageView) view.findViewById(R.id.add_img);
        BatteryUtils.setbgSvg(
                addImageView,
                getActivity(),
                R.xml.add_icon,
                24,
                getResources().getColor(R.color.battery_white));
        listView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    /**
     * On the refresh broadcast, enabled flags are reloaded from storage and copied onto the shown
     * entries position by position, and the last enabled entry becomes currentMode.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ScheduleKeys.refreshAdapterAction)) {
                try {
                    List<SaverModeBean> list = loadSaverModes();
                    // Any exception here, such as a null list or more stored entries than shown
                    // ones, is caught and ignored, leaving the list partly updated.
                    for (int i = 0; i < list.size(); i++) {
                        modes.get(i).enabled = list.get(i).enabled;
                        if(modes.get(i).enabled){
                            currentMode=modes.get(i);
                        }
                    }
                    modeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Drops the list and adapter references and clears the shared list. It then unregisters the
     * receiver added in onActivityCreated, but only while an activity is still attached.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        listView = null;
        modeAdapter = null;
        if (modes != null) {
            modes.clear();
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Opens the add dialog right away if the view exists, otherwise marks it pending for
     * onCreateView.
     */
    public final void showAddView() {
        if (addModeView != null) {
            addModeView.callOnClick();
            addViewPending = false;
        } else {
            addViewPending = true;
        }
    }
}
