/*
 * Shows a full-width overlay alert from the battery service for three cases: charging finished,
 * charging slowly and low battery. Each build method first calls initAlertWindow, which removes
 * any earlier alert, inflates a fresh layout into the window manager and sets the countdown
 * length. It then fills the icon, texts and action button, and last starts autoCloseAlertWindow.
 * The window closes on the cancel button, on the action button after it starts an activity, or
 * when the countdown ends, and every one of these goes through closeAlertWindow, which cancels the
 * timer and removes the view.
 */
package unnamed;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.charging.ChargingFinishActivityNews;
import com.fentedex.battery.service.PowerBatteryRemoteService;

public final class AlertWindowManager {

    /**
     * Single shared instance; after the first call, initInstance returns it whatever service is
     * passed.
     */
    private static AlertWindowManager instance = null;
    private PowerBatteryRemoteService service;
    private LinearLayout layout;
    private WindowManager windowManager;
    private LayoutParams layoutParams;

    /**
     * Seconds left on the countdown; initAlertWindow resets it from remote config and each timer
     * tick lowers it by one.
     */
    private int countdownSeconds = 10;
    private TextView okButton;
    private TextView countdownView;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private CountDownTimer countdownTimer;

    private AlertWindowManager(PowerBatteryRemoteService srvc) {
        this.service = srvc;
    }

    public static AlertWindowManager initInstance(PowerBatteryRemoteService srvc) {
        if (instance == null) {
            instance = new AlertWindowManager(srvc);
        }
        return instance;
    }

    public final void autoCloseAlertWindow() {
        // Runs for countdownSeconds seconds with one-second ticks, so it must follow
        // initAlertWindow, which sets that value. The first tick fires right away and already
        // lowers the count, so with 11 seconds the view shows 10, then counts down toward 0 before
        // onFinish closes the window.
        countdownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                countdownSeconds--;

                if (countdownSeconds >= 0 && countdownView != null) {
                    try {
                        countdownView.setText("" + countdownSeconds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                closeAlertWindow();
            }
        };

        countdownTimer.start();
    }

    public final void buildChargingFinishWindow() {
        initAlertWindow();

        iconView.setImageResource(R.drawable.full_battery);

        titleView.setText(service.getString(R.string.charging_complete_title));
        titleView.setTextColor(this.service.getResources().getColor(R.color.alert_window_ok_button));

        contentView.setText(service.getString(R.string.alert_window_charging_finish_content));
        okButton.setText(service.getString(R.string.alert_window_check_charging_detail));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setClass(service, ChargingFinishActivityNews.class);
                service.startActivity(localIntent);

                closeAlertWindow();
            }
        });

        autoCloseAlertWindow();
    }

    /**
     * 充电提示，充电慢时触发
     */
    public final void buildChargingSlowlyWindow(PowerSample powerSample) {
        initAlertWindow();

        iconView.setImageResource(R.drawable.low_battery);

        titleView.setText(service.getString(R.string.charge_slow_title));
        titleView.setTextColor(service.getResources().getColor(R.color.alert_window_title_orange));

        // Minutes come from duration minus timestamp in milliseconds, cut by integer division: a
        // difference of 1,830,000 ms gives 30. The percent is eventCount minus level, shown with a
        // % sign.
        int min = (int) ((powerSample.duration - powerSample.timestamp) / (60L * 1000L));
        int percent = powerSample.eventCount - powerSample.level;

        contentView.setText(service.getString(R.string.charging_slowly_desc, String.valueOf(min), percent + "%"));
        okButton.setText(service.getString(R.string.check_now));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                Intent intent = new Intent(service, BatterySaverActivity.class);
                // CLEAR_TOP brings an existing BatterySaverActivity to the top instead of stacking
                // another; the two extras carry source labels for the launched screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "toolbar");

                intent.putExtra("click_from", "Charging_slowly_alert_window");

                service.startActivity(intent);

                closeAlertWindow();
            }
        });

        autoCloseAlertWindow();
    }

    public final void buildLowBatteryWindow() {
        initAlertWindow();
        iconView.setImageResource(R.drawable.low_battery);

        titleView.setText(service.getString(R.string.activity_notificationrecord_low40));
        titleView.setTextColor(service.getResources().getColor(R.color.alert_window_title_orange));

        contentView.setText(service.getString(R.string.alert_window_low_battery_content));
        okButton.setText(service.getString(R.string.check_now));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                Intent intent = new Intent(service, BatterySaverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "lowBatteryAlertWindow");

                intent.putExtra("click_from", "low_battery_alert_window");

                service.startActivity(intent);

                closeAlertWindow();
            }
        });

        autoCloseAlertWindow();
    }

    public final void closeAlertWindow() {
        try {
            // The timer is null before the first build; cancelling it stops a running countdown so
            // its onFinish cannot close a later window.
            if (null != countdownTimer) {
                countdownTimer.cancel();
            }

            // Throws when layout is null or not attached, as on the first initAlertWindow call;
            // the catch means closing twice, or before any window exists, only logs the exception.
            this.windowManager.removeViewImmediate(layout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initAlertWindow() {
        this.layoutParams = new LayoutParams();
        // windowManager must be set before the closeAlertWindow call below, which uses it.
        this.windowManager = (WindowManager) this.service.getSystemService("window");

        this.layoutParams.type = LayoutParams.TYPE_TOAST;
        this.layoutParams.format = PixelFormat.RGBA_8888;

        // FLAG_NOT_FOCUSABLE leaves key input with whatever is underneath; the window is pinned to
        // the top-left at full width.
        this.layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        this.layoutParams.width = LayoutParams.MATCH_PARENT;
        this.layoutParams.height = LayoutParams.WRAP_CONTENT;

        // Removes the previous alert and cancels its timer before a new layout replaces the field;
        // otherwise the old view would stay on screen with no reference left to remove it.
        closeAlertWindow();

        LayoutInflater inflater = LayoutInflater.from(this.service);
        layout = (LinearLayout) inflater.inflate(R.layout.item_alter_window, null);
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        iconView = (ImageView) layout.findViewById(R.id.remind_img);
        titleView = (TextView) layout.findViewById(R.id.remind_title);
        contentView = (TextView) layout.findViewById(R.id.remind_content);

        okButton = (TextView) layout.findViewById(R.id.ok_btn);
        countdownView = (TextView) layout.findViewById(R.id.countdown_text);

        countdownView.setText("" + countdownSeconds);

        layout.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                closeAlertWindow();
            }
        });

        this.windowManager.addView(layout, layoutParams);

        //从线上配置读取倒计时秒数
        int currentFrequency = 11;
        // A remote count above zero sets the countdown to count + 1, otherwise 11. The extra
        // second is used up by the timer's immediate first tick, so a count of 5 gives 6 seconds
        // and the view first shows 5.
        CounterHolder dayFrequency = BatteryUtils.getRemoteServerConfigration(service).alertWindowCounter;
        if (dayFrequency != null && dayFrequency.count > 0) {
            currentFrequency = dayFrequency.count + 1;
        }

        countdownSeconds = currentFrequency;

        // Records when the alert was last shown; commit writes synchronously.
        SharedPrefsProvider.getRemoteStatShared(service).edit().putLong("last_alert_window_show_time", System.currentTimeMillis()).commit();
    }
}
