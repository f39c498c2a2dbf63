/*
 * Reminds the user of a coming saver mode switch and then applies it. onCreate reads the extras,
 * wires the two buttons and binds the remote service. The countdown starts only once the service
 * connects and the mode is found, then ticks through handler messages until applyMode runs or the
 * user cancels. applyMode, guarded by applied, is the only place that writes modes and device
 * settings, and it ends the screen.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.DeviceUtils;
import unnamed.IBatteryService;
import unnamed.ScheduleFormatter;
import unnamed.ScheduleKeys;

/**
 * Reminder opened by ScheduleTimeManager (type 0, at a schedule's start or end minute), by
 * BatteryLevelModeManager (type 1, when the level reaches the schedule's percentage) and by
 * ScreenStateMonitor (type 2, the screen-off mode's minutes after the screen went off). It shows
 * the mode named by mode_id and the condition that was met, and counts down 15 seconds. Apply, or
 * the end of the countdown, switches to that mode: the mode in current_mode_id is unselected, the
 * new one selected, and its settings are written to the device. A time-schedule switch made by the
 * countdown is also announced by the schedule notification. Cancel leaves everything as it is.
 */
public class SwitchModeReminderActivity extends BaseActivity {
	private View mobileRow, brightnessRow, timeoutRow, vibrateRow;
	private View wifiRow, bluetoothRow, autoSyncRow, hapticRow;
	TextView timeText;
	private TextView brightnessText, timeoutText, vibrateText, wifiText;
	private TextView mobileText, bluetoothText, autoSyncText, hapticText;
	private TextView modeNameText;
	private TextView cancelText, applyText;

	private int type;
	private String condition;
	private long modeId;
	private long currentModeId;
	private SaverModeBean mode = null;
	private IBatteryService remoteService = null;

