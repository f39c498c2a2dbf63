/*
 * Lists estimated remaining time for usage scenarios such as standby, Wi-Fi, GPS, audio, video and
 * calls. onViewCreated sets up the list and loads the device PowerProfile. It then copies the
 * profile's average-power figures into powerValues and calls loadItems. Each later
 * DetailsRefreshEvent from EventBus calls loadItems again. loadItems rebuilds the rows in a fixed
 * order, and fillAvailableTime gives each row hours and minutes from a PowerCalculator built for
 * its type. The host must be a DetailsActivity, whose leftRatio feeds every estimate.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.os.PowerProfile;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.DetailsActivity;
import com.fentedex.battery.bean.BatteryDetailItemBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 各种待机时间
 * 
 */
public final class BatteryDetailFragment extends Fragment {

    private List<BatteryDetailItemBean> items;

    private BatteryDetailAdapter adapter;

    private ListView listView;

    private PowerProfile powerProfile;

    /**
     * Maps PowerProfile keys to average power and is filled once in onViewCreated. For cpu speed
     * entries the step index is appended to the key.
     */
    private HashMap<String, Double> powerValues;

    PhoneStateListener phoneStateListener;
    BroadcastReceiver bluetoothReceiver;
    private TelephonyManager telephonyManager;
    private boolean hasSimCard;

