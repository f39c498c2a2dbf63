/*
 * Shows a short overlay notification that reminds the user how many days have passed without a
 * junk clean. The message is built from a days count and an inflated layout, shown for 15 seconds
 * at the top of the screen, and a tap opens the splash activity with toolbar extras. Each time it
 * is shown, the current time is saved to shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

public final class JunkCleanNotifier {
    private PowerBatteryRemoteService service;
    private static JunkCleanNotifier instance;

    /**
     * Singleton: once an instance exists, later calls return it and ignore the passed service.
     */
    public static JunkCleanNotifier initInstance(PowerBatteryRemoteService ser) {
        if (instance != null)
            return instance;
        instance = new JunkCleanNotifier(ser);
        return instance;
    }

    private JunkCleanNotifier(PowerBatteryRemoteService ser) {
        service = ser;
    }

    /**
     * Builds the reminder view and hands it to the service, which decides when it is shown; onShow
     * stores the display time.
     */
    @SuppressWarnings("deprecation")
    public final void showNotificationWithDaysNumber(int daysNotToCleanJunk) {

        // The string resource takes the days count as a format argument, and its HTML is rendered
        // through Html.fromHtml.
        String string = service.getString(R.string.some_day_not_clean_junk, daysNotToCleanJunk);
        LayoutInflater li = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = li.inflate(R.layout.junk_clean_notify_layout, null);
        TextView tvRemind = (TextView) contentView.findViewById(R.id.tv_remind);
        TextView tvSave = (TextView) contentView.findViewById(R.id.tv_save);

        tvRemind.setText(Html.fromHtml(string));
        tvSave.setText(service.getText(R.string.clean));

        // Show time is 60 * 1000 / 4 = 15000 ms, so the overlay stays 15 seconds.
        TopNotification topNotification = new TopNotification.Builder(service, 3)
                .setContentView(contentView).setShowTime(60 * 1000L * 1 / 4)
                .enableGenericMotion(true).gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setAnimId(R.style.top_notification_anim_style)
                .setOnEventListener(new TopNotification.OnEventListener() {

                    @Override
                    public void onTouch() {
                        Intent intent = new Intent(service, SplashActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // service context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", "toolbar");
                        intent.putExtra("toolbar_type", 16);
                        service.startActivity(intent);
                    }

                    @Override
                    public void onShow() {
                        // The timestamp is saved when the overlay appears, not when it is tapped.
                        updateLatestJunkCleanNotifyShowTime();
                    }

                    @Override
                    public void onHide() {
                    }

                }).build();

        service.wantShow(topNotification);
    }

    /**
     * Stores the current time in milliseconds under "latest_junk_clean_notify_clicked"; apply()
     * writes it asynchronously.
     */
    public final void updateLatestJunkCleanNotifyShowTime() {
        SharedPrefsProvider.getRemoteStatShared(service).edit()
                .putLong("latest_junk_clean_notify_clicked", System.currentTimeMillis()).apply();
    }
}