	/**
	 * Either flag stops the countdown at its next message; applied also makes any later applyMode
	 * call return at once.
	 */
	boolean cancelled = false;
	boolean applied = false;
	/**
	 * Traced: the first tick shows 15s, each later tick a second apart shows one less down to 1s,
	 * and the tick after that, about 15 seconds after the first, applies the mode.
	 */
	int countdownSeconds = 15;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a cancel or an apply, queued ticks do nothing and schedule no more, so the
			// loop stops.
			if (msg.what == 1 && !cancelled && !applied) {
				if (countdownSeconds > 0) {
					timeText.setText(condition + "  " + countdownSeconds + "s");
					countdownSeconds--;
					sendEmptyMessageDelayed(1, 1000);
				} else {
					// true marks the switch as automatic, which decides in applyMode whether the
					// schedule notification is sent.
					applyMode(true);
				}
			}
			super.handleMessage(msg);
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
			try {
				// A remote failure leaves mode null, which is then handled like a missing mode.
				mode = remoteService.findSaverModeById(modeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The mode may have been deleted since the reminder was raised.
			if (mode == null) {
				finish();
				return;
			}
			showMode(mode);
			// The first tick runs at once; later ones are posted one second apart by the handler.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_remind);

		mobileRow = findViewById(R.id.rl_mobile);
		brightnessRow = findViewById(R.id.rl_brightness);
		timeoutRow = findViewById(R.id.rl_timeout);
		vibrateRow = findViewById(R.id.rl_vibrate);
		wifiRow = findViewById(R.id.rl_wifi);
		bluetoothRow = findViewById(R.id.rl_bluetooth);
		autoSyncRow = findViewById(R.id.rl_aytosys);
		hapticRow = findViewById(R.id.rl_haptic);

		timeText = (TextView) findViewById(R.id.tv_time);
		brightnessText = (TextView) findViewById(R.id.tv_brightness);
		timeoutText = (TextView) findViewById(R.id.tv_timeout);
		vibrateText = (TextView) findViewById(R.id.tv_vibrate);
		wifiText = (TextView) findViewById(R.id.tv_wifi);
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		bluetoothText = (TextView) findViewById(R.id.tv_bluetooth);
		autoSyncText = (TextView) findViewById(R.id.tv_aytosys);
		hapticText = (TextView) findViewById(R.id.tv_haptic);
		modeNameText = (TextView) findViewById(R.id.tv_mode_name);
		cancelText = (TextView) findViewById(R.id.tv_canel);
		applyText = (TextView) findViewById(R.id.tv_apply);

		Intent intent = getIntent();
		// Type 0 is the only value treated specially, in applyMode.
		type = intent.getIntExtra("type", 0);
		condition = intent.getStringExtra("condition");
		// A missing condition becomes empty, so the countdown text never starts with the word
		// null.
		if (condition == null) {
			condition = "";
		}
		modeId = intent.getLongExtra("mode_id", -1);
		// The managers put -1 as an int when no mode is selected and a long id otherwise.
		currentModeId = intent.getLongExtra("current_mode_id", intent.getIntExtra("current_mode_id", -1));

		applyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyMode(false);
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting cancelled before finish makes any queued tick ignore itself, even before
				// onDestroy removes it.
				cancelled = true;
				finish();
			}
		});

		// Nothing is shown until the service connects; until then mode and remoteService are null,
		// so Apply does nothing.
		bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	private void showMode(SaverModeBean mode) {
		modeNameText.setText(ScheduleFormatter.getModeName(this, mode));
		timeText.setText(condition);
		// Level 0 means automatic brightness, the same as in applyMode; any other value is a
		// percentage.
		if (mode.level == 0) {
			brightnessText.setText(R.string.activity_savemode_auto);
		} else {
			brightnessText.setText(getString(R.string.percent_s, mode.level + ""));
		}
		// Timeouts of a minute or more are shown in whole minutes, with the leftover seconds
		// dropped: 90 shows 1 min and 45 shows 45 s.
		if (mode.timeout >= 60) {
			timeoutText.setText((mode.timeout / 60) + getString(R.string.activity_savemode_min));
		} else {
			timeoutText.setText(mode.timeout + getString(R.string.activity_savemode_s));
		}
		vibrateText.setText(mode.vibrate ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		wifiText.setText(mode.wifi ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		bluetoothText.setText(mode.bluetooth ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		autoSyncText.setText(mode.autoSync ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		hapticText.setText(mode.haptic ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		// Mobile data is shown and applied only up to KitKat; the same version test in applyMode
		// keeps the row and the setting in step.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mobileRow.setVisibility(View.GONE);
		} else {
			mobileText.setText(mode.mobileData ? R.string.activity_savemode_on : R.string.activity_savemode_off);
		}
	}

	private void applyMode(boolean automatic) {
		// Returns quietly if the mode was already applied, or if the service has not yet connected
		// and loaded the mode.
		if (applied || mode == null || remoteService == null) {
			return;
		}
		// Set before any remote call, so a tick arriving during the switch cannot run it again; it
		// stays true even if the remote updates fail.
		applied = true;
		try {
			// The previous mode is unselected only when one is known and differs from the new one;
			// choosing the same mode again just rewrites it as enabled.
			if (currentModeId != -1 && currentModeId != mode.id) {
				SaverModeBean current = remoteService.findSaverModeById(currentModeId);
				if (current != null) {
					current.enabled = false;
					remoteService.updateSaverMode(current);
				}
			}
			mode.enabled = true;
			remoteService.updateSaverMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The device settings sit outside the try, so they are applied even when a remote update
		// threw.
		if (mode.level == 0) {
			DeviceUtils.startAutoBrightness(this);
		} else {
			DeviceUtils.stopAutoBrightness(this);
			// The percentage is scaled to the 0 to 255 range with integer math: 50 gives 50 * 255
			// / 100 = 127.
			DeviceUtils.SetLightness(this, mode.level * 255 / 100);
		}
		// The timeout is kept in seconds and passed on in milliseconds: 30 becomes 30000.
		DeviceUtils.setScreenOffTimeout(this, mode.timeout * 1000);
		DeviceUtils.setVibrate(this, mode.vibrate, !DeviceUtils.getRingStatus(this));
		DeviceUtils.setWifiData(this, mode.wifi);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			DeviceUtils.setMobileData(this, mode.mobileData);
		}
		DeviceUtils.setBluetooth(mode.bluetooth);
		DeviceUtils.setAutoSync(mode.autoSync);
		DeviceUtils.setHapticFeedbackSwitch(this, mode.haptic);

		// The refresh broadcast always goes out; the schedule notification follows only for an
		// automatic switch from a type 0 reminder.
		sendBroadcast(new Intent(ScheduleKeys.refreshAdapterAction));
		if (automatic && type == 0) {
			Intent notify = new Intent(ScheduleKeys.scheduleTimeNotificationKey);
			notify.putExtra("mode_name", ScheduleFormatter.getModeName(this, mode));
			sendBroadcast(notify);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks keeps the countdown from calling applyMode on a destroyed
		// activity; the unbind pairs with the bind in onCreate.
		handler.removeMessages(1);
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
