/*
 * Runs a full-screen charging page that shows the battery percentage, a charging or discharging
 * time estimate, the clock, a notification count and one suggestion card over a looping animation.
 * Battery, clock-tick, countdown and notification broadcasts go to batteryReceiver, which updates
 * the shared fields (batteryLevel, isCharging, chargingType, countdownSeconds) and then calls
 * updateChargeEstimate and startGif or stopGif. screenStateReceiver unregisters batteryReceiver
 * when the screen turns off and registers it again when the screen turns on. Background tasks and
 * EventBus events build a card record and post its code to moduleHandler, which calls
 * addModuleView on the main thread.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.activity.chargeFullScGif.ChargeFullScGifActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.NotificationMonitorService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.GifView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class QuickChargeFragment2 extends Fragment
{
	  /**
	   * Handles all page broadcasts, branching on the intent action. Each branch first requires an
	   * attached activity that is not finishing, so broadcasts that arrive during teardown change
	   * nothing. The battery branch reads its views and the hosting ChargeFullScGifActivity, so
	   * the fragment must be hosted by that activity.
	   */
	  BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	  {
	      @Override
	      public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
	      {
	        if ((QuickChargeFragment2.this.getActivity() != null) && (!QuickChargeFragment2.this.getActivity().isFinishing()))
	        {
	          if (paramAnonymousIntent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
	          {
	            int scale = paramAnonymousIntent.getIntExtra("scale", 0);
	            int j = paramAnonymousIntent.getIntExtra("level", 100);
	            // Converts the raw level into a percentage of scale, e.g. level 9 with scale 10
	            // gives 90, and level 45 with scale 100 gives 45.
	            QuickChargeFragment2.this.batteryLevel = j * 100 / scale;
	            QuickChargeFragment2.this.batteryPercentText.setText(QuickChargeFragment2.this.getString(R.string.current_capacity, new Object[] { QuickChargeFragment2.this.getString(R.string.percent_s, new Object[] { "" + QuickChargeFragment2.this.batteryLevel }) }));
	            int i = paramAnonymousIntent.getIntExtra("voltage", 0);
	            // the reported voltage unit differs between devices
	            double d1;
	            double divisor;
	            // Values of 1000 and above are divided by 1000, 10 to 999 by 100, and below 10 are
	            // kept as they are, e.g. 4200 gives 4.2 and 420 also gives 4.2.
	            if (i < 1000) {
	              if (i < 10) {
	                d1 = i;
	                divisor = 1.0D;
	              } else {
	                d1 = i;
	                divisor = 100.0D;
	              }
	            } else {
	              d1 = i;
	              divisor = 1000.0D;
	            }
	            QuickChargeFragment2.this.voltage = d1 / divisor;
	            // Derives the charge now held from the device capacity: total capacity times the
	            // percentage, rounded down to a multiple of 10 by the integer divide and multiply,
	            // e.g. 3047 at 57% gives 1736, then 1730.
	            QuickChargeFragment2.this.batteryCapacityMah = (int)DeviceUtils.getBatteryCapacity((PBApplication)QuickChargeFragment2.this.getActivity().getApplication());
	            QuickChargeFragment2.this.batteryCapacityMah = QuickChargeFragment2.this.batteryCapacityMah * QuickChargeFragment2.this.batteryLevel / 100;
	            QuickChargeFragment2.this.batteryCapacityMah = QuickChargeFragment2.this.batteryCapacityMah / 10 * 10;
	            i = paramAnonymousIntent.getIntExtra("status", 1);
	            // Status 2 or 5 counts as charging; every other status value means not charging.
	            if ((i != 2) && (i != 5)) {
	              QuickChargeFragment2.this.isCharging = false;
	            } else {
	              QuickChargeFragment2.this.isCharging = true;
	            }
	            // Plugged value 1 sets chargingType 0, values 2 and 4 set 1, and any other value
	            // leaves the previous type. A missing extra (the -1 default) forces isCharging
	            // false, overriding the status check above.
	            j = paramAnonymousIntent.getIntExtra("plugged", -1);
	            if (j != -1) {
	              if (j != 4) {
	                switch (j)
	                {
	                case 1:
	                  QuickChargeFragment2.this.chargingType = 0;
	                  break;
	                case 2:
	                  QuickChargeFragment2.this.chargingType = 1;
	                  break;
	                default:
	                  break;
	                }
	              } else {
	                QuickChargeFragment2.this.chargingType = 1;
	              }
	            } else {
	              QuickChargeFragment2.this.isCharging = false;
	            }
	            // Whether the trickle stage at 100% has already ended. The service answer wins; if
	            // the service is absent, or throws, the value comes from the local stat
	            // preferences. Any other failure leaves it false.
	            boolean trickleFinished = false;
	            try
	            {
	              SharedPreferences localSharedPreferences;
	              if (((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService != null) {
	                try
	                {
	                  trickleFinished = ((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService.getTrickleIsFinish();
	                  localSharedPreferences = null;
	                }
	                catch (Exception localException)
	                {
	                  localSharedPreferences = SharedPrefsProvider.getLocalStatShared(QuickChargeFragment2.this.getActivity());
	                }
	              } else {
	                localSharedPreferences = SharedPrefsProvider.getLocalStatShared(QuickChargeFragment2.this.getActivity());
	              }
	              if (localSharedPreferences != null) {
	                trickleFinished = localSharedPreferences.getBoolean("trickle_is_finish", false);
	              }
	            }
	            catch (Exception localException2)
	            {
	            }
	            // While the screen is on and charging: below 80% uses estimate mode 0, 80 to 99%
	            // uses mode 1, and 100% uses trickle mode 2 unless the trickle has finished, in
	            // which case the discharge estimate shows and the animation stops. Both normal
	            // charging modes clear the trickle flag, the countdown and the elapsed time, so a
	            // level drop restarts the trickle from scratch.
	            if (QuickChargeFragment2.this.screenOn)
	            {
	              if (QuickChargeFragment2.this.isCharging)
	              {
	                if (QuickChargeFragment2.this.batteryLevel < 80) {
	                  QuickChargeFragment2.this.trickleActive = false;
	                  QuickChargeFragment2.this.countdownSeconds = 0;
	                  QuickChargeFragment2.resetElapsedMillis(QuickChargeFragment2.this);
	                  QuickChargeFragment2.this.updateChargeEstimate(0);
	                  QuickChargeFragment2.this.startGif();
	                } else if (QuickChargeFragment2.this.batteryLevel < 100) {
	                  QuickChargeFragment2.this.trickleActive = false;
	                  QuickChargeFragment2.this.countdownSeconds = 0;
	                  QuickChargeFragment2.resetElapsedMillis(QuickChargeFragment2.this);
	                  QuickChargeFragment2.this.updateChargeEstimate(1);
	                  QuickChargeFragment2.this.startGif();
	                } else if (trickleFinished) {
	                  QuickChargeFragment2.this.updateChargeEstimate(-1);
	                  QuickChargeFragment2.this.stopGif();
	                } else {
	                  QuickChargeFragment2.this.trickleActive = true;
	                  // The trickle countdown starts from the stored "trickle_TIME" value, or 2 if
	                  // none is stored, before mode 2 draws it.
	                  QuickChargeFragment2.this.countdownSeconds = SharedPrefsProvider.getLocalStatShared(paramAnonymousContext).getInt("trickle_TIME", 2);
	                  QuickChargeFragment2.this.updateChargeEstimate(2);
	                  QuickChargeFragment2.this.startGif();
	                }
	                // Charging power is recorded only when the level differs from the last
	                // recorded one, so repeated broadcasts at the same level write nothing.
	                // lastRecordedLevel is updated before the call, so a failing call is not
	                // retried at that level.
	                if ((QuickChargeFragment2.this.lastRecordedLevel != QuickChargeFragment2.this.batteryLevel) && (QuickChargeFragment2.this.getActivity() != null)
	                    && (((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService != null)) {
	                  try
	                  {
	                    QuickChargeFragment2.this.lastRecordedLevel = QuickChargeFragment2.this.batteryLevel;
	                    ((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService.recordChargingPower(QuickChargeFragment2.this.batteryLevel, QuickChargeFragment2.this.isCharging);
	                  }
	                  catch (Exception localException7)
	                  {
	                    localException7.printStackTrace();
	                  }
	                }
	                // Returning here skips the stopGif below, so the animation started in the
	                // branches above keeps running.
	                return;
	              }
	              // Screen on but not charging: shows the discharge estimate and falls through to
	              // stop the animation. With the screen off, only the animation is stopped.
	              QuickChargeFragment2.this.updateChargeEstimate(-1);
	            }
	            QuickChargeFragment2.this.stopGif();
	            return;
	          }
	          if (paramAnonymousIntent.getAction().equals("android.intent.action.TIME_TICK"))
	          {
	            try
	            {
	              // A clock tick redraws the time, weekday and date; an exception is printed and
	              // does not escape the receiver.
	              QuickChargeFragment2.this.updateTimeDisplay();
	            }
	            catch (Exception localException1)
	            {
	              localException1.printStackTrace();
	            }
	            return;
	          }
	          if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(paramAnonymousIntent.getAction())) {
	            QuickChargeFragment2.this.getActivity().finish();
	            return;
	          }
	          if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(paramAnonymousIntent.getAction()))
	          {
	            // Shows the number of filtered notifications held by the monitor service as the
	            // badge text; with none, the badge is hidden and its text emptied.
	            if (NotificationMonitorService.filteredNotifications.size() > 0)
	            {
	              QuickChargeFragment2.this.messageNumText.setVisibility(0);
	              QuickChargeFragment2.this.messageNumText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
	              return;
	            }
	            QuickChargeFragment2.this.messageNumText.setVisibility(8);
	            QuickChargeFragment2.this.messageNumText.setText("");
	            return;
	          }
	          if ("update_countdown_action".equals(paramAnonymousIntent.getAction()))
	          {
	            // Countdown updates write only the minute field. Values 0 to 9 get a leading zero,
	            // e.g. 7 becomes "07"; 10 and above and negatives are shown unpadded.
	            QuickChargeFragment2.this.countdownSeconds = paramAnonymousIntent.getIntExtra("countdown_extra", 0);
	            int i = QuickChargeFragment2.this.countdownSeconds;
	            if ((i < 10) && (i >= 0)) {
	              QuickChargeFragment2.this.minuteText.setText("0" + String.valueOf(i));
	              return;
	            }
	            QuickChargeFragment2.this.minuteText.setText(String.valueOf(i));
	            return;
	          }
	          if ("stop_trickle_action".equals(paramAnonymousIntent.getAction()))
	          {
	            // The end of the trickle switches the display to the discharge estimate.
	            QuickChargeFragment2.this.updateChargeEstimate(-1);
	          }
	        }
	      }
	    };
	    private FrameLayout adLayout;
	    private boolean adLoading = false;
	    private int adRequestCount = 0;
	    private int adRetryCount = 0;
	    private ValueAnimator animator;
	    /**
	     * Estimated charge now held in the battery, recomputed on each battery broadcast.
	     */
	    private int batteryCapacityMah = 0;
	    private TextView batteryPercentText = null;
	    /**
	     * Receiver of the messages-view tap; stays null until setBatteryCallBack is called, and
	     * taps do nothing until then.
	     */
	    private QuickChargeFragment2.BatteryCallback batteryCallback;
	    private boolean active = true;
	    private boolean adShown = false;
	    private RelativeLayout adContainer;
	    /**
	     * Battery percentage from the last battery broadcast, 0 before the first one; every
	     * estimate mode scales from it.
	     */
	    private int batteryLevel = 0;
	    private long elapsedMillis = 0L;
	    private float fadeAlpha = 0.0F;
	    private float fadeAlphaTarget = 0.0F;
	    private boolean firstLaunch = true;
	    private TextView fullChargedText;
	    private GifView gifView;
	    private List<String> whiteListPkgNames;
	    private double voltage = 0.0D;
	    private TextView ampmText;
	    /**
	     * Remaining trickle countdown shown by estimate mode 2; set from preferences or from
	     * countdown broadcasts.
	     */
	    private int countdownSeconds = 2;
	    private TextView dateText = null;
	    /**
	     * 0 for the plug type that maps to 0 in the battery receiver, 1 otherwise; chooses which
	     * per-percent charging time the estimate uses.
	     */
	    private int chargingType = 0;
	    private View titleLayout;
	    private LinearLayout mopubAdLayout;
	    /**
	     * Set from each battery broadcast; the screen-on handler reads it to decide whether to
	     * restart the animation.
	     */
	    private boolean isCharging = false;
	    private boolean isPaused = false;
	    private boolean showAdButtonFlash;
	    private LinearLayout mopubNativeAd;
	    /**
	     * Level at which charging power was last recorded, used to record only once per level
	     * change.
	     */
	    private int lastRecordedLevel = 0;
	    /**
	     * Card record built from a junk scan result, with count 4.
	     */
	    private NamedRecord junkModule;
	    private TextView hourText;
	    private TextView minuteText;
	    private long lastAdTime = 0L;
	    private long lastUpdateTime = 0L;
	    private long lastShowTime = 0L;
	    private long lastClickTime = 0L;
	    private FrameLayout nativeAdContainer;
	    private TextView messageNumText;
	    private View messagesView;
	    private RelativeLayout moduleContainer;
	    private Handler uiHandler = new Handler()
	    {
	      @Override
	      public final void handleMessage(Message paramAnonymousMessage)
	      {
	        if ((QuickChargeFragment2.this.getActivity() != null) && (QuickChargeFragment2.this.getActivity().isFinishing())) {}
	      }
	    };
	    /**
	     * Card record for running apps, with count 1 and the app total in index.
	     */
	    private IndexedCounter problemModule;
	    private View rootView;
	    private ImageView settingIcon;
	    private View settingLayout;
	    private TextView settingText;
	    private TextView chargeShowSettingText;
	    /**
	     * Cleared on screen off and set on screen on; the battery receiver changes the estimate
	     * only while it is true.
	     */
	    private boolean screenOn = true;
	    private boolean trickleActive = false;
	    private TextView timeText = null;
	    /**
	     * Card record for today's app power use, with count 2.
	     */
	    private UsageModule usageModule;
	    private TextView weekText = null;
	    private DecimalFormat integerFormat = new DecimalFormat("#");
	    private int pendingModule = 0;
	    private long lastChargeTime = 0L;
	    private long lastPlugTime = 0L;
	    /**
	     * Must run off the main thread: it polls every 100 ms until the activity's service exists,
	     * then loads the white list once and keeps it for later runs. When any running apps are
	     * found, it builds the problem card and posts code 0 to moduleHandler; with none, no card
	     * is posted.
	     */
	    private Runnable loadRunningAppsTask = new Runnable()
	    {
	      @Override
	      public final void run()
	      {
	        try
	        {
	          if (QuickChargeFragment2.this.whiteListPkgNames == null) {
	            try
	            {
	              // wait until the activity's service is available
	              while (((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService == null) {
	                SystemClock.sleep(100L);
	              }
	              QuickChargeFragment2.this.whiteListPkgNames = ((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService.findAllWhiteListPkgName();
	            }
	            catch (Exception localException)
	            {
	              localException.printStackTrace();
	            }
	          }
	          int size = RunningAppUtil.getRunningAppData(QuickChargeFragment2.this.getActivity(), QuickChargeFragment2.this.whiteListPkgNames).size();
	          if (size>0){
	              QuickChargeFragment2.this.problemModule = new IndexedCounter();
	              QuickChargeFragment2.this.problemModule.count=1;
	              QuickChargeFragment2.this.problemModule.index=size;
	              Message message=new Message();
	              message.what=0;
	              QuickChargeFragment2.this.moduleHandler.sendMessage(message);
	          }
	          return;
	        }
	        catch (Exception localException)
	        {
	          localException.printStackTrace();
	        }
	      }
	    };
	    /**
	     * Builds the usage card from today's per-app power list and posts code 1 to moduleHandler.
	     * Nothing is posted when the service or the list is null, and exceptions are printed and
	     * swallowed.
	     */
	    private Runnable loadPowerTask = new Runnable()
	    {
	      @Override
	      public final void run()
	      {
	        try
	        {
	          if (((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService != null)
	          {
	            List<AppPowerBean> localList1 = ((ChargeFullScGifActivity)QuickChargeFragment2.this.getActivity()).userService.findTodayAppPower();
	            if (localList1 != null)
	            {
	              QuickChargeFragment2.this.usageModule = new UsageModule();
	              QuickChargeFragment2.this.usageModule.count=2;
	              QuickChargeFragment2.this.usageModule.appCount=localList1.size();
	              QuickChargeFragment2.this.usageModule.totalMah=QuickChargeFragment2.sumAppPowerMah(localList1);
	              Message message=new Message();
	              message.what=1;
	              QuickChargeFragment2.this.moduleHandler.sendMessage(message);
	            }
	          }
	          return;
	        }
	        catch (Exception localException1)
	        {
	          localException1.printStackTrace();
	        }
	      }
	    };

    /**
     * Sums each app's power in mAh after rounding it to two decimals. An English-locale format
     * keeps '.' as the decimal separator so Double.valueOf can parse the text. For example, items
     * of 0.004 and 1.236 mAh become "0.00", then 0.01, and "1.24", giving "1.25".
     */
    static String sumAppPowerMah(List<AppPowerBean> powerItems) {
        double d = 0;
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        df.applyPattern("0.00");
        for (int i = 0; i < powerItems.size(); i++) {
            String power = String.valueOf(df.format(DeviceUtils.getmAHUnit(powerItems.get(i).power)));
            // tiny values are counted as 0.01 so every app adds to the total
            if (power.equals("0.00")) {
                power = "0.01";
            }
            d += Double.valueOf(power);
        }
        return df.format(d);
    }

    /**
     * Static helper that lets the anonymous receiver clear elapsedMillis; it always returns 0.
     */
    static long resetElapsedMillis(QuickChargeFragment2 fragment) {
        fragment.elapsedMillis = 0L;
        return 0L;
    }

    /**
     * Replaces whatever card is in moduleContainer with one card chosen by countings.count: 1
     * shows the problem text with the app total, 2 the app count and total mAh, and 4 the junk
     * size as HTML. Any other count adds a card with the layout's default texts. The card must be
     * built on the main thread, which is why the tasks and events go through moduleHandler.
     */
    public final void addModuleView(BaseCounter countings) {
        if (this.moduleContainer != null) {
            this.moduleContainer.removeAllViews();
        }
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                                                             .getSystemService("layout_inflater");
        final View mView2 = layoutInflater.inflate(R.layout.item_quickcharging_module_new, null);
        TextView textView = ((TextView) mView2.findViewById(R.id.title));
        TextView textView2 = ((TextView) mView2.findViewById(R.id.content1_desc));

        TextView btnText = ((TextView) mView2.findViewById(R.id.ok_btn));
        NamedRecord junk;
        UsageModule usage;
        IndexedCounter problem;
        switch (countings.count) {
            case 1:
                problem = (IndexedCounter) countings;
                mView2.setBackgroundResource(R.drawable.app_save);
                textView.setText(this.getActivity().getString(R.string.problem_found));
                textView2.setText(this.getActivity()
                                      .getString(R.string.main_page_consumption_apps,
                                                 new Object[]{problem.index}));

                btnText.setText(getActivity().getString(R.string.fix_now));
                break;
            case 2:
                usage = (UsageModule) countings;
                mView2.setBackgroundResource(R.drawable.app_usage);
                textView.setText(this.getActivity()
                                     .getString(R.string.usage_tag_c));
                textView2.setText(new StringBuffer("").append(usage.appCount)
                                       .append(this.getActivity()
                                                   .getString(R.string.consumption_app_many))
                                       .append("\n")
                                       .append(this.getActivity().getString(R.string.consume_total))
                                       .append(usage.totalMah)
                                       .append("mAh").toString());
                btnText.setText(getActivity().getString(R.string.view_first_card));
                break;
            case 4:
                junk = (NamedRecord) countings;
                mView2.setBackgroundResource(R.drawable.junk_clean);
                textView.setText(this.getActivity()
                                     .getString(R.string.main_junksize_desc));
                textView2.setText(Html.fromHtml(this.getActivity()
                                                    .getString(R.string.dialog_quit_jink_clean_content, new Object[]{junk.name})));
                btnText.setText(getActivity().getString(R.string.Clean_Up_Now));
        }
        mView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap opens the chosen module through the splash screen, then tells the service
                // to update the unlock time; a failure there is printed and does not undo the
                // navigation.
                openModuleWithSplash(countings);
                try {
                    ((ChargeFullScGifActivity) getActivity()).userService.updateUnLockTime(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.moduleContainer.addView(mView2, mLayoutParams);
    }

    /**
     * Unregisters both receivers, each in its own try, because unregistering a receiver that is
     * not registered throws IllegalArgumentException and one failure must not block the other.
     */
    public final void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception ex) {
            }
            try {
                getActivity().unregisterReceiver(screenStateReceiver);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides the settings menu that a tap on the title layout opens.
     */
    public final void colseSetting() {
        if (settingLayout != null) {
            settingLayout.setVisibility(View.GONE);
        }
    }

    public final void getPriorityAd() {
    }

    /**
     * Starts the splash activity with a "to_module" extra equal to the card count for counts 1 to
     * 4. Case 4 starts the activity itself and falls into default's return, so it is not started
     * twice; any other count starts nothing.
     */
    public final void openModuleWithSplash(BaseCounter countings) {
        Intent intent = new Intent(this.getActivity(), SplashActivity.class);
        int count;
        switch (countings.count) {
            case 1:
                count = 1;
                break;
            case 2:
                count = 2;
                break;
            case 3:
                count = 3;
                break;
            case 4:
                intent.putExtra("to_module", 4);
                this.getActivity().startActivity(intent);
            default:
                return;
        }
        intent.putExtra("to_module", count);
        this.getActivity().startActivity(intent);
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    /**
     * EventBus delivers this on the main thread, so the ad containers can be hidden directly;
     * either container may still be null if it was never assigned.
     */
    public final void onEventMainThread(final ScreenEvent se) {
    	if (nativeAdContainer != null) {
			nativeAdContainer.setVisibility(View.GONE);
		}
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
    }

    /**
     * Stays registered while the screen is off, so it can bring back battery updates when the
     * screen turns on.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				if (animator != null) {
                    animator.cancel();
                }
				try {
					// Battery and clock broadcasts are dropped while the screen is off; the
					// exception is printed if the receiver was not registered.
					getActivity().unregisterReceiver(batteryReceiver);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				stopGif();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// The animation restarts from the last known charging state, before the new
				// battery broadcast arrives.
				if (isCharging) {
					startGif();
				}
				screenOn = true;
				try {
					final IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_BATTERY_CHANGED);
					filter.addAction(Intent.ACTION_TIME_TICK);
					filter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
					filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
					filter.addAction("stop_trickle_action");
					filter.addAction("update_countdown_action");
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					filter.addAction(Intent.ACTION_SCREEN_ON);
					// Registering for the battery-changed broadcast again delivers its current
					// sticky value at once, so the display refreshes right after the screen turns
					// on. The screen actions added here match no branch in batteryReceiver and are
					// ignored there.
					getActivity().registerReceiver(batteryReceiver,
							filter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

    /**
     * Looks the views up again on each call and redraws the clock. In 12-hour mode, the AM or PM
     * label comes from the 24-hour hour, e.g. 13 gives "PM" with an "hh:mm" time such as 01:05;
     * otherwise the label is hidden and "HH:mm" is used.
     */
    private void updateTimeDisplay() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);

        if (((PBApplication) getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            final int hour = Integer.valueOf(sdf.format(new Date()));
            if (hour <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
                                                    (PBApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * Needs an attached activity, since both receivers are registered on it. The isRegistered
     * check keeps the fragment from registering with EventBus twice.
     */
    @Override
    @SuppressLint("CutPasteId")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.showAdButtonFlash = BatteryUtils.isShowAdButtonFlash(getActivity());
        this.screenOn = true;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        // Battery and custom actions go to batteryReceiver; screen on and off use a separate
        // receiver, so screen-off can drop battery updates while still hearing screen-on.
        getActivity().registerReceiver(batteryReceiver, filter);
       
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_SCREEN_OFF);
        filter2.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenStateReceiver, filter2);
    }

    /**
     * Builds the page: loads the animation chosen in preferences (id -100 when none is set), adds
     * window flags, records the activity as the screen saver, resets per-view counters, and wires
     * the settings menu, clock, messages badge and estimate fields.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        PBApplication application = (PBApplication)  this.getActivity().getApplication();
        this.rootView = layoutInflater.inflate(R.layout.fragment_full_sc_gif, null);
        lastAdTime = 0;
        adLoading = false;
        adRetryCount = 0;
        adContainer = (RelativeLayout) rootView.findViewById(R.id.adRectangleViewContainer);
        try{
        	 mopubAdLayout = (LinearLayout)rootView.findViewById(R.id.layout_mopub);
			 mopubNativeAd = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(
	                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mopub_charging_native_ads, null);
	        }catch(Exception e){}

        gifView = (GifView) rootView.findViewById(R.id.gv_gif);
        try {
			// The animation path comes from the stored show id; any failure is printed and leaves
			// the animation unset.
			int id = SharedPrefsProvider.getLocalStatShared(getActivity())
					.getInt("charge_show_id_version_1", -100);
			String fileName = LockShowUtils.getLocalFilePath(getActivity(), id);
			gifView.setGifPath(fileName);
			gifView.startGif();
		} catch (Exception e) {
			e.printStackTrace();
		}
        this.moduleContainer = ((RelativeLayout) this.rootView.findViewById(R.id.module_container));
        this.getPriorityAd();
        
        // Window flags are added before the activity is registered with the application as the
        // screen saver.
        getActivity().getWindow().addFlags(4194304);
        getActivity().getWindow().addFlags(524288);
        getActivity().getWindow().addFlags(1024);
        application.setScreenSaverActivity(getActivity());

        trickleActive = false;
        active = true;
        adShown = false;
        elapsedMillis = 0;
        countdownSeconds = 0;
        adRequestCount = 0;

		settingIcon = (ImageView) this.rootView.findViewById(R.id.smart_setting_img);
		FontIconDrawable fontiicon = FontIconDrawable.inflate(getActivity(), R.xml.more_icon);
		fontiicon.setTextColor(getActivity().getResources().getColor(R.color.battery_green_light));
		fontiicon.setTextSize(BatteryUtils.dpToPx(getActivity(), 24));
		settingIcon.setImageDrawable(fontiicon);
        
        settingLayout = rootView.findViewById(R.id.setting_layout);
        settingText = (TextView) rootView.findViewById(R.id.setting_text);
        // Both menu entries open their own settings activity, hide the menu, and tell the service
        // to update the unlock time, ignoring any failure there.
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SmartLockSettingActivity.class);
                    getActivity().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        ((ChargeFullScGifActivity) getActivity()).userService.updateUnLockTime(1);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        chargeShowSettingText = (TextView) rootView.findViewById(R.id.charge_show_setting_text);
        chargeShowSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent = new Intent(getActivity(), ChargeShowActivity2.class);
                    intent.putExtra("from", "quick_charging_page");
                    getActivity().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        ((ChargeFullScGifActivity) getActivity()).userService.updateUnLockTime(1);
                    } catch (Exception ex) {
                    }
                }
            }
        });
        titleLayout = this.rootView.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title tap toggles the settings menu between shown and hidden.
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        ampmText = (TextView) rootView.findViewById(R.id.ampm);

        batteryPercentText = (TextView) rootView.findViewById(R.id.battery_persentage);
        // Shows "N/A" until the first battery broadcast fills in the percentage.
        batteryPercentText.setText(this.getString(R.string.current_capacity, "N/A"));

        // Time
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        if (((PBApplication) getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            final int hour = Integer.valueOf(sdf.format(new Date()));
            if (hour <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        // Day of Week
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE",
                                                    (PBApplication) getActivity().getApplication()));

        // Date
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        messagesView = rootView.findViewById(R.id.messages);
        // The messages entry is shown only above SDK version 18; otherwise it keeps the layout's
        // visibility.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            messagesView.setVisibility(View.VISIBLE);
        }
        messageNumText = (TextView) rootView.findViewById(R.id.message_num);
        messagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batteryCallback != null) {
                    batteryCallback.gotoNotification();
                }
            }
        });

        hourText = (TextView) this.rootView.findViewById(R.id.text_full_charged_hour);
        minuteText = ((TextView) this.rootView.findViewById(R.id.text_full_charged_minute));
        fullChargedText = ((TextView) this.rootView.findViewById(R.id.full_charged_text));
        // Draws an initial charging estimate only if a battery broadcast already set isCharging
        // before the view was built.
        if (isCharging) {
            updateChargeEstimate(0);
            startGif();
        }
        firstLaunch = false;
        // Reports the chosen show id to analytics, with -100 when none is stored.
        int id = SharedPrefsProvider.getLocalStatShared(getActivity())
				.getInt("charge_show_id_version_1", -100);
        Analytics.flurryChargingShowMode(getActivity(), id);
        return rootView;
   }

    @Override
    public final void onDestroy() {
        // Both receivers are unregistered and the screen saver activity is cleared whenever the
        // activity is still attached.
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception ex) {
            }
            try {
                getActivity().unregisterReceiver(screenStateReceiver);
            } catch (Exception ex) {
            }
            ((PBApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }
        // Unregistering from EventBus stops junk and screen events from reaching the destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on a background thread, so it only builds the record and leaves view
     * work to moduleHandler. A card is posted only above 20 MB, e.g. 52428800 bytes gives 50.0 and
     * the name "50MB".
     */
    public final void onEventAsync(final JunkScanResultEvent ev) {
        long size = ev.info.junkSize;
        if (size > 0) {
            float mb = size / (1024.0f * 1024.0f);
            if (mb > 20) {
                this.junkModule = new NamedRecord();
                this.junkModule.count = 4;
                this.junkModule.name = ((int) mb + "MB");
                this.moduleHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Redraws the clock at once instead of waiting up to a minute for the next tick. If
        // notification access is not enabled, the badge shows "1".
        super.onResume();
        FlurryAgent.logEvent("QuichChargePage");
        this.updateTimeDisplay();
        if (!NotificationAccessChecker.isEnabled(QuickChargeFragment2.this.getActivity())) {
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText("1");
        }
    }

    /**
     * Created when the fragment is constructed and runs on that thread's looper. It maps codes 0,
     * 1 and 2 to the problem, usage and junk cards, and drops messages once the activity is gone
     * or finishing.
     */
    public Handler moduleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
	            switch (msg.what) {
	                case 0:
	                    addModuleView(problemModule);
	                    break ;
	                case 1:
	                    addModuleView(usageModule);
	                    break ;
	                case 2:
	                    addModuleView(junkModule);
	                    break ;
	            }
            }
        }
    };
    
    /**
     * Implemented by the host to open the notification view when the messages entry is tapped.
     */
    public interface BatteryCallback {
        public void gotoNotification();
    }
    
	public final void setBatteryCallBack(BatteryCallback batteryCallback) {
		this.batteryCallback = batteryCallback;
	}

    /**
     * Fills the title, hour and minute fields for one mode. Modes 0 and 1 multiply the per-percent
     * charging time for chargingType by the percent still missing. Mode 2 shows "00" and the
     * trickle countdown. Mode -1 multiplies the per-percent discharge time by the current level.
     * Single-digit values are zero-padded, e.g. 5 becomes "05"; any exception is printed and
     * leaves the fields as they were.
     */
    private void updateChargeEstimate(final int mode) {
        try {
            switch (mode) {
                case 0:
                    this.fullChargedText.setText(R.string.full_charged_title1);
                    long ms = this.chargingType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
                    long[] hm = BatteryUtils.getHMStringByTime(ms * (100 - this.batteryLevel));
					if (hm[0] < 10) {
						this.hourText.setText("0" + hm[0]);
					} else {
						this.hourText.setText("" + hm[0]);
					}
					if (hm[1] < 10) {
						// In mode 0 at exactly 100%, a single-digit minute value is shown as "15"
						// instead of being padded.
						if (this.batteryLevel == 100) {
							this.minuteText.setText("15");
						} else {
							this.minuteText.setText("0" + hm[1]);
						}
					} else {
						this.minuteText.setText("" + hm[1]);
					}
                    break;

                case 1:
                    this.fullChargedText.setText(R.string.full_charged_title1);
                    long ms2 = this.chargingType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
                    long[] hm2 = BatteryUtils.getHMStringByTime(ms2 * (100 - this.batteryLevel));
					if (hm2[0] < 10) {
						this.hourText.setText("0" + hm2[0]);
					} else {
						this.hourText.setText("" + hm2[0]);
					}
					if (hm2[1] < 10) {
						this.minuteText.setText("0" + hm2[1]);
					} else {
						this.minuteText.setText("" + hm2[1]);
					}
                    break;

                case 2:
                    this.fullChargedText.setText(R.string.full_charged_title3);
                    this.hourText.setText("00");
                    int mCountdownSeconds=this.countdownSeconds;
                    // The countdown is padded for 0 to 9, replaced by "2" when negative, and shown
                    // as is from 10 up.
                    if(mCountdownSeconds<10 && mCountdownSeconds>=0) {
                        this.minuteText.setText("0" + String.valueOf(mCountdownSeconds));
                    }else if(mCountdownSeconds<0) {
                        this.minuteText.setText("2");
                    }else{
                        this.minuteText.setText(String.valueOf(mCountdownSeconds));
                    }
                    break;

                case -1:
                    this.fullChargedText.setText(R.string.quick_charge_title2);
                    long ms3 = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication)this.getActivity().getApplication());
                    long[] hm3 = BatteryUtils.getHMStringByTime(this.batteryLevel * ms3);
					if (hm3[0] < 10) {
						this.hourText.setText("0" + hm3[0]);
					} else {
						this.hourText.setText("" + hm3[0]);
					}
					if (hm3[1] < 10) {
						this.minuteText.setText("0" + hm3[1]);
					} else {
						this.minuteText.setText("" + hm3[1]);
					}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The guard lets the battery and screen receivers call this before the view exists or after
     * the fragment is detached.
     */
    public final void stopGif() {
        if (getActivity() != null && gifView != null) {
            gifView.stopGif();
        }
    }

    /**
     * Guarded the same way as stopGif, so calls made before onCreateView do nothing.
     */
    public final void startGif() {
        if (getActivity() != null && gifView != null) {
            gifView.startGif();
        }
    }
}
