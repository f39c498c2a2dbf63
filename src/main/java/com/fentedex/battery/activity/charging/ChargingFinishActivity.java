/*
 * Shows a summary of the most recent charge session once the bound battery service connects. It
 * draws the level curve, the start time, duration and level range, and the average rate in
 * mAh/min, plus this month's fastest, slowest and mean rates and duration figures from a
 * health-charge list. The session rate is also sent to a ranking request on a Volley queue, and
 * the response colours a "beat users" line. onCreate registers on EventBus, builds the queue and
 * binds the service. onDestroy unregisters, unbinds and cancels queued requests. All views are
 * looked up inside the connection callback, so that callback depends on setContentView having run
 * first.
 */
package com.fentedex.battery.activity.charging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseShortcutActivity;
import com.fentedex.battery.activity.SettingsActivity;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.HealthChargeLineView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BatteryUtils;
import unnamed.ResponseCallback;
import unnamed.DeviceUtils;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.IntRange;
import unnamed.LockerServerApi;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.ScreenEvent;
import unnamed.TimedValue;

public class ChargingFinishActivity extends BaseShortcutActivity implements View.OnClickListener {

	private TextView beatChargeText;
	private TextView backChargeText;
	private TextView chargeRankingText;

	private View chargeBackView;
	private IBatteryService remoteService;
	private View loadingLayoutRanking;
	private View contentScrollView;
    private RequestQueue requestQueue;
    /**
     * Becomes true only after a successful ranking response; from then on getChargeSpeedRanking
     * returns at once, so the ranking text is filled at most once.
     */
    private boolean rankingLoaded = false;
    private ActivityHandler activityHandler;
    /**
     * Set in onPause, then read and cleared by the delayed runnable that onResume posts.
     */
    private boolean paused = false;
    /**
     * Device capacity divided by 100, which is mAh per one percent of level. It is written when
     * the service connects and reused for every monthly record's rate.
     */
    private double batteryCapacityRatio;
    private boolean showAdButtonFlash;
    private View settingLayout;
    View settingText;
    private ImageView settingImage;

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a finished
     * activity in memory; a message arriving after collection is dropped.
     */
    static final class ActivityHandler extends Handler {
        private WeakReference<Activity> activityRef;

        ActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

