/*
 * Shows a confirmation screen for a scheduled power mode and applies it after a 15-second
 * countdown unless the user cancels. applySettings turns the launching intent's extras into row
 * texts or hides rows. A worker thread started in onCreate lowers countdownSeconds once a second
 * and posts message 1 to handler, which updates timeText on the UI thread. At zero, handler
 * broadcasts "action_apply_mode_power" with the mode name and finishes. Apply sends the same
 * broadcast at once, while Cancel and onDestroy set the shared cancelled flag that stops both the
 * loop and the handler.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public class SchedulePowerRemindActivity extends BaseActivity {
	private View mobileRow, brightnessRow, timeoutRow, vibrateRow;
	private View wifiRow, bluetoothRow, autoSyncRow, hapticRow;
	TextView timeText;
	private TextView brightnessText, timeoutText, vibrateText, wifiText;
	private TextView mobileText, bluetoothText, autoSyncText, hapticText;
	private TextView modeNameText;
	private TextView cancelText, applyText;

	String modeName;

	/**
	 * The UI thread writes this flag (buttons, onDestroy) and the countdown thread reads it;
	 * volatile makes the change visible to the loop without other synchronization.
	 */
	volatile boolean cancelled;
	/**
	 * Seconds left before the mode is applied automatically; only countdownTask lowers it, and
	 * handler reads it.
	 */
	int countdownSeconds = 15;

	// Shows the remaining seconds and applies the mode once the countdown reaches zero
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1 && !cancelled) {
				if (countdownSeconds != 0) {
					timeText.setText(countdownSeconds + "s");
				} else {
					Intent intent = new Intent("action_apply_mode_power");
					intent.putExtra("bundle_mode_name", modeName);
					sendBroadcast(intent);
					finish();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Maps each toggle extra to its row: 1 shows the on string, 2 the off string, and -1 or -2
	 * hide the row. Any other value, including 0 when the key is absent because getInt defaults to
	 * 0, leaves the layout's own text.
	 */
	private void applySettings(Bundle bData) {
		// Kept in a field because both the apply button and the countdown's final tick broadcast
		// it.
		modeName = bData.getString("bundle_mode_name");
		showModeName(modeName);
		modeNameText.setTextColor(getResources().getColor(R.color.main_green));

		if (bData.getInt("bundle_auto_syn") == 1) {
			autoSyncText.setText(R.string.activity_savemode_on);
		} else if (bData.getInt("bundle_auto_syn") == -1) {
			autoSyncRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_auto_syn") == -2) {
			autoSyncRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_auto_syn") == 2) {
			autoSyncText.setText(R.string.activity_savemode_off);
		}

		if (bData.getInt("bundle_bluetooth") == 1) {
			bluetoothText.setText(R.string.activity_savemode_on);
		} else if (bData.getInt("bundle_bluetooth") == -1) {
			bluetoothRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_bluetooth") == -2) {
			bluetoothRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_bluetooth") == 2) {
			bluetoothText.setText(R.string.activity_savemode_off);
		}

		if (bData.getInt("bundle_haptic") == 1) {
			hapticText.setText(R.string.activity_savemode_on);
		} else if (bData.getInt("bundle_haptic") == -1) {
			hapticRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_haptic") == -2) {
			hapticRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_haptic") == 2) {
			hapticText.setText(R.string.activity_savemode_off);
		}

		if (bData.getInt("bundle_virbate") == 1) {
			vibrateText.setText(R.string.activity_savemode_on);
		} else if (bData.getInt("bundle_virbate") == -1) {
			vibrateRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_virbate") == -2) {
			vibrateRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_virbate") == 2) {
			vibrateText.setText(R.string.activity_savemode_off);
		}

		if (bData.getInt("bundle_wifi") == 1) {
			wifiText.setText(R.string.activity_savemode_on);
		} else if (bData.getInt("bundle_wifi") == -1) {
			wifiRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_wifi") == -2) {
			wifiRow.setVisibility(View.GONE);
		} else if (bData.getInt("bundle_wifi") == 2) {
			wifiText.setText(R.string.activity_savemode_off);
		}

		// Above KitKat the mobile row is hidden whatever bundle_mobile holds.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			mobileRow.setVisibility(View.GONE);
		} else {
			mobileRow.setVisibility(View.VISIBLE);
			if (bData.getInt("bundle_mobile") == 1) {
				mobileText.setText(R.string.activity_savemode_on);
			} else if (bData.getInt("bundle_mobile") == -1) {
				mobileRow.setVisibility(View.GONE);
			} else if (bData.getInt("bundle_mobile") == -2) {
				mobileRow.setVisibility(View.GONE);
			} else if (bData.getInt("bundle_mobile") == 2) {
				mobileText.setText(R.string.activity_savemode_off);
			}
		}

		// Brightness has its own encoding: -3 means automatic and 3 hides the row. Other negative
		// values are a percentage stored negated, and zero or positive values hide the row.
		if (bData.getInt("bundle_brightness") == -3) {
			brightnessText.setText(R.string.activity_savemode_auto);
		} else if (bData.getInt("bundle_brightness") == 3) {
			brightnessRow.setVisibility(View.GONE);
		} else {
			int iBrightness = bData.getInt("bundle_brightness");
			if (iBrightness < 0) {
				// Only 10, 20, 50 and 100 are written, e.g. -50 shows "50%"; any other negative
				// value leaves the text unchanged.
				switch (-iBrightness) {
				case 10:
					brightnessText.setText((-iBrightness) + "%");
					break;
				case 20:
					brightnessText.setText((-iBrightness) + "%");
					break;
				case 50:
					brightnessText.setText((-iBrightness) + "%");
					break;
				case 100:
					brightnessText.setText((-iBrightness) + "%");
					break;
				}
			} else {
				brightnessText.setTextColor(getResources().getColor(R.color.text_first_level_color));
				brightnessRow.setVisibility(View.GONE);
			}
		}

		// Timeouts arrive as negated seconds: -120 gives 120 / 60 = 2 plus the minutes string, and
		// -30 gives 30 plus the seconds string. Integer division turns -90 into 1 minute, and zero
		// or positive hides the row.
		int iTimeout = bData.getInt("bundle_timeout");
		if (iTimeout < 0) {
			if (iTimeout <= -60) {
				timeoutText.setText((-iTimeout / 60)
						+ getString(R.string.activity_savemode_min));
			} else {
				timeoutText.setText((-iTimeout) + getString(R.string.activity_savemode_s));
			}
		} else {
			timeoutRow.setVisibility(View.GONE);
		}
	}

	/**
	 * The last setText runs after every branch, so the text finally shown is modeName as passed.
	 */
	private void showModeName(String modeName) {

		if (modeName.equals("Prolong")) {
			modeNameText.setText(R.string.prolong);
		} else if (modeName.equals("General")) {
			modeNameText.setText(R.string.general);
		} else if (modeName.equals("Sleep")) {
			modeNameText.setText(R.string.sleep);
		} else if (modeName.equals("Default Mode")) {
			modeNameText.setText(R.string.default_mode);
		}
		modeNameText.setText(modeName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_remind);

		mobileRow = (View) findViewById(R.id.rl_mobile);
		brightnessRow = (View) findViewById(R.id.rl_brightness);
		timeoutRow = (View) findViewById(R.id.rl_timeout);
		vibrateRow = (View) findViewById(R.id.rl_vibrate);

		wifiRow = (View) findViewById(R.id.rl_wifi);
		bluetoothRow = (View) findViewById(R.id.rl_bluetooth);
		autoSyncRow = (View) findViewById(R.id.rl_aytosys);
		hapticRow = (View) findViewById(R.id.rl_haptic);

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

		// Reset before the countdown thread starts so that both the loop and handler act on ticks.
		cancelled = false;

		Bundle bData = new Bundle();
		Intent intent = this.getIntent();
		bData = intent.getExtras();

		// With no extras the rows keep their layout defaults and modeName stays null.
		if (bData != null) {
			applySettings(bData);
		}

		// Started after applySettings, so modeName is already set when the countdown reaches zero.
		new Thread(countdownTask).start();

		applyText.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before broadcasting so that a tick already queued in handler cannot send a
				// second broadcast.
				cancelled = true;
				Intent intent = new Intent("action_apply_mode_power");
				intent.putExtra("bundle_mode_name", modeName);
				sendBroadcast(intent);
				finish();
			}
		});

		cancelText.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without broadcasting; the flag ends the loop at its next check, within
				// about one second.
				cancelled = true;
				finish();
			}
		});
	}

	/**
	 * Sleeps one second, decrements, then posts message 1. Starting from 15, the fifteenth tick
	 * brings the count to 0, which handler treats as the moment to apply.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			while (countdownSeconds >= 0 && !cancelled) {
				try {
					Thread.sleep(1000);
					countdownSeconds--;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown thread and makes handler ignore any message still queued once the
		// activity is going away.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
