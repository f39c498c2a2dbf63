/*
 * Shows the main battery screen: a charging progress bar with a time estimate, cards that lead to
 * the charge-show and skin screens, and a month calendar of charge records. A broadcast receiver
 * registered in onStart and removed in onStop turns each battery-changed intent into a percentage,
 * a temperature and a charging flag, and fills the estimate views from per-percent timing helpers.
 * Those fields are shared with onFragmentVisibleChange, which redraws the full-charge state when
 * the fragment becomes visible. The remote battery service comes from the hosting Main2Activity;
 * initCalendar stores it, and the receiver reads it, falling back to a stored flag when it is
 * absent or its call fails. onResume refreshes the card texts, skin bitmaps and calendar each
 * time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChangeSkinActivity;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.CalendarView;
import com.fentedex.battery.view.GuideMask;
import com.fentedex.battery.view.MyLinerLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expects Main2Activity as its host: initCalendar, onCreateView and onFragmentVisibleChange cast
 * getActivity() to it, so any other host throws ClassCastException. Views are looked up once in
 * onCreateView and kept in the fields below.
 */
public final class BatteryChargeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreateView and null until then, which resetBatterySkin checks before using it.
	 */
	private BatteryChargeProgressBar progressBar = null;
	private CalendarView calendarView;
	private TextView fullChargedHourText = null;
	private TextView hourUnitText = null;
	private TextView chargingText;
	private TextView minuteText = null;
	private TextView chargeModeText;
	private View plugModeView;
	private LinearLayout linearChargePlug;
	/**
	 * Written by the battery receiver from EXTRA_STATUS and read by onFragmentVisibleChange; false
	 * until the first battery intent arrives.
	 */
	private boolean isCharging = false;
	private TextView currentActivityText;
	private TextView fullChargedText;
	/**
	 * Copied from Main2Activity.remoteService by initCalendar and onFragmentVisibleChange. The
	 * receiver reads whatever was stored last, so before either runs it is null and the stored
	 * trickle flag is used instead.
	 */
	IBatteryService chargeService;
	private RelativeLayout adLayout = null;
	private RelativeLayout adRenderLayout = null;
	private TextView todayMonthText;
	private TextView todayDayText;
	private TextView chargeShowNameText;
	private TextView batterySkinNameText;
	private TextView chargeShowEnableText;
	private TextView skinEnableText;
	/**
	 * Whole degrees after the receiver scales EXTRA_TEMPERATURE down; 0 until the first battery
	 * intent.
	 */
	private int temperature = 0;
	/**
	 * Percentage derived in the receiver; it scales both the charge and the discharge estimates.
	 */
	private int batteryLevel;

	/**
	 * Builds a fragment with no arguments; all state comes later from battery intents and
	 * preferences.
	 */
	public static BatteryChargeFragment newInstance() {
		BatteryChargeFragment fragment = new BatteryChargeFragment();
		return fragment;
	}

	/**
	 * Returns the last temperature the receiver computed, for example 31 for a raw extra of 315.
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * Fills the calendar with a fixed 42-cell grid (six rows of seven) for the current month,
	 * starting on the Sunday on or before the 1st. Hides the calendar block when the activity is
	 * gone, when the remote service or calendar view is null, or when the service call fails.
	 */
	public void initCalendar() {
		if (getActivity() == null) return;
		chargeService = ((Main2Activity) getActivity()).remoteService;
		if (chargeService == null) {
			if (rootView != null) rootView.findViewById(R.id.ll_calendar).setVisibility(View.GONE);
			return;
		}
		if(calendarView==null){
			if (rootView != null) rootView.findViewById(R.id.ll_calendar).setVisibility(View.GONE);
			return;
		}else rootView.findViewById(R.id.ll_calendar).setVisibility(View.VISIBLE);

		// The fixed MM-dd-yyyy pattern in English lets later code cut month, day and year by
		// position: characters 0-1, 3-4 and 6-9.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
		String date = sdf.format(new Date());
		
		List<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
		
		// Day of month taken from characters 3-4 of the formatted string.
		int today = Integer.valueOf(date.substring(3, 5));
		Date currentDate = null;
		// Parsing the string that was just formatted drops the time of day; if parsing failed,
		// currentDate stays null and none of the filling below runs.
		try {
			currentDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (currentDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			// Moves back to the 1st of the month: on day 17, adding 1 - 17 subtracts 16 days.
			cal.add(Calendar.DAY_OF_MONTH, 1 - today);
			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so day - 1 is the number of
			// leading cells from the previous month. A month starting on Wednesday (4) gets 3, and
			// one starting on Sunday gets 0; the calendar then steps back that many days.
			int day = cal.get(Calendar.DAY_OF_WEEK);
			day = day - 1;
			cal.add(Calendar.DAY_OF_MONTH, -day);
			
			calendarView.setVisibility(View.VISIBLE);
			
			// Adds the trailing days of the previous month, each built with 1 as its second value;
			// afterwards cal is back on the 1st of the current month.
			for (int i = 0; i < day; i++) {
				String dateStr = sdf.format(cal.getTime());
				
				calendarDays.add(new CalendarDay(dateStr, 1));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			// date now holds the 1st of the month, so substring(0, 2) is the month and
			// substring(6, 10) the year passed to the record lookup.
			date = sdf.format(cal.getTime());
			List<String> normalChargeTimes = new ArrayList<String>();
			String finishCharge;
			try {
				// finishCharge is a single string searched with contains, while the normal records
				// are a list matched by exact date string.
				finishCharge = chargeService.getFinishChargeMaintain();
				normalChargeTimes = chargeService.checkChargeRecordByDate(date.substring(0, 2), date.substring(6, 10));
			} catch (RemoteException e2) {
				// Any remote failure hides both the calendar block and the view and returns before
				// setView, so a partly built grid is not shown.
				e2.printStackTrace();
				if (rootView != null) rootView.findViewById(R.id.ll_calendar).setVisibility(View.GONE);
				calendarView.setVisibility(View.GONE);
				return;
			}
			List<String> finishCharges = new ArrayList<String>();
			
			boolean datePass = true;
			// Fills the remaining 42 - day cells; with 3 leading cells that is 39.
			for (int i = 0; i < 42 - day; i++) {
				String dateStr = sdf.format(cal.getTime());
				CalendarDay calendarDay = new CalendarDay();
				calendarDay.date = dateStr;
				
				// Switches to outside-month cells at the first date numbered 1 past index 10; the
				// guard skips index 0, which is the 1st of the current month. For a 30-day month
				// starting on Wednesday, indices 0 to 29 are the month and index 30 is the next
				// month's 1st, leaving 9 trailing cells.
				if (datePass && i > 10 && Integer.valueOf(dateStr.substring(3, 5)) == 1) datePass = false;
				
				// dayType 2: day of the current month, 1: outside of it
				// chargeState 1: charged, 2: not charged, 3: maintain charge finished
				if (datePass) {
					calendarDay.dayType = 2;
					// A date found in both sources ends as 3, because the finish check runs second
					// and overwrites the state.
					if (normalChargeTimes.contains(calendarDay.date)) calendarDay.chargeState = 1;
					else calendarDay.chargeState = 2;

					if (finishCharge.contains(calendarDay.date)) calendarDay.chargeState = 3;

					finishCharges.add(calendarDay.date);
				} else {
					calendarDay.dayType = 1;
				}
				
				calendarDays.add(calendarDay);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// Hands the full list of leading, month and trailing cells to the view, then moves
			// focus to the top view.
			calendarView.setView(calendarDays);
			moveToTop();
		}
	}

	/**
	 * Makes the view with id v_charge_first focusable, also in touch mode, and requests focus on
	 * it; returns quietly if the view tree was never inflated.
	 */
	public void moveToTop() {
		if (rootView == null) return;
		View view = rootView.findViewById(R.id.v_charge_first);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * Both cards and the progress bar route their clicks here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// The skin card and the progress bar share one case; other ids do nothing.
		switch (v.getId()) {
		case R.id.rl_charge_show_card:
			FlurryAgent.logEvent("MainPage-ChargeShow");
			// commit() writes the guide flag synchronously, before navigation starts.
			SharedPrefsProvider.getLocalStatShared(getActivity()).edit().putBoolean("guide_type_charging_show", true).commit();

			// With the boost-charging option on, the charge-show screen opens directly; otherwise
			// the entry dialog is created once, kept in chargeShowDialog, and shown only if it is
			// not already showing, so repeated taps do not stack it.
			boolean open = BatteryUtils.isOpenBoostChargingLocal(getContext());
			if (open) {
				intent = new Intent(getActivity(), ChargeShowActivity2.class);
				startActivity(intent);
			} else {
				if (chargeShowDialog == null) chargeShowDialog = new ChargeShowEnterDialog(getContext());
				if (!chargeShowDialog.isShowing()) {
					FlurryAgent.logEvent("ChargeShowEnterDialog-show");
					chargeShowDialog.show();
				}
			}
			break;
		case R.id.rl_battery_skin_card:
		case R.id.battery_charge_progress_activity_charge:
			FlurryAgent.logEvent("MainPage-ChargeSkin");
			intent = new Intent();
			intent.setClass(getActivity(), ChangeSkinActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Created lazily by the card click or by the guide-mask click and reused by both.
	 */
	ChargeShowEnterDialog chargeShowDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflated once and kept for the fragment's life, so later onCreateView calls return the same
	 * tree and skip all the setup.
	 */
	View rootView;

	/**
	 * Builds and wires the view tree on the first call only.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_battery_charge, container, false);
			// The charge-show card appears only for users that either local check accepts; its
			// click listener is attached either way.
			if (BatteryUtils.isAdUserLocal(getActivity()) || BatteryUtils.isNormalUserShowSmartLockLocal(getActivity())) {
				rootView.findViewById(R.id.rl_charge_show_card).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.rl_charge_show_card).setVisibility(View.GONE);
			}
			rootView.findViewById(R.id.rl_charge_show_card).setOnClickListener(this);
			rootView.findViewById(R.id.rl_battery_skin_card).setOnClickListener(this);
			chargeShowNameText = (TextView) rootView.findViewById(R.id.charge_show_name);
			chargingText = (TextView) rootView.findViewById(R.id.tv_charging);
			chargeShowNameText = (TextView) rootView.findViewById(R.id.charge_show_name);
			batterySkinNameText = (TextView) rootView.findViewById(R.id.battery_skin_name);
			chargeShowEnableText = (TextView) rootView.findViewById(R.id.tv_charge_show_enable);
			skinEnableText = (TextView) rootView.findViewById(R.id.tv_skin_enable);
			todayDayText = (TextView) rootView.findViewById(R.id.tv_today_day);
			todayMonthText = (TextView) rootView.findViewById(R.id.tv_today_month);
			// Month abbreviation and two-digit day use the resources' configured locale, unlike
			// the calendar's fixed English pattern.
			DateFormat df1 = new SimpleDateFormat("MMM",getResources().getConfiguration().locale);
			DateFormat df2 = new SimpleDateFormat("dd",getResources().getConfiguration().locale);
			Date date = new Date(System.currentTimeMillis());
			String month = df1.format(date);
			String day = df2.format(date);
			todayMonthText.setText(month);
			todayDayText.setText(day);
			calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
			plugModeView = rootView.findViewById(R.id.view_charge_plug_mode_activity_charge);
			// The plug icon is a font-based drawable whose text size is 24 dp converted to pixels.
			FontIconDrawable plugModeIcon = FontIconDrawable.inflate(getContext(), R.xml.plugin_icon);
			plugModeIcon.setTextSize(BatteryUtils.dpToPx(getContext(), 24));
			plugModeView.setBackgroundDrawable(plugModeIcon);
			currentActivityText = (TextView) rootView.findViewById(R.id.text_current_activity_charge);
			fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);
			fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
			hourUnitText = (TextView) rootView.findViewById(R.id.text_hour_unit_activity_charge);
			minuteText = (TextView) rootView.findViewById(R.id.text_minute_activity_charge);
			chargeModeText = (TextView) rootView.findViewById(R.id.text_charge_mode_text_activity_charge);
			linearChargePlug = (LinearLayout) rootView.findViewById(R.id.linear_charge_plug);
			progressBar = (BatteryChargeProgressBar) rootView.findViewById(R.id.battery_charge_progress_activity_charge);
			progressBar.setNormalColor(getResources().getColor(R.color.progress_green));
			progressBar.setWarningColor(getResources().getColor(R.color.new_battery_red));
			// The progress animation starts at once; the receiver later stops or restarts it as
			// the charging state changes.
			progressBar.startCharging();
			progressBar.setOnClickListener(this);
			// Applies any saved skin now; onResume repeats this.
			resetBatterySkin();
			
			adLayout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
			adRenderLayout = (RelativeLayout) rootView.findViewById(R.id.ad_render_layout);
			
			// At most one guide branch runs, chosen by the guide type the activity reports; any
			// other type attaches no size listener.
			GuideMask.GuideType isShowGuide = ((Main2Activity)getActivity()).getGuideType();
			if(isShowGuide == GuideMask.GuideType.ChargeShow){
				MyLinerLayout mChargeShow = (MyLinerLayout) rootView.findViewById(R.id.rl_charge_show_card);
				// Once the card has a size, the activity gets its width and height to place the
				// guide mask over it, plus a click handler for the mask.
				mChargeShow.setOnSizeChangedListen(new MyLinerLayout.OnSizeChangedListener() {
					@SuppressWarnings({ "deprecation" })
					@Override
					public void onSizeChanged(int w, int h) {
						((Main2Activity)getActivity()).setGuideBmp(w,h);
						((Main2Activity)getActivity()).setGuideMaskClickViewPosition(w,h);						
						((Main2Activity)getActivity()).setGuideMaskClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean open = BatteryUtils.isOpenBoostChargingLocal(getContext());
								if (open) {
									FlurryAgent.logEvent("Guide-ChargeShow");
									Intent intent = new Intent(getActivity(), ChargeShowActivity2.class);
									startActivity(intent);
								} else {
									if (chargeShowDialog == null) chargeShowDialog = new ChargeShowEnterDialog(getContext());
									if (!chargeShowDialog.isShowing()) {
										FlurryAgent.logEvent("ChargeShowEnterDialog-show");
										chargeShowDialog.show();
									}
								}
								((Main2Activity)getActivity()).setGuideMaskVisibility(View.GONE);
								((Main2Activity)getActivity()).setGuideType(GuideMask.GuideType.NULL);
							}
						});
					}
				});
			}else if (isShowGuide == GuideMask.GuideType.BatterySkin) {
				// This branch looks up rl_battery_skin_card, the skin card, not the charge show
				// card.
				MyLinerLayout mRlBatterySkin = (MyLinerLayout) rootView.findViewById(R.id.rl_battery_skin_card);
				// Same wiring as the charge-show guide, with the mask click opening the skin
				// screen as the skin card does.
				mRlBatterySkin.setOnSizeChangedListen(new MyLinerLayout.OnSizeChangedListener() {
					@SuppressWarnings({ "deprecation" })
					@Override
					public void onSizeChanged(int w, int h) {
						((Main2Activity)getActivity()).setGuideBmp(w,h);
						((Main2Activity)getActivity()).setGuideMaskClickViewPosition(w,h);
						((Main2Activity)getActivity()).setGuideMaskClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FlurryAgent.logEvent("Guide-ChargeSkin");
								Intent intent = new Intent();
								intent.setClass(getActivity(), ChangeSkinActivity.class);
								startActivity(intent);
								((Main2Activity)getActivity()).setGuideMaskVisibility(View.GONE);
								((Main2Activity)getActivity()).setGuideType(GuideMask.GuideType.NULL);
							}
						});
					}
				});
			}
			// Card texts are filled after every view they write to has been found.
			setShowSkinText();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When the fragment becomes visible while charging at 100%, asks whether trickle charging is
	 * done, trying the remote service first and the stored trickle_is_finish flag second. If it is
	 * done, the screen switches to the remaining-use estimate, as the receiver does when not
	 * charging.
	 */
	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		if (isVisible) {
			if (getActivity() != null && !getActivity().isFinishing() && isCharging && batteryLevel == 100) {
				chargeService = ((Main2Activity)getActivity()).remoteService;
				boolean isFinish = false;
				if(chargeService != null){
					try {
						isFinish = chargeService.getTrickleIsFinish();
					} catch (Exception e) {
						isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
					}
				}else{
					isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
				}			
				if (isFinish) {
					if (progressBar.isStarted()) {
						progressBar.stopCharging();
					}
					linearChargePlug.setVisibility(View.INVISIBLE);
					fullChargedText.setText(R.string.full_charged_title2);
					long interval = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
					if (interval == 0) interval = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
					// Remaining use time is the per-percent discharge interval times the current
					// percentage.
					long disChargingTimeForCurrentPercent = interval * batteryLevel;
					long[] time = BatteryUtils.getHMStringByTime(disChargingTimeForCurrentPercent);
					final long hour = time[0], minute = time[1];
					// An hour value of 0 hides both hour views; 1 to 9 get a leading zero, so a
					// result of {3, 5} shows 03 and 05.
					if (hour == 0) {
						fullChargedHourText.setVisibility(View.GONE);
						hourUnitText.setVisibility(View.GONE);
					} else if (hour < 10) {
						fullChargedHourText.setVisibility(View.VISIBLE);
						hourUnitText.setVisibility(View.VISIBLE);
						fullChargedHourText.setText("0" + hour);
					} else {
						fullChargedHourText.setVisibility(View.VISIBLE);
						hourUnitText.setVisibility(View.VISIBLE);
						fullChargedHourText.setText(hour + "");
					}
					if (minute < 10) {
						minuteText.setText("0" + minute);
					} else {
						minuteText.setText(minute + "");
					}
				}
			}
			// Reapplies the saved skin on each change to visible, with the same parsing as
			// resetBatterySkin.
			String skin = SharedPrefsProvider.getLocalSettingShared(getContext()).getString("charging_skin", null);
			if (!TextUtils.isEmpty(skin)) {
				String basepath = getActivity().getFilesDir().getAbsolutePath() + "skin/";
				String[] paths = skin.split(",");
				Bitmap normal = BitmapFactory.decodeFile(basepath + paths[0]);
				Bitmap hight = BitmapFactory.decodeFile(basepath + paths[1]);
				progressBar.setSkin(normal, hight);
			}
		}
	}

	/**
	 * Refreshes the card texts, skin and calendar each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onStart, so the receiver is already registered when the calendar and texts
		// refresh.
		setShowSkinText();
		resetBatterySkin();
		initCalendar();
	}

	@Override
	public void onStart() {
		super.onStart();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
		// once and the views fill without waiting for a change. TIME_TICK and the stop_trickle
		// action pass through the receiver without any view update.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction("stop_trickle_action");
		filter.addAction("update_countdown_action");
		getActivity().registerReceiver(batteryReceiver, filter);
	}

	@Override
	public void onStop() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; the
		// catch keeps onStop from failing in that case, and the null check covers a detached
		// fragment.
		try {
			if (getActivity() != null) getActivity().unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Reads charging_skin as two comma-separated file names under the app's files directory plus
	 * skin/: the first is the normal bitmap, the second the high one. The value needs at least one
	 * comma, or paths[1] throws; an empty or missing value clears the skin instead.
	 */
	public void resetBatterySkin() {
		if (progressBar == null || getContext() == null) return;
		String skin = SharedPrefsProvider.getLocalSettingShared(getContext()).getString("charging_skin", null);
		if (!TextUtils.isEmpty(skin)) {
			String basepath = getActivity().getFilesDir().getAbsolutePath() + "skin/";
			String[] paths = skin.split(",");
			Bitmap normal = BitmapFactory.decodeFile(basepath + paths[0]);
			Bitmap hight = BitmapFactory.decodeFile(basepath + paths[1]);
			progressBar.setSkin(normal, hight);
		} else progressBar.clearSkin();
	}

	/**
	 * With no skin name selected, the skin card shows the enable label and an empty name;
	 * otherwise it shows the change label and the name in parentheses. The charge-show card
	 * follows the same pattern, with -100 as the value meaning no id is stored.
	 */
	public void setShowSkinText() {
		if (getContext() == null) return;
		String skinName = BatteryUtils.getSelectedSkinName(getContext());

		if (TextUtils.isEmpty(skinName)) {
			skinEnableText.setText(getActivity().getString(R.string.enable2));
			batterySkinNameText.setText("");
		} else {
			skinEnableText.setText(getActivity().getString(R.string.btn_change));

			batterySkinNameText.setText("(" + skinName + ")");
		}
		int selectedChargeShowId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);

		if (selectedChargeShowId == -100) {
			chargeShowNameText.setText("");
			chargeShowEnableText.setText(getActivity().getString(R.string.enable2));
		} else {
			String chargeShowName = LockShowUtils.getChargeShowName(getContext(), selectedChargeShowId, LockShowManager.StatSource.LOCAL);
			chargeShowNameText.setText("(" + chargeShowName + ")");
			chargeShowEnableText.setText(getActivity().getString(R.string.btn_change));
		}

	}
	
	  /**
	   * Registered between onStart and onStop; handles battery changes and countdown updates.
	   */
	  BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	        // Dispatches on the action string; only the battery and countdown actions change any
	        // view.
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	                // The percentage is level scaled by EXTRA_SCALE with integer division, for
	                // example level 128 on scale 255 gives 12800 / 255 = 50.
	                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
	                batteryLevel = level * 100 / scale;
	                // EXTRA_TEMPERATURE is reported in tenths of a degree Celsius; dividing by 10
	                // while the value is above 80 brings 315 down to 31.
	                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
	                if (temperature > 0) while (temperature > 80)
	                    temperature = temperature / 10;
	                // A failed text or progress update is logged, and the rest of the handling
	                // still runs.
	                try {
	                    currentActivityText.setText(getString(R.string.current_capacity, getString(R.string.percent_s, batteryLevel + "")));
	                    progressBar.setProgress(batteryLevel);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
	                DeviceUtils.getBatteryCapacity((PBApplication) getActivity().getApplication());
	                int currentBatteryLevel = batteryLevel;
	                // Full counts as charging, so a phone left on the charger at 100% stays in the
	                // charging branch until trickle charging is reported finished.
	                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
	                    isCharging = true;
	                } else {
	                    isCharging = false;
	                }
	                getActivity().getApplication();
	                boolean isTrickleFinished = false;
	                // Trickle state comes from the stored service, or from the trickle_is_finish
	                // preference when there is no service or the call throws.
	                IBatteryService remoteService = chargeService;
	                if (remoteService != null) {
	                    try {
	                        isTrickleFinished = remoteService.getTrickleIsFinish();
	                    } catch (Exception exception) {
	                        isTrickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
	                    }
	                } else {
	                    isTrickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
	                }                
	                // Charging and not finished shows the plug row and the time to full; otherwise
	                // the remaining-use estimate is shown.
	                if (isCharging && !isTrickleFinished) {
	                    linearChargePlug.setVisibility(View.VISIBLE);
	                    chargingText.setVisibility(View.VISIBLE);
	                    if (!progressBar.isStarted()) progressBar.startCharging();
	                    // Below 100% the first title is set; at 100% the other one.
	                    if (batteryLevel < 80 || batteryLevel < 100) fullChargedText.setText(R.string.quick_charge_title0);
	                    else fullChargedText.setText(R.string.quick_charge_title3);
	                    // A missing plug extra counts as AC; wireless or any other value hits
	                    // default and leaves the mode and time texts as they were.
	                    switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)) {
	                        case BatteryManager.BATTERY_PLUGGED_AC:
	                            chargeModeText.setText("AC");
	                            long interval = DeviceUtils.getChargingTimeForOnePercent(true);

	                            // Time to full is the per-percent charging time for the source
	                            // times the percent still missing, which is 40 steps at 60%.
	                            long chargingTimeNeededForFullCharge = interval * (100 - batteryLevel);
	                            long[] time = BatteryUtils.getHMStringByTime(chargingTimeNeededForFullCharge);
	                            // An hour value of 0 hides the hour views, 1 to 9 get a leading
	                            // zero, and larger values show as they are.
	                            if (time[0] == 0) {
	                                fullChargedHourText.setVisibility(View.GONE);
	                                hourUnitText.setVisibility(View.GONE);
	                            } else if (time[0] < 10) {
	                                fullChargedHourText.setVisibility(View.VISIBLE);
	                                hourUnitText.setVisibility(View.VISIBLE);
	                                fullChargedHourText.setText("0" + time[0]);
	                            } else {
	                                fullChargedHourText.setVisibility(View.VISIBLE);
	                                hourUnitText.setVisibility(View.VISIBLE);
	                                fullChargedHourText.setText(time[0] + "");
	                            }
	                            // At 100%, a minute value under 10 is replaced by the stored
	                            // trickle_TIME (default 2): 1 to 9 are padded, a negative value
	                            // shows as 2, and 0 or 10 and up show raw. Below 100% the minutes
	                            // are padded normally.
	                            if (time[1] < 10) {
	                                if (batteryLevel == 100) {
	                                    if (!isTrickleFinished) {
	                                        int trickle_time = SharedPrefsProvider.getLocalStatShared(context).getInt("trickle_TIME", 2);
	                                        if (trickle_time < 10 && trickle_time > 0) minuteText.setText("0" + String.valueOf(trickle_time));
	                                        else if (trickle_time < 0) minuteText.setText("2");
	                                        else minuteText.setText(String.valueOf(trickle_time));
	                                    }
	                                } else {
	                                    minuteText.setText("0" + time[1]);
	                                }
	                            } else {
	                                minuteText.setText("" + time[1]);
	                            }

	                            break;
	                        case BatteryManager.BATTERY_PLUGGED_USB:
	                            // Same estimate and formatting as the AC case, using the non-AC
	                            // per-percent time.
	                            chargeModeText.setText("USB");
	                            long interval2 = DeviceUtils.getChargingTimeForOnePercent(false);

	                            long chargingTimeNeededForFullCharge2 = interval2 * (100 - batteryLevel);
	                            long[] time2 = BatteryUtils.getHMStringByTime(chargingTimeNeededForFullCharge2);
	                            if (time2[0] == 0) {
	                                fullChargedHourText.setVisibility(View.GONE);
	                                hourUnitText.setVisibility(View.GONE);
	                            } else if (time2[0] < 10) {
	                                fullChargedHourText.setVisibility(View.VISIBLE);
	                                hourUnitText.setVisibility(View.VISIBLE);
	                                fullChargedHourText.setText("0" + time2[0]);
	                            } else {
	                                fullChargedHourText.setVisibility(View.VISIBLE);
	                                hourUnitText.setVisibility(View.VISIBLE);
	                                fullChargedHourText.setText(time2[0] + "");
	                            }
	                            if (time2[1] < 10) {
	                                if (batteryLevel == 100) {
	                                    if (!isTrickleFinished) {
	                                        int trickle_time = SharedPrefsProvider.getLocalStatShared(context).getInt("trickle_TIME", 2);
	                                        if (trickle_time < 10 && trickle_time > 0) minuteText.setText("0" + String.valueOf(trickle_time));
	                                        else if (trickle_time < 0) minuteText.setText("2");
	                                        else minuteText.setText(String.valueOf(trickle_time));
	                                    }
	                                } else {
	                                    minuteText.setText("0" + time2[1]);
	                                }
	                            } else {
	                                minuteText.setText("" + time2[1]);
	                            }

	                            break;
	                        default:
	                            break;
	                    }
	                } else {
	                    // Not charging, or trickle finished: hides the charging label and the plug
	                    // row, stops the animation and shows remaining use as interval times
	                    // current percent.
	                    chargingText.setVisibility(View.INVISIBLE);
	                    fullChargedHourText.setVisibility(View.VISIBLE);
	                    hourUnitText.setVisibility(View.VISIBLE);
	                    if (progressBar.isStarted()) progressBar.stopCharging();
	                    linearChargePlug.setVisibility(View.INVISIBLE);
	                    fullChargedText.setText(R.string.full_charged_title2);
	                    long interval = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());

	                    if (interval == 0) interval = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
	                    long disChargingTimeForCurrentPercent = interval * batteryLevel;
	                    long[] time = BatteryUtils.getHMStringByTime(disChargingTimeForCurrentPercent);
	                    final long hour = time[0], minute = time[1];
	                    if (hour == 0) {
	                        fullChargedHourText.setVisibility(View.GONE);
	                        hourUnitText.setVisibility(View.GONE);
	                    } else if (hour < 10) {
	                        fullChargedHourText.setVisibility(View.VISIBLE);
	                        hourUnitText.setVisibility(View.VISIBLE);
	                        fullChargedHourText.setText("0" + hour);
	                    } else {
	                        fullChargedHourText.setVisibility(View.VISIBLE);
	                        hourUnitText.setVisibility(View.VISIBLE);
	                        fullChargedHourText.setText(hour + "");
	                    }
	                    // Minutes under 10 get a leading zero, so 5 shows as 05.
	                    if (minute < 10) minuteText.setText("0" + minute);
	                    else minuteText.setText(minute + "");
	                }
	            } else if ("update_countdown_action".equals(intent.getAction())) {
	                // Countdown minutes from the sender: 0 shows 01, 1 to 9 are padded, a negative
	                // value shows 2, and 10 and up show as they are; a missing extra counts as 0.
	                int countdownExtra = intent.getIntExtra("countdown_extra", 0);
	                if (countdownExtra == 0) minuteText.setText("01");
	                else if (countdownExtra < 10 && countdownExtra >= 0) minuteText.setText("0" + String.valueOf(countdownExtra));
	                else if (countdownExtra < 0) minuteText.setText("2");
	                else minuteText.setText(String.valueOf(countdownExtra));
	            } else if ("stop_trickle_action".equals(intent.getAction())) {
	                // no view update on trickle stop
	            }
	        }
	    };
}