    private int levelFrom, levelTo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeat onCreate from registering the instance twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_center_layout, null);
    }

    @Override
    public void onDestroy() {
        try {
            // Each cleanup step is wrapped so that one failure does not stop the others or
            // super.onDestroy. For example, unregisterReceiver throws for a receiver that was
            // never registered.
            if (telephonyManager != null) {
                telephonyManager.listen(null, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                telephonyManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        try {
            getActivity().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * By the EventBus onEventMainThread naming rule this runs on the main thread, so rows can be
     * rebuilt and the adapter notified directly.
     */
    public void onEventMainThread(DetailsRefreshEvent event) {
        loadItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.info_center_list);

        // Rows and adapter must exist before loadItems runs below. powerProfile must exist before
        // loadPowerProfileValues, which skips every field while it is null.
        items = new ArrayList<BatteryDetailItemBean>();
        adapter = new BatteryDetailAdapter(getActivity(), items);

        listView.setAdapter(adapter);

        powerProfile = new PowerProfile(getActivity());

        loadPowerProfileValues();

        // An absent or unknown SIM leaves hasSimCard false, and loadItems then leaves out the
        // voice and video call rows.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {

            hasSimCard = false;
        }

        if (hasSimCard) { 
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        // Listens for the adapter on/off action and for the connection-state action, which is
        // given by its literal string.
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");

        getActivity().registerReceiver(bluetoothReceiver, bluetoothFilter);

        loadItems();
    }

    /**
     * Builds powerValues by reflection. Each public static PowerProfile field whose name starts
     * with "POWER" holds a key string, and the average power for that key is stored under it.
     */
    @SuppressWarnings("unchecked")
    private void loadPowerProfileValues() {
        powerValues = new HashMap<String, Double>();
        for (Field field : PowerProfile.class.getDeclaredFields()) {
            // Public static constants; final isn't required, since a host that instruments the
            // framework classes (Robolectric) drops it.
            int modifiers = field.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC);
            if (modifiers != (Modifier.PUBLIC | Modifier.STATIC)) {
                continue;
            }
            String fieldName = field.getName();
            if (!fieldName.startsWith("POWER")) {
                continue;
            }

            if (powerProfile == null) {
                continue;
            }

            try {
                // For a static field the argument is ignored. A constant that is not a String
                // throws ClassCastException, which the last catch swallows, so that field is
                // skipped.
                String key = (String) field.get(fieldName);

                // CPU speeds are stored per step: three steps in cluster 0 give cpu.speeds0,
                // cpu.speeds1 and cpu.speeds2. If the count call throws an Exception, one step is
                // assumed. A NoSuchMethodError is not an Exception, so it reaches the outer catch
                // and no cpu.speeds entry is stored.
                if ("cpu.speeds".equals(key)) {
                    int count;
                    try {
                        count = powerProfile.getNumSpeedStepsInCpuCluster(0);
                    } catch (Exception e) {
                        count = 1;
                    }
                    for (int i = 0; i < count; i++) {
                        powerValues.put(key + i, powerProfile.getAveragePower(key, i));
                    }
                } else {
                    powerValues.put(key, powerProfile.getAveragePower(key));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                continue;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns without touching the row when there is no activity. A type with no case below gets
     * the N/A text.
     */
    private void fillAvailableTime(BatteryDetailItemBean item) {
        if (getActivity() == null)
            return;
        PowerCalculator powerCal = null;
        switch (item.type) {
        case 10:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(1, 1, 2, 1, 1, 4, 1));
            break;
        case 11:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(2, 2, 2, 0, 1, 4, 1));
            break;
        case 18:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(9, 0, 2, 1, 1, 4, 3));
            break;
        case 12:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(3, 0, 2, 1, 0, 4, 1));
            break;
        case 13:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(4, 1, 2, 1, 1, 4, 1));
            break;
        case 14:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(5, 0, 2, 1, 1, 4, 1));
            break;
        case 16:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(7, 1, 2, 1, 1, 0, 1));
            break;
        case 17:
            powerCal = new PowerCalculator(getActivity(), powerValues, powerProfile, new UsageState(8, 0, 2, 1, 1, 2, 1));
            break;
        default:
            break;
        }
        if (powerCal != null) {
            // A one-element result means no estimate and shows N/A. Otherwise element 0 is parsed
            // as hours and element 1 as minutes, and timeText is set empty.
            String[] avaialbeTime = powerCal.getAvaiableTimeInHH(((DetailsActivity) getActivity()).leftRatio, levelFrom, levelTo);
            if (avaialbeTime.length == 1) {
                item.timeText = getString(R.string.na);
            } else {
                item.timeText = ""; //$NON-NLS-1$
                item.hours = Integer.valueOf(avaialbeTime[0]);
                item.minutes = Integer.valueOf(avaialbeTime[1]);
            }
        } else {
            item.timeText = getString(R.string.na);
        }
    }

    /**
     * Clears and refills items in place, so the adapter shows the new rows after
     * notifyDataSetChanged. The order is standby, Wi-Fi, GPS, audio and video, then voice call and
     * video call only when hasSimCard is true. It returns early without an activity because
     * getString needs an attached fragment.
     */
    private void loadItems() {
        if (getActivity() == null) {
            return;
        }
        items.clear();

        BatteryDetailItemBean item = null;

        item = new BatteryDetailItemBean();
        item.name = getString(R.string.activity_detail_item_time_standby);
        item.type = 10;
        item.iconResId = R.drawable.standby;
        fillAvailableTime(item);
        items.add(item);

        item = new BatteryDetailItemBean();
        item.name = getString(R.string.activity_detail_item_time_wifi);
        item.type = 18;
        item.iconResId = R.drawable.wifi_icon;
        fillAvailableTime(item);
        items.add(item);

        item = new BatteryDetailItemBean();
        item.name = getString(R.string.activity_detail_item_time_gps);
        item.type = 12;
        item.iconResId = R.drawable.gps_icon;
        fillAvailableTime(item);
        items.add(item);

        item = new BatteryDetailItemBean();
        item.name = getString(R.string.activity_detail_item_time_audio);
        item.type = 13;
        item.iconResId = R.drawable.audio_icon;
        fillAvailableTime(item);
        items.add(item);

        item = new BatteryDetailItemBean();
        item.name = getString(R.string.activity_detail_item_time_video);
        item.type = 14;
        item.iconResId = R.drawable.video_icon;
        fillAvailableTime(item);
        items.add(item);

        if (hasSimCard) {
            item = new BatteryDetailItemBean();
            item.name = getString(R.string.activity_detail_item_time_voicecall);
            item.type = 16;
            item.iconResId = R.drawable.voice_call;
            fillAvailableTime(item);
            items.add(item);

            item = new BatteryDetailItemBean();
            item.name = getString(R.string.activity_detail_item_time_videocall);
            item.type = 17;
            item.iconResId = R.drawable.video_call;
            fillAvailableTime(item);
            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }
}
