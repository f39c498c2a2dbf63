/*
 * Shows the outcome of a CPU cooling run: how many degrees were cooled, or an excellent note when
 * the type extra is 0, plus promotional cards and links to the charge show screen and back to
 * Main2Activity. onCreate reads the intent extras, builds the cooled-by text and the views, then
 * after 400 ms starts a chain of animators: a flicker slide, a rotation, a twinkle pulse, a result
 * fade-out and a result-info fade-in. animationState records the running stage, and
 * animationFinished, set when the last fade ends, gates onBackPressed. Lifecycle callbacks and
 * EventBus handlers share flags that decide the isShowInterstitialAd extra and whether a queued
 * back request runs on resume.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.util.List;
import java.util.Random;

import unnamed.AdManager;
import unnamed.BackEvent;
import unnamed.DeviceUtils;
import unnamed.PromoAdInfo;
import unnamed.ResultEvent;
import unnamed.ScreenEvent;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.LockShowManager.StatSource;
import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;

public class CPUCoolerResultActivity extends BaseActivity implements OnClickListener {
	private String coolDownTemp;
	private Button backToHomeBtn;

	private AQuery viewHelper;
	private int pendingCount = 0;
	/**
	 * Package-private because the separate CPUCoolerResultActivity$N listener classes in this
	 * package read and animate these views directly.
	 */
	View rotationView, twinkleView;
	private float currentAlpha = 0f;
	/**
	 * Becomes true only when fadeInAnimator ends. Until then onBackPressed does nothing, so the
	 * back key, the back-to-home button and the back icon are all ignored during the intro.
	 */
	boolean animationFinished = false;
	View flickerView, resultInfoLayout, resultView, resultScroll;
	private View adView, adLayoutInner, hollowCircleBg, layoutDone;
	private View saveResultBackIcon;
	private LinearLayout nativeAdContainerInner;
	private FrameLayout admobLayoutInner;
	/**
	 * Both animators are rebuilt each time the twinkle pulse ends. The fade-out's end listener
	 * starts fadeInAnimator, so both must be assigned before fadeOutAnimator starts.
	 */
	ValueAnimator fadeOutAnimator;
	ValueAnimator fadeInAnimator;

	/**
	 * Stage of the intro: 0 before it starts, 1 flicker slide, 2 rotation, 3 twinkle pulse, 4
	 * result fade-out. No stage number is set for the fade-in; animationFinished marks its end
	 * instead.
	 */
	int animationState = 0;
	/**
	 * Entries returned by AdManager for the LION_FAMILY key. onCreate adds a card only when this
	 * list is non-null and non-empty.
	 */
	private List<PromoAdInfo> lionAds;
	private LinearLayout lionAdLayout;
	private boolean adDisplayed = false;
	/**
	 * Set in onPause when the activity is left while adDisplayed is true. Either this flag or
	 * leftWhileReturning turns the isShowInterstitialAd extra false when leaving for
	 * Main2Activity.
	 */
	private boolean leftDuringAd = false;
	/**
	 * When true, the next onResume clears it and goes straight to Main2Activity instead of
	 * replaying the intro.
	 */
	private boolean returnToMain = false;
	private boolean leftWhileReturning = false;
	private View chargingShowLayout;
	private View protectLayout;
	/**
	 * Height given to adLayoutInner. It is read from resultScroll when the intro starts, and on a
	 * replay the previous value is kept when resultScroll is hidden.
	 */
	private int contentHeight = 0;
	private int resultType;// 0:无需清理 1:有清理
	/**
	 * Set by a ResultEvent. onResume then calls onBackPressed once and clears the flag.
	 */
	private boolean backRequested = false;
	private View placeholderView = null;

	int sessionCounter = 0;

	/**
	 * Reached only with at least one entry, so a list that is not exactly one entry long has two
	 * or more. One entry gets the large single card; two or more get the multi-entry card.
	 */
	public void addLionAdCard() {
		if (lionAds.size() == 1) {
			addLionAdCardOne();
		} else {
			addLionAdCardMore();
		}
	}

	/**
	 * Fills a card with up to three entries. The first two slots are always filled; the third is
	 * filled only when the list has more than two entries, otherwise it is hidden. Each slot gets
	 * the same background and opens goToLionFamily with its own package name.
	 */
	public void addLionAdCardMore() {
		LayoutInflater inflater = (LayoutInflater) CPUCoolerResultActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View itemView = inflater.inflate(R.layout.item_lion_ad_more, null);

		View view1 = itemView.findViewById(R.id.app_1);
		View vv1 = itemView.findViewById(R.id.ll_app_one_bg);
		vv1.setBackgroundResource(R.drawable.card_background_bg_two);

		View view2 = itemView.findViewById(R.id.app_2);
		View vv2 = itemView.findViewById(R.id.ll_app_two_bg);
		vv2.setBackgroundResource(R.drawable.card_background_bg_two);

		View view3 = itemView.findViewById(R.id.app_3);
		View vv3 = itemView.findViewById(R.id.ll_app_three_bg);
		vv3.setBackgroundResource(R.drawable.card_background_bg_two);

		// Sponsored label wrapped in parentheses, for example "(Sponsored)" if the string resource
		// reads Sponsored.
		String adStr = "(" + getResources().getString(R.string.sponsored_txt) + ")";

		AQuery itemHolder = new AQuery(itemView);
		// A failure while filling slots is printed and skipped. The card is still added with
		// whatever was set before the failure, and the sponsored label, set last inside this
		// block, would then stay unset.
		try {
			((AQuery) itemHolder.id(R.id.app_logo_1)).image(lionAds.get(0).logoUrl, false, true);
			((AQuery) itemHolder.id(R.id.app_name_1)).text(lionAds.get(0).title);

			// The button keeps its layout text when buttonText is null or empty.
			if (!TextUtils.isEmpty(lionAds.get(0).buttonText)) {
				((AQuery) itemHolder.id(R.id.app_btn_1)).text(lionAds.get(0).buttonText);
			}
			// The listener reads the lionAds field at click time rather than a value captured now.
			view1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToLionFamily(lionAds.get(0).packageName);
				}
			});

			((AQuery) itemHolder.id(R.id.app_logo_2)).image(lionAds.get(1).logoUrl, false, true);
			((AQuery) itemHolder.id(R.id.app_name_2)).text(lionAds.get(1).title);

			if (!TextUtils.isEmpty(lionAds.get(1).buttonText)) {
				((AQuery) itemHolder.id(R.id.app_btn_2)).text(lionAds.get(1).buttonText);
			}
			view2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToLionFamily(lionAds.get(1).packageName);
				}
			});

			// With exactly two entries the third slot is hidden; with four or more, only the first
			// three are shown.
			if (lionAds.size() > 2) {
				((AQuery) itemHolder.id(R.id.app_logo_3)).image(lionAds.get(2).logoUrl, false, true);
				((AQuery) itemHolder.id(R.id.app_name_3)).text(lionAds.get(2).title);

				if (!TextUtils.isEmpty(lionAds.get(2).buttonText)) {
					((AQuery) itemHolder.id(R.id.app_btn_3)).text(lionAds.get(2).buttonText);
				}
				view3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToLionFamily(lionAds.get(2).packageName);
					}
				});
			} else {
				view3.setVisibility(View.GONE);
			}

			TextView adStrTxt = (TextView) itemView.findViewById(R.id.sponsored_txt);
			adStrTxt.setText(adStr);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// The detail button opens the first entry's package, whichever slot the user was looking
		// at.
		View detailBtn = itemView.findViewById(R.id.detail_btn);
		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLionFamily(lionAds.get(0).packageName);
			}
		});
		// Full width, with height wrapping the card; the card is appended after any views already
		// in lionAdLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lionAdLayout.addView(itemView, params);
	}

	/**
	 * Fills the large card from the first entry only: banner, logo, title, description and review
	 * count. The whole card is clickable and opens that entry.
	 */
	public void addLionAdCardOne() {
		LayoutInflater inflater = (LayoutInflater) CPUCoolerResultActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View itemView = inflater.inflate(R.layout.item_lion_ad_one, null);
		AQuery itemHolder = new AQuery(itemView);
		PromoAdInfo lionInfo = lionAds.get(0);
		try {
			((AQuery) itemHolder.id(R.id.app_big_img)).image(lionInfo.bannerUrl, false, true);
			((AQuery) itemHolder.id(R.id.app_logo)).image(lionInfo.logoUrl, false, true);
			((AQuery) itemHolder.id(R.id.app_name)).text(lionInfo.title);
			((AQuery) itemHolder.id(R.id.app_desc)).text(lionInfo.description);
			((AQuery) itemHolder.id(R.id.app_comments_count)).text(" " + lionInfo.reviewCount);
			if (!TextUtils.isEmpty(lionInfo.buttonText)) {
				((AQuery) itemHolder.id(R.id.app_btn)).text(lionInfo.buttonText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLionFamily(lionAds.get(0).packageName);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lionAdLayout.addView(itemView, params);
	}

	/**
	 * Builds the cooled-by text. For type 1 the drop is startTemp (default 0) minus the current
	 * CPU temperature. A drop under 3 is replaced by 3 + nextInt(5) % 3, which gives 3 for draws 0
	 * and 3, 4 for draws 1 and 4, and 5 for draw 2. Any other type leaves the drop at 0. This
	 * method must run after resultType is read from the intent.
	 */
	public String getCoolDownTempStr() {
		String ret = "";
		Intent intent = getIntent();
		int startTempValue = intent.getIntExtra("startTemp", 0);
		int currentTemp = DeviceUtils.getCpuTemp(this, StatSource.LOCAL);
		int cooledValue = 0;
		if (resultType == 1) {
			cooledValue = startTempValue - currentTemp;
			// Example: startTemp 45 and current 44 give 1, which is below 3, so a draw of 4 yields
			// 3 + 4 % 3 = 4.
			if (cooledValue < 3) {
				cooledValue = 3 + ((new Random()).nextInt(5)) % 3;
			}
			// Stores when cooling last ran and the resulting temperature as startTemp minus the
			// shown drop (45 - 4 = 41 in the example). Each value is written with its own
			// synchronous commit.
			SharedPrefsProvider.getLocalStatShared(this).edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
			SharedPrefsProvider.getLocalStatShared(this).edit().putInt("last_cpu_cooler_temp", startTempValue - cooledValue).commit();
		}

		PBApplication application = (PBApplication) getApplication();
		// Celsius shows the drop directly. Fahrenheit converts startTemp and startTemp minus the
		// drop separately, truncates each result to int and subtracts them, so the shown figure is
		// a difference of whole degrees.
		if (application.isCelsiusLocal()) {
			ret = cooledValue + "°C";
		} else {
			int currentTempFah = (int) DeviceUtils.temperatureConvert2Fahrenheit(startTempValue);
			int currentTempCel = (int) DeviceUtils.temperatureConvert2Fahrenheit(startTempValue - cooledValue);
			int temp = currentTempFah - currentTempCel;
			ret = temp + "°F";
		}
		return ret;
	}

	/**
	 * Opens LionFamilyActivity with the chosen entry's package name in the top_pkg extra.
	 */
	public void goToLionFamily(String pkg) {
		Intent intent = new Intent(this, LionFamilyActivity.class);
		intent.putExtra("top_pkg", pkg);
		startActivity(intent);
	}

	/**
	 * Does nothing until animationFinished and never calls super, so back is swallowed during the
	 * intro. After that it returns to Main2Activity with FLAG_ACTIVITY_CLEAR_TOP, which closes
	 * activities above an existing instance of it, and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		if (animationFinished) {
			Intent intent = new Intent(CPUCoolerResultActivity.this, Main2Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// True only when the user neither left while an ad was shown nor left while the return
			// to main was pending.
			intent.putExtra("isShowInterstitialAd", !leftDuringAd && !leftWhileReturning);
			startActivity(intent);

			CPUCoolerResultActivity.this.finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * Order matters here. resultType is read before the temperature text is built, views are
	 * looked up only after setContentView, and the intro animation is posted last so that it runs
	 * after layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Guarded because onResume also registers this same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		adDisplayed = false;
		leftDuringAd = false;
		sessionCounter = 0;

		Intent intent = getIntent();
		resultType = intent.getIntExtra("type", 0);
		coolDownTemp = getCoolDownTempStr();

		animationState = 0;
		this.viewHelper = new AQuery(this);
		AdManager adManager = AdManager.getInstance(this);
		lionAds = adManager.getMultiAds("LION_FAMILY", true);
		animationFinished = false;
		// The views are looked up only after the content view is set, and the ad cards need
		// lionAdLayout. Note that lionAdLayout is shown only when cards are added.
		setContentView(R.layout.activity_cpucooler_result);
		resultInfoLayout = findViewById(R.id.result_info_layout);
		adView = findViewById(R.id.ad_view);
		resultView = findViewById(R.id.result_view);
		resultScroll = findViewById(R.id.result_scroll);
		adLayoutInner = findViewById(R.id.adlayout_inner);
		nativeAdContainerInner = (LinearLayout) findViewById(R.id.nativeAdContainerInner);
		admobLayoutInner = (FrameLayout) findViewById(R.id.layout_admob_inner);
		lionAdLayout = (LinearLayout) findViewById(R.id.lion_ad_layout);
		lionAdLayout.setVisibility(View.GONE);
		if (lionAds != null && lionAds.size() > 0) {
			addLionAdCard();
			lionAdLayout.setVisibility(View.VISIBLE);
		}
		chargingShowLayout = findViewById(R.id.charging_show_layout);

		chargingShowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPUCoolerResultActivity.this, ChargeShowActivity2.class);
				startActivity(intent);
			}
		});

		ImageView chargingImg = (ImageView) chargingShowLayout.findViewById(R.id.charging_show_img);
		protectLayout = findViewById(R.id.protect_layout);
		protectLayout.findViewById(R.id.protect_img);
		chargingShowLayout.setVisibility(View.VISIBLE);
		protectLayout.setVisibility(View.GONE);
		// The icon colour follows the stored theme setting: "0", the default, selects
		// battery_white and any other number selects the result icon colour. A non-numeric stored
		// value makes parseInt throw.
		BatteryUtils.setbgSvg(chargingImg, CPUCoolerResultActivity.this, R.xml.show_icon, 22, Integer.parseInt(SharedPrefsProvider.getLocalSettingShared(this).getString("theme", "0")) == 0 ? getResources().getColor(R.color.battery_white) : getResources().getColor(R.color.common_result_charging_show_icon_bg));
		backToHomeBtn = (Button) findViewById(R.id.back_to_home_btn);

		backToHomeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		flickerView = findViewById(R.id.flicker_view);
		layoutDone = findViewById(R.id.layout_done);
		twinkleView = findViewById(R.id.twinkle_view);
		rotationView = findViewById(R.id.rotation_view);
		hollowCircleBg = findViewById(R.id.hollow_circle_bg);
		ImageView doneIconImg = (ImageView) findViewById(R.id.junk_clean_img);
		BatteryUtils.setbgSvg(doneIconImg, CPUCoolerResultActivity.this, R.xml.selected2_icon, 40, BatteryUtils.getIntColor(CPUCoolerResultActivity.this, R.attr.icon_color));
		// Reads main_color from the current theme, falling back to battery_green_light. The
		// TypedArray is recycled as soon as its value has been copied to color.
		TypedArray a = getTheme().obtainStyledAttributes(new int[] { R.attr.main_color });
		int color = a.getColor(0, getResources().getColor(R.color.battery_green_light));
		a.recycle();
		FontIconDrawable noticeIcon = FontIconDrawable.inflate(this, R.xml.hollow_circle_icon);
		noticeIcon.setTextColor(color);
		// The hollow-circle glyph is sized to 128 dp, converted to pixels for this screen.
		noticeIcon.setTextSize(BatteryUtils.dpToPx(this, 128));
		hollowCircleBg.setBackgroundDrawable(noticeIcon);
		saveResultBackIcon = findViewById(R.id.img_back_icon_save_result);
		saveResultBackIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onBackPressed();

			}
		});
		// Fills the result texts from coolDownTemp, which was computed earlier in onCreate.
		setCurrentTempView();
		if (!adDisplayed) {

			// The Handler is created on the main thread, so the delayed run executes there. The
			// 400 ms delay gives the first layout pass time to finish, because getTop, getBottom
			// and getHeight return 0 before it.
			final android.os.Handler handler2 = new android.os.Handler();
			// Back stays disabled for about 3.6 s after create: a 400 ms delay, a 400 ms slide, a
			// 400 ms rotation, an 800 ms pulse and two 800 ms fades.
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Slides flickerView up by layoutDone's height plus its own height. For
					// example, with layoutDone spanning 200 to 500 and a 20 px flicker, the end
					// value is 200 - 500 - 20 = -320.
					ValueAnimator animator = ValueAnimator.ofInt(0, layoutDone.getTop() - layoutDone.getBottom() - flickerView.getHeight());
					animator.setDuration(400);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int animatedValue = (Integer) animation.getAnimatedValue();
							flickerView.setTranslationY(animatedValue);
						}
					});
					animator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
							flickerView.setVisibility(View.VISIBLE);
							animationState = 1;
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {

							// The rotation stage is built only when the slide ends, so the stages
							// run one after another and never overlap.
							ValueAnimator animator = ValueAnimator.ofInt(0, 45);
							animator.setDuration(400);
							animator.setInterpolator(new OvershootInterpolator(5f));
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									int animatedValue = (Integer) animation.getAnimatedValue();
									rotationView.setRotation(animatedValue);
									// Alpha follows the angle: 0 at 0 degrees, 22 / 45 ≈ 0.49 at
									// 22 degrees, and 1 at 45.
									rotationView.setAlpha(animatedValue / 45f);
								}
							});
							animator.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator arg0) {
									rotationView.setVisibility(View.VISIBLE);
									animationState = 2;
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {

								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									twinkleView.setVisibility(View.VISIBLE);
									// Three keyframes: the twinkle grows to full size at 400 ms
									// and shrinks back to nothing at 800 ms.
									ValueAnimator param = ValueAnimator.ofFloat(0f, 1f, 0f);
									param.setDuration(800);
									param.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator animation) {
											float animatedValue = (Float) animation.getAnimatedValue();
											twinkleView.setScaleX(animatedValue);
											twinkleView.setScaleY(animatedValue);
										}
									});

									param.addListener(new Animator.AnimatorListener() {

										@Override
										public void onAnimationStart(Animator arg0) {
											// The rotate_anim2 view animation spins the twinkle
											// while the scale pulse runs on the same view.
											Animation anim2 = AnimationUtils.loadAnimation(CPUCoolerResultActivity.this, R.anim.rotate_anim2);
											twinkleView.startAnimation(anim2);
											animationState = 3;
										}

										@Override
										public void onAnimationRepeat(Animator arg0) {

										}

										@Override
										public void onAnimationEnd(Animator arg0) {
											// resultView is shown here at full alpha and
											// immediately fades out.
											twinkleView.setVisibility(View.GONE);
											resultView.setVisibility(View.VISIBLE);
											fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
											fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
												@Override
												public void onAnimationUpdate(ValueAnimator animation) {
													// Exceptions while reading or applying the value are
													// caught so they do not escape the animation frame.
													try {
														float animatedValue = (Float) animation.getAnimatedValue();
														resultView.setAlpha(animatedValue);
													} catch (Exception e) {
													}

												}
											});
											fadeOutAnimator.addListener(new Animator.AnimatorListener() {

												@Override
												public void onAnimationStart(Animator arg0) {
													animationState = 4;
												}

												@Override
												public void onAnimationRepeat(Animator arg0) {

												}

												@Override
												public void onAnimationEnd(Animator arg0) {
													resultView.setVisibility(View.GONE);
													// fadeInAnimator is read only when this fade ends.
													// It is assigned below, before
													// fadeOutAnimator.start(), so it is always set by
													// then.
													fadeInAnimator.start();
												}

												@Override
												public void onAnimationCancel(Animator arg0) {

												}
											});
											fadeOutAnimator.setDuration(800);
											// Built before the fade-out starts, because the
											// fade-out's end listener is what starts it.
											fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
											fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
												@Override
												public void onAnimationUpdate(ValueAnimator animation) {
													try {
														float animatedValue = (Float) animation.getAnimatedValue();
														resultInfoLayout.setAlpha(animatedValue);
													} catch (Exception e) {
													}

												}
											});
											fadeInAnimator.addListener(new Animator.AnimatorListener() {

												@Override
												public void onAnimationStart(Animator arg0) {

												}

												@Override
												public void onAnimationRepeat(Animator arg0) {

												}

												@Override
												public void onAnimationEnd(Animator arg0) {
													// The only place where back navigation is enabled;
													// if this fade never ends, back stays disabled.
													animationFinished = true;
												}

												@Override
												public void onAnimationCancel(Animator arg0) {

												}
											});
											fadeInAnimator.setDuration(800);
											// Starts the last two stages, the resultView fade-out
											// and then the resultInfoLayout fade-in, 1.6 s in
											// total.
											fadeOutAnimator.start();
										}

										@Override
										public void onAnimationCancel(Animator arg0) {

										}
									});
									param.start();

								}

								@Override
								public void onAnimationCancel(Animator arg0) {

								}
							});
							animator.start();
						}

						@Override
						public void onAnimationCancel(Animator arg0) {

						}
					});
					animator.start();

					// Read inside the delayed run, after layout, so the scroll area's real height
					// is used. adLayoutInner is given that full height and left hidden.
					contentHeight = resultScroll.getHeight();
					adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));
					adLayoutInner.setVisibility(View.GONE);

				}
			}, 400);
		}

	}

	/**
	 * Unregisters from EventBus so no more events are delivered to the destroyed activity, then
	 * clears the AQuery helper.
	 */
	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (viewHelper != null) {
			viewHelper.clear();
		}

		super.onDestroy();

	}

	/**
	 * EventBus delivers this on the main thread. It only records the back request; onResume
	 * carries it out.
	 */
	public void onEventMainThread(ResultEvent event) {

		backRequested = true;
	}

	public void onEventMainThread(BackEvent event) {

	}

	/**
	 * Hides both ad areas. The null checks cover an event that arrives after registration but
	 * before onCreate has looked up the views; any other exception is ignored.
	 */
	public void onEventMainThread(ScreenEvent event) {
		try {
			if (adLayoutInner != null) {
				adLayoutInner.setVisibility(View.GONE);
			}
			if (lionAdLayout != null) {
				lionAdLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Records that the user left while an ad was shown or while the return to main was pending.
	 * Either flag later turns the isShowInterstitialAd extra false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adDisplayed) {
			leftDuringAd = true;

		}
		if (returnToMain) {
			leftWhileReturning = true;
		}

	}

	/**
	 * Three outcomes are possible. A pending return to main takes priority and finishes the
	 * activity. Otherwise, if the user left during an ad, the intro replays after 200 ms. Finally,
	 * any queued back request is tried once.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (returnToMain) {
			returnToMain = false;
			Intent intent = new Intent(CPUCoolerResultActivity.this, Main2Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// If onPause ran while returnToMain was set, leftWhileReturning is true here and the
			// extra is false.
			intent.putExtra("isShowInterstitialAd", !leftDuringAd && !leftWhileReturning);
			startActivity(intent);

			CPUCoolerResultActivity.this.finish();
		} else {

			// Clearing adDisplayed first means the next resume does not replay the intro again,
			// while leftDuringAd stays true and keeps the interstitial extra false.
			if (adDisplayed && leftDuringAd) {
				adDisplayed = false;
				final android.os.Handler handler2 = new android.os.Handler();
				// Runs the same stage chain as onCreate's intro, but after 200 ms instead of 400
				// ms.
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						ValueAnimator animator = ValueAnimator.ofInt(0, layoutDone.getTop() - layoutDone.getBottom() - flickerView.getHeight());
						animator.setDuration(400);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int animatedValue = (Integer) animation.getAnimatedValue();
								flickerView.setTranslationY(animatedValue);
							}
						});
						animator.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {
								flickerView.setVisibility(View.VISIBLE);
								animationState = 1;
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {

								ValueAnimator animator = ValueAnimator.ofInt(0, 45);
								animator.setDuration(400);
								animator.setInterpolator(new OvershootInterpolator(5f));
								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										int animatedValue = (Integer) animation.getAnimatedValue();
										rotationView.setRotation(animatedValue);
										rotationView.setAlpha(animatedValue / 45f);
									}
								});
								animator.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator arg0) {
										rotationView.setVisibility(View.VISIBLE);
										animationState = 2;
									}

									@Override
									public void onAnimationRepeat(Animator arg0) {

									}

									@Override
									public void onAnimationEnd(Animator arg0) {
										twinkleView.setVisibility(View.VISIBLE);
										ValueAnimator param = ValueAnimator.ofFloat(0f, 1f, 0f);
										param.setDuration(800);
										param.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
											@Override
											public void onAnimationUpdate(ValueAnimator animation) {
												float animatedValue = (Float) animation.getAnimatedValue();
												twinkleView.setScaleX(animatedValue);
												twinkleView.setScaleY(animatedValue);
											}
										});

										param.addListener(new Animator.AnimatorListener() {

											@Override
											public void onAnimationStart(Animator arg0) {
												Animation anim2 = AnimationUtils.loadAnimation(CPUCoolerResultActivity.this, R.anim.rotate_anim2);
												twinkleView.startAnimation(anim2);
												animationState = 3;
											}

											@Override
											public void onAnimationRepeat(Animator arg0) {

											}

											@Override
											public void onAnimationEnd(Animator arg0) {
												twinkleView.setVisibility(View.GONE);
												resultView.setVisibility(View.VISIBLE);
												fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
												fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
													@Override
													public void onAnimationUpdate(ValueAnimator animation) {
														try {
															float animatedValue = (Float) animation.getAnimatedValue();
															resultView.setAlpha(animatedValue);
														} catch (Exception e) {
														}

													}
												});
												fadeOutAnimator.addListener(new Animator.AnimatorListener() {

													@Override
													public void onAnimationStart(Animator arg0) {
														animationState = 4;
													}

													@Override
													public void onAnimationRepeat(Animator arg0) {

													}

													@Override
													public void onAnimationEnd(Animator arg0) {
														resultView.setVisibility(View.GONE);
														fadeInAnimator.start();
													}

													@Override
													public void onAnimationCancel(Animator arg0) {

													}
												});
												fadeOutAnimator.setDuration(800);
												fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
												fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
													@Override
													public void onAnimationUpdate(ValueAnimator animation) {
														try {
															float animatedValue = (Float) animation.getAnimatedValue();
															resultInfoLayout.setAlpha(animatedValue);
														} catch (Exception e) {
														}

													}
												});
												fadeInAnimator.addListener(new Animator.AnimatorListener() {

													@Override
													public void onAnimationStart(Animator arg0) {

													}

													@Override
													public void onAnimationRepeat(Animator arg0) {

													}

													@Override
													public void onAnimationEnd(Animator arg0) {
														animationFinished = true;
													}

													@Override
													public void onAnimationCancel(Animator arg0) {

													}
												});
												fadeInAnimator.setDuration(800);
												fadeOutAnimator.start();
											}

											@Override
											public void onAnimationCancel(Animator arg0) {

											}
										});
										param.start();

									}

									@Override
									public void onAnimationCancel(Animator arg0) {

									}
								});
								animator.start();
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}
						});
						animator.start();

						// Unlike onCreate, the height is refreshed only while resultScroll is not
						// GONE; otherwise the last measured contentHeight is reused.
						if (resultScroll != null && resultScroll.getVisibility() != View.GONE) {
							contentHeight = resultScroll.getHeight();
						}

						adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));
						adLayoutInner.setVisibility(View.GONE);

					}

				}, 200);
			}
			// Makes sure the activity is registered whenever it resumes without leaving for the
			// main screen; the guard prevents a second registration.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}
		// The flag is cleared even when onBackPressed did nothing because the animation was still
		// running, so such a request is dropped rather than retried on a later resume.
		if (backRequested) {
			onBackPressed();
			backRequested = false;
		}

	}

	/**
	 * Type 0 hides the description, size and time views and shows the excellent text. Any other
	 * type shows them and puts coolDownTemp into both the size text and the cooler temperature
	 * text.
	 */
	public void setCurrentTempView() {
		if (resultType == 0) {
			findViewById(R.id.current_description).setVisibility(View.GONE);
			findViewById(R.id.current_clean_size).setVisibility(View.GONE);
			((TextView) findViewById(R.id.description_text)).setText(R.string.excellent);
			findViewById(R.id.linear_time).setVisibility(View.GONE);
		} else {
			findViewById(R.id.current_description).setVisibility(View.VISIBLE);
			findViewById(R.id.current_clean_size).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.current_clean_size)).setText(coolDownTemp);
			findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_cooler_temp)).setText(coolDownTemp);

		}

	}

}
