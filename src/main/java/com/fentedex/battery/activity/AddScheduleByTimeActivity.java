/*
 * Lets the user create or edit a time-window schedule: four wheels pick the start and end hour and
 * minute, and three rows open dialogs that pick the within-window mode, the outer mode and the
 * weekdays. onCreate builds the wheels at 23:00–07:00 and binds the remote service.
 * onServiceConnected loads the saver modes and the schedule to edit (or a fresh one), then moves
 * the wheels and fills the labels. Scroll and dialog listeners copy each choice into fields, and
 * Save writes those fields into scheduleMode and sends it to the service. Clicks do nothing until
 * onServiceConnected has set scheduleMode.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.WheelView;

import java.util.List;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.IntRangeItems;
import unnamed.OuterTimeDialog;
import unnamed.ScheduleFormatter;
import unnamed.WeekdayPickerDialog;
import unnamed.WheelScrollListener;
import unnamed.WithinTimeDialog;

public class AddScheduleByTimeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout onTimeLayout;
    private RelativeLayout lowLayout;
    private WheelView startHourWheel;// 开始小时
    private WheelView startMinWheel;// 开始分钟
    private WheelView endHourWheel;// 结束小时
    private WheelView endMinWheel;// 结束分钟

    private IBatteryService remoteService;
    private TextView withinText;
    private TextView outerText;

    private TextView cancelButton;
    private TextView saveButton;
    private String startModeName;
    private String endModeName;
    private RelativeLayout weekLayout;
    private TextView weekText;
    private ImageView backIcon;

    private String weekdays;
    private LayoutInflater inflater = null;
    LinearLayout wheelContainer;

    /**
     * Start and end default to 23:00 and 07:00. The wheels treat the item index as the value
     * itself, so setCurrentItem(7) shows 07 and getCurrentItem() is stored straight back as the
     * hour.
     */
    private int startHour = 23, startMin = 0, endHour = 7, endMin = 0;
    /**
     * These are replaced in onServiceConnected by the schedule's own within and outer ids. Save
     * cannot run before that, because onClick returns while scheduleMode is null.
     */
    private long withinId = 3, outerId = 2;
    /**
     * This stays null until the service connects, and onClick uses it as its gate.
     */
    private ScheduleTimeMode scheduleMode = null;
    private List<SaverModeBean> saverModes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addschedulebytime);

        View title = findViewById(R.id.add_time_title_back);
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddScheduleByTimeActivity.this.finish();
            }
        });

        onTimeLayout = (RelativeLayout) findViewById(R.id.add_ontime_relat_on_time);
        onTimeLayout.setOnClickListener(this);

        lowLayout = (RelativeLayout) findViewById(R.id.add_ontime_relat_low);
        lowLayout.setOnClickListener(this);

        withinText = (TextView) findViewById(R.id.add_text_mode_within);
        outerText = (TextView) findViewById(R.id.add_text_mode_outer);
        weekText = (TextView) findViewById(R.id.add_text_week);

        cancelButton = (TextView) findViewById(R.id.add_Cancel);
        saveButton = (TextView) findViewById(R.id.add_Save);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        weekLayout = (RelativeLayout) findViewById(R.id.add_ontime_relat_week);
        weekLayout.setOnClickListener(this);

        backIcon = (ImageView) findViewById(R.id.img_back);
        BatteryUtils.setSvg(backIcon, AddScheduleByTimeActivity.this, R.xml.back_icon, 24);

        // BIND_AUTO_CREATE starts the service if needed. Data arrives only in onServiceConnected,
        // and onDestroy undoes the bind.
        Intent i = new Intent(AddScheduleByTimeActivity.this, PowerBatteryRemoteService.class);
        bindService(i, serviceConnection, BIND_AUTO_CREATE);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wheelContainer = (LinearLayout) findViewById(R.id.add_lenear_data);
        // The picker is inflated with no parent, and the wheels are looked up inside it before it
        // is added to wheelContainer at the end of onCreate.
        View mView = inflater.inflate(R.layout.wheel_date_picker, null);
        startHourWheel = (WheelView) mView.findViewById(R.id.start_hour);
        startHourWheel.setAdapter(new IntRangeItems(0, 23, "%02d"));
        startHourWheel.setCyclic(true);
        startHourWheel.addScrollingListener(wheelScrollListener);

        startMinWheel = (WheelView) mView.findViewById(R.id.start_min);
        startMinWheel.setAdapter(new IntRangeItems(0, 59, "%02d"));
        startMinWheel.setCyclic(true);
        startMinWheel.addScrollingListener(wheelScrollListener);

        endHourWheel = (WheelView) mView.findViewById(R.id.end_hour);
        endHourWheel.setAdapter(new IntRangeItems(0, 23, "%02d"));
        endHourWheel.setCyclic(true);
        endHourWheel.addScrollingListener(wheelScrollListener);

        endMinWheel = (WheelView) mView.findViewById(R.id.end_min);
        endMinWheel.setAdapter(new IntRangeItems(0, 59, "%02d"));
        endMinWheel.setCyclic(true);
        endMinWheel.addScrollingListener(wheelScrollListener);

        // The wheels first show the defaults; onServiceConnected moves them again when an existing
        // schedule is loaded.
        startHourWheel.setCurrentItem(startHour);
        startMinWheel.setCurrentItem(startMin);
        endHourWheel.setCurrentItem(endHour);
        endMinWheel.setCurrentItem(endMin);
        wheelContainer.addView(mView);
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);

            try {
                // The mode list is kept for the within and outer dialogs opened from onClick.
                saverModes = remoteService.findAllSaverMode();
                // A fresh ScheduleTimeMode supplies the default within/outer modes and weekdays
                // shown before any dialog changes them.
                // Opened from a schedule row's edit button, the schedule's id comes under "mid"
                // and that schedule is edited instead of a new one.
                long mid = getIntent().getLongExtra("mid", -1);
                // If findAllSaverMode throws first, this line never runs, scheduleMode stays null
                // and every button stays inert.
                scheduleMode = mid != -1 ? remoteService.findScheduleTimeMode(mid) : null;
                if (scheduleMode == null) {
                    scheduleMode = new ScheduleTimeMode();
                } else {
                    // The stored times go into the fields as well as the wheels, so saving without
                    // scrolling keeps them.
                    startHour = scheduleMode.getStarthour();
                    startMin = scheduleMode.getStartmin();
                    endHour = scheduleMode.getEndhour();
                    endMin = scheduleMode.getEndmin();
                    startHourWheel.setCurrentItem(startHour);
                    startMinWheel.setCurrentItem(startMin);
                    endHourWheel.setCurrentItem(endHour);
                    endMinWheel.setCurrentItem(endMin);
                }
                // Both modes are looked up by the ids held in the schedule, whether it is new or
                // loaded, so the labels show their display names.
                SaverModeBean outer = remoteService.findSaverModeById(scheduleMode.getOuter());
                SaverModeBean within = remoteService.findSaverModeById(scheduleMode.getWithin());

                withinText.setText(getModeName(within));
                outerText.setText(getModeName(outer));

                weekText.setText(ScheduleFormatter.ScheduleTextWeek(AddScheduleByTimeActivity.this, scheduleMode));
                // The weekdays and mode ids are copied into fields so that Save writes them back
                // unchanged unless a dialog replaces them.
                weekdays = scheduleMode.getWeekdays();
                withinId = scheduleMode.getWithin();
                outerId = scheduleMode.getOuter();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    WheelScrollListener wheelScrollListener = new WheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // All four wheels are read whichever one stopped, so after any scroll the four fields
            // match the wheels.
            int mStartHour = startHourWheel.getCurrentItem();
            int mStartMin = startMinWheel.getCurrentItem();
            int mEndHour = endHourWheel.getCurrentItem();
            int mEndMin = endMinWheel.getCurrentItem();

            startHour = mStartHour;
            startMin = mStartMin;

            endHour = mEndHour;
            endMin = mEndMin;
        }
    };

    // Flag 1 marks the default mode, flag 0 a built-in mode; others use their own name
    private String getModeName(SaverModeBean mode) {
        String name = "";
        if (mode.type == 1) {
            name = getString(R.string.default_mode);
        } else if (mode.type == 0) {
            // Among type 0 modes, ids 1 to 4 map to the prolong, general, sleep and default
            // strings. For example, type 0 id 3 shows the sleep string, while type 0 id 7 shows
            // its stored name.
            if (mode.id == 1)
                name = getString(R.string.prolong);
            else if (mode.id == 2)
                name = getString(R.string.general);
            else if (mode.id == 3) {
                name = getString(R.string.sleep);
            } else if (mode.id == 4)
                name = getString(R.string.default_mode);
            else
                name = mode.name;
        } else {
            name = mode.name;
        }
        return name;
    }

    /**
     * The dialog listeners only change a label and an id field; nothing is stored until Save.
     */
    OuterTimeDialog.TimeChangeListener outerModeListener = new OuterTimeDialog.TimeChangeListener() {

        @Override
        public void changeOuter(String name, long id) {
            outerText.setText(name);
            outerId = id;
        }
    };

    WithinTimeDialog.TimeChangeListener withinModeListener = new WithinTimeDialog.TimeChangeListener() {

        @Override
        public void changeWithin(String name, long id) {
            withinText.setText(name);
            withinId = id;
        }
    };

    WeekdayPickerDialog.ChoiceDialogListener weekChoiceListener = new WeekdayPickerDialog.ChoiceDialogListener() {

        @Override
        public void changeChoiceDialog(String text, String ids) {
            weekText.setText(text);
            weekdays = ids;
        }
    };

    @Override
    public void onClick(View v) {
        // Before the service connects, every button, Cancel included, is ignored.
        if (scheduleMode == null)
            return;

        switch (v.getId()) {
        case R.id.add_ontime_relat_on_time:
            WithinTimeDialog witDialog = new WithinTimeDialog(AddScheduleByTimeActivity.this, scheduleMode, saverModes);
            witDialog.setListener(withinModeListener);
            witDialog.show();
            break;
        case R.id.add_ontime_relat_low:
            OuterTimeDialog outerDialog = new OuterTimeDialog(AddScheduleByTimeActivity.this, scheduleMode, saverModes);
            outerDialog.setListener(outerModeListener);
            outerDialog.show();
            break;
        case R.id.add_ontime_relat_week:
            WeekdayPickerDialog weekChoiceDialog = new WeekdayPickerDialog(AddScheduleByTimeActivity.this, scheduleMode);
            weekChoiceDialog.setListener(weekChoiceListener);
            weekChoiceDialog.show();
            break;

        case R.id.add_Cancel:
            finish();
            break;
        case R.id.add_Save:
            // The mode names are taken from the visible labels and stored next to the within and
            // outer ids.
            startModeName = withinText.getText().toString();
            endModeName = outerText.getText().toString();
            scheduleMode.setStarthour(startHour);
            scheduleMode.setStartmin(startMin);
            scheduleMode.setEndhour(endHour);
            scheduleMode.setEndmin(endMin);
            scheduleMode.setStartmode(startModeName);
            scheduleMode.setEndmode(endModeName);
            // Each saved schedule is written unselected, on edit as well as on add.
            scheduleMode.setSelected(false);
            scheduleMode.setWithin(withinId);
            scheduleMode.setOuter(outerId);
            scheduleMode.setWeekdays(weekdays);

            // A window whose start equals its end, such as 07:00 to 07:00, is rejected with a
            // toast. The break keeps the activity open, and the edits stay in scheduleMode for
            // another try.
            if (scheduleMode.getStarthour() == scheduleMode.getEndhour() && scheduleMode.getStartmin() == scheduleMode.getEndmin()) {
                Toast toast = Toast.makeText(this, R.string.time_conflict, Toast.LENGTH_LONG);
                toast.show();
                break;
            }

            if (remoteService != null) {
                try {
                    // The presence of the "mid" extra decides between update and insert. On
                    // insert, the id the service returns is stored back into scheduleMode.
                    if (getIntent().getLongExtra("mid", -1) != -1) {
                        remoteService.updateScheduleTimeMode(scheduleMode);
                    } else {
                        long id = remoteService.addScheduleTimeMode(scheduleMode);
                        scheduleMode.setId(id);
                    }
                } catch (RemoteException e) {
                    // A failure is only logged as an analytics event, and the activity still
                    // finishes below.
                    FlurryAgent.logEvent("ScheduleTime_save_Exception");
                    e.printStackTrace();
                }
            } else {
                // With no service bound, nothing is stored; an analytics event is logged and the
                // screen closes.
                FlurryAgent.logEvent("ScheduleTime_remote_disconnected");
            }

            AddScheduleByTimeActivity.this.finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // This undoes the bindService call made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