	/**
	 * All data loading runs here, once the binding to the battery service is established.
	 */
	public ServiceConnection remoteServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
			try {
				ChargeRecordBean bean = remoteService.getLastChargeRecord();
				String chargeJson = bean.data;
				if (!TextUtils.isEmpty(chargeJson)) {
					try {
						JSONArray jsonArray = new JSONArray(chargeJson);
                        List<TimedValue> healthChargeLineList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            Iterator<String> itr = jsonObj.keys();
                            // Each array element is an object with one key, a millisecond
                            // timestamp as a string, mapped to a level; only the first key is
                            // read. For example, {"120000": 45} becomes a point at minute 2 with
                            // level 45.
                            long time = Long.valueOf(itr.next());
                            int value = jsonObj.getInt(String.valueOf(time));

                            // 将电量变化曲线表的点横坐标转换为以分为单位
                            time = time / DateUtils.MINUTE_IN_MILLIS;
                            healthChargeLineList.add(new TimedValue(time, value));
                        }

                        // The three axis labels show the first point, the midpoint of the first
                        // and last points, and the last point. Minutes are turned back into
                        // milliseconds by multiplying by 60000, so a first point of 100 and a last
                        // point of 160 put 130 minutes in the middle label.
                        HealthChargeLineView hclv = (HealthChargeLineView) findViewById(R.id.hcl_test);
                        ((TextView) findViewById(R.id.tv_charge_time1)).setText(BatteryUtils.getTimeHMString(healthChargeLineList.get(0).timestamp * 60000));
                        ((TextView) findViewById(R.id.tv_charge_time2)).setText(BatteryUtils.getTimeHMString((healthChargeLineList.get(0).timestamp + healthChargeLineList.get(healthChargeLineList.size() - 1).timestamp) / 2 * 60000));
                        ((TextView) findViewById(R.id.tv_charge_time3)).setText(BatteryUtils.getTimeHMString(healthChargeLineList.get(healthChargeLineList.size() - 1).timestamp * 60000));
                        hclv.setHealthChargeLine(healthChargeLineList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ((TextView) findViewById(R.id.tv_record_time)).setText(BatteryUtils.getDateStringFromLong2(bean.startTime));
                ((TextView) findViewById(R.id.tv_start_time)).setText(BatteryUtils.getTimeHMString(bean.startTime));
                ((TextView) findViewById(R.id.tv_charge_time))
                        .setText(BatteryUtils.getHHmmss((int) (bean.endTime - bean.startTime)));
                ((TextView) findViewById(R.id.tv_charge_change)).setText(getString(R.string.percent_s, bean.startLevel + "") + "~" + getString(R.string.percent_s, bean.endLevel + ""));
                double chargeAverage = 0.00;
                TextView tvChargeAverage = (TextView) findViewById(R.id.tv_charge_average);
                batteryCapacityRatio = DeviceUtils.getBatteryCapacity(ChargingFinishActivity.this) / 100.0;
                // Rate is capacity ratio times level gained divided by the session length in
                // minutes. With a 3000 mAh battery the ratio is 30, and going from 20% to 80% over
                // 90 minutes gives 30*60/90 = 20.0 mAh/min. A zero divisor makes the double
                // infinite or NaN, and new BigDecimal rejects that with NumberFormatException. The
                // catch then shows the level gain times the ratio alone.
                chargeAverage = batteryCapacityRatio * (bean.endLevel - bean.startLevel) / ((bean.endTime - bean.startTime) / 1000 / 60);
                try {
                    BigDecimal b = new BigDecimal(chargeAverage);
                    double d2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tvChargeAverage.setText(d2 + "mAh/min");
                    getChargeSpeedRanking(d2);
                } catch (NumberFormatException nbe) {
                    chargeAverage = batteryCapacityRatio * (bean.endLevel - bean.startLevel);
                    BigDecimal b = new BigDecimal(chargeAverage);
                    double d2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tvChargeAverage.setText(d2 + "mAh/min");
                    getChargeSpeedRanking(d2);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Month and year are cut from fixed positions of the formatted current date. The query
            // therefore needs getDateStringFromLong2 to put a two-digit month first and a
            // four-digit year at positions 6 to 9.
            try {
                String now = BatteryUtils.getDateStringFromLong2(System.currentTimeMillis());
                String month = now.substring(0, 2);
                String year = now.substring(6, 10);
                List<ChargeRecordBean> records = remoteService.getThisMonthChargeRecordList(month, year);
                float maxChargeSpeed = 0;
                // Starting the minimum at Integer.MAX_VALUE lets the first positive rate replace
                // it. If no record gained any level, the minimum stays above the maximum, and the
                // slowest value is shown as 0.
                float minChargeSpeed = Integer.MAX_VALUE;
                float chargeSpeeds = 0;
                for (ChargeRecordBean bean : records) {
                    float chargeSpeed = 0;
                    if (bean.endLevel - bean.startLevel > 0) {
                        double rawSpeed = (bean.endLevel - bean.startLevel) * batteryCapacityRatio / ((bean.endTime - bean.startTime) / 1000 / 60);
                        chargeSpeed = new BigDecimal(rawSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        if (chargeSpeed < minChargeSpeed) minChargeSpeed = chargeSpeed;
                        if (chargeSpeed > maxChargeSpeed) maxChargeSpeed = chargeSpeed;
                    }
                    // Each rate is divided by the full record count as it is added, so this sum is
                    // the mean. Records with no level gain add 0 but still count. For example,
                    // rates 10 and 20 plus one zero-gain record give 10/3 + 20/3 + 0 = 10.0.
                    chargeSpeeds += chargeSpeed / records.size();
                }

                ((TextView) findViewById(R.id.tv_month_fastest)).setText(new BigDecimal(maxChargeSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "");
                ((TextView) findViewById(R.id.tv_month_slowest)).setText(new BigDecimal(minChargeSpeed > maxChargeSpeed ? 0 : minChargeSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "");
                ((TextView) findViewById(R.id.tv_month_avg)).setText(new BigDecimal(chargeSpeeds).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "");

                TextView tvLong = (TextView) findViewById(R.id.tv_health_long);
                TextView tvShort = (TextView) findViewById(R.id.tv_health_short);
                TextView tvAvg = (TextView) findViewById(R.id.tv_health_avg);
                List<ChargeRecordBean> list = remoteService.getHealthChargeList();
                // With no health records the three values read N/A and their unit labels are
                // hidden; the else branch shows the units again.
                if (list.size() == 0) {
                    tvLong.setText("N/A");
                    tvShort.setText("N/A");
                    tvAvg.setText("N/A");
                    findViewById(R.id.tv_short_unit).setVisibility(View.GONE);
                    findViewById(R.id.tv_long_unit).setVisibility(View.GONE);
                    findViewById(R.id.tv_avg_unit).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_short_unit).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_long_unit).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_avg_unit).setVisibility(View.VISIBLE);

                    // Longest and shortest are kept in seconds and shown in whole minutes. The
                    // average adds seconds / count / 60 per record with integer division, so each
                    // term is truncated. Two records of 3000 s and 3600 s give 25 + 30 = 55 for
                    // the average, 60 for the longest and 50 for the shortest.
                    int longTime = 0;
                    int shortTime = Integer.MAX_VALUE;
                    int avgTime = 0;
                    Iterator<ChargeRecordBean> healthIterator = list.iterator();
                    while (healthIterator.hasNext()) {
                        ChargeRecordBean healthRecord = healthIterator.next();
                        int time = (int) ((healthRecord.endTime - healthRecord.startTime) / 1000);
                        if (time > longTime) longTime = time;
                        if (time < shortTime) shortTime = time;
                        avgTime += time / list.size() / 60;
                    }

                    tvLong.setText(longTime / 60 + "");
                    tvShort.setText(shortTime / 60 + "");
                    tvAvg.setText(String.valueOf(avgTime));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};


    /**
     * Sends the session rate to the ranking API and turns the returned IntRange into the share of
     * users beaten: (end - begin) * 100 / end. For example, begin 250 and end 1000 give 75.0%,
     * which is coloured green. Values of 70 or more are green, 30 up to 70 use the warning colour,
     * and anything lower is red. On failure the N/A placeholder set in onCreate stays.
     */
    public void getChargeSpeedRanking(final double chargeSpeed) {
        if (rankingLoaded) return;
        LockerServerApi.getChargingSpeedRanking(this, requestQueue, this, chargeSpeed, new ResponseCallback<IntRange>() {
            @Override
            public void onSuccess(IntRange data) {
                double beatUsers = (double) (data.end - data.begin) * 100 / data.end;
                BigDecimal b = new BigDecimal(beatUsers);
                double d2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                chargeRankingText.setText(getString(R.string.charge_beat_global_users, d2 + "%"));
                if (d2 >= 70) {
                    chargeRankingText.setTextColor(getResources().getColor(R.color.main_green));
                } else if (d2 >= 30) {
                    chargeRankingText.setTextColor(getResources().getColor(R.color.warning_text_color));
                } else {
                    chargeRankingText.setTextColor(getResources().getColor(R.color.battery_red));
                }
                rankingLoaded = true;
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

	/**
	 * Only the back row is routed here; tapping it closes the screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_charge_back:
				finish();
				break;
		}
	}

	/**
	 * The queue and views are set up before bindService at the end, because the connection
	 * callback uses both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charging_finish);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        requestQueue = Volley.newRequestQueue(this);
        showAdButtonFlash = BatteryUtils.isShowAdButtonFlash(this);

        contentScrollView = findViewById(R.id.sv_content);
        loadingLayoutRanking = findViewById(R.id.loading_layout_ranking);

		beatChargeText = (TextView) findViewById(R.id.tv_beat_charge);
		backChargeText = (TextView) findViewById(R.id.tv_back_charge);
		chargeRankingText = (TextView) findViewById(R.id.tv_charge_ranking);
        // Placeholder shown until a ranking response replaces it.
        chargeRankingText.setText(getString(R.string.charge_beat_global_users, "N/A"));
		chargeRankingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("充电完成界面速度排名点击");
			}
		});

		chargeBackView = findViewById(R.id.ll_charge_back);
		chargeBackView.setOnClickListener(this);

        // The settings text acts as a small menu item. Tapping it opens SettingsActivity and hides
        // it, and tapping the settings layout toggles its visibility.
        settingText = findViewById(R.id.setting_text);
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargingFinishActivity.this, SettingsActivity.class);
                startActivity(intent);
                settingText.setVisibility(View.GONE);
            }
        });
        settingLayout = findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingText.getVisibility() == View.GONE) {
                    settingText.setVisibility(View.VISIBLE);
                    return;
                }
                settingText.setVisibility(View.GONE);
            }
        });
        settingImage = (ImageView) findViewById(R.id.setting_img);
        FontIconDrawable mIcon = FontIconDrawable.inflate(this,
                R.xml.more_icon);
        mIcon.setTextColor(getResources().getColor(R.color.text_level0));
        mIcon.setTextSize(BatteryUtils.dpToPx(this, 24));
        settingImage.setImageDrawable(mIcon);

        activityHandler = new ActivityHandler(this);
		bindService(new Intent(this, PowerBatteryRemoteService.class), remoteServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Failures from unbinding are swallowed; unbindService throws IllegalArgumentException if the
	 * connection is not registered. Calling cancelAll(this) drops queued requests tagged with this
	 * activity.
	 */
	@Override
	public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
		super.onDestroy();
		try {
			unbindService(remoteServiceConnection);
		} catch (Exception e) {

		}
        try {
            requestQueue.cancelAll(this);
        } catch (Exception e) {

        }
	}

    /**
     * EventBus delivers each ScreenEvent on the main thread, and the handler hides the ad
     * container if the layout has one.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ScreenEvent event) {
        if (findViewById(R.id.layout_admob) != null) {
            findViewById(R.id.layout_admob).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * After 800 ms the ranking text is made visible, unless a pause happened since the flag was
     * last cleared. In that case this run only clears the flag, so a later resume's runnable can
     * show the text.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    paused = false;
                    return;
                }
                chargeRankingText.setVisibility(View.VISIBLE);
            }
        }, 800);
    }
}
