/*
 * Shows a first-use guide overlay for one feature at a time, inflated from novice_boot_layout.
 * setType stores the chosen GuideType and picks one of three panels: battery-save, junk-clean, or
 * a shared "other" panel with a GuideMaskView cut-out. It also picks the top or bottom description
 * area and its text. For BatterySave and JunkClean, setType installs a click handler through
 * changeOnclickListener. That handler clears the host's guide type, plays a full-screen transition
 * and opens the feature's activity. Callers position the highlight with setMaskViewBmp and
 * setBlankClickView. The host context must be a Main2Activity, because the click handlers cast it
 * to one.
 */
package com.fentedex.battery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.JunkScanActivity;
import com.fentedex.battery.activity.Main2Activity;

import unnamed.ActivityTransition;
import unnamed.BatteryUtils;
import unnamed.GuideSettings;

public class GuideMask extends FrameLayout {

	/**
	 * One value per feature guide; NULL means no guide is shown and is also the starting state.
	 */
	public static enum GuideType {
		BatterySave, // 电池保护
		JunkClean, // 垃圾清理
		BatteryCooling, // 电池降温
		CpuCooling, // CPU 降温
		MemoryBoost, // 运行加速
		ChargeShow, // 充电秀
		BatterySkin, // 电池皮肤
		AppLock, // 应用锁
		NULL
	};

	GuideType[] mGuideTypes = GuideType.values();
	int mGuideIndex = 0;

	/**
	 * Every layout and listener decision below reads this field, so it must be set (via setType)
	 * before the other setters are used.
	 */
	private GuideType mCurrentType = GuideType.NULL;

	private View mBatterySaveGuide;
	private View mJunkCleanGuide;
	private View mOtherGuide;
	private View mBlankClickView;
	private View mChargeShowGuideDesc;
	private View mBatterySkinGuideDesc;
	private View mAppLockGuideDesc;
	private View mMemoryBoostGuideDesc;
	private View mCpuCoolingGuideDesc;
	private View mBatteryCoolingGuideDesc;

	/**
	 * Holds the listener last given to setOnClickFunction; it is null for types that have no
	 * action.
	 */
	private View.OnClickListener ClickListener;
	private GuideMaskView gmv;

	public GuideMask(Context context) {
		super(context);
		initViews();
	}

	public GuideMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public GuideMask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Inflates with attachToRoot true, so the layout's children become children of this
	 * FrameLayout and findViewById on this view can reach them.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.novice_boot_layout, this, true);

		mBatterySaveGuide = (View) findViewById(R.id.guide_battery_save);
		mJunkCleanGuide = (View) findViewById(R.id.guide_junk_clean);
		mOtherGuide = (View) findViewById(R.id.guide_other);
		// The mask view is looked up inside the "other" panel, so it is only on screen when that
		// panel is visible.
		gmv = (GuideMaskView) mOtherGuide.findViewById(R.id.gmv);
		mBlankClickView = (View) findViewById(R.id.v_blank_click);

		mChargeShowGuideDesc = (View) findViewById(R.id.charge_show_guide_desc);
		mBatterySkinGuideDesc = (View) findViewById(R.id.battery_skin_guide_desc);
		mAppLockGuideDesc = (View) findViewById(R.id.app_lock_guide_desc);
		mMemoryBoostGuideDesc = (View) findViewById(R.id.memory_boost_guide_desc);
		mCpuCoolingGuideDesc = (View) findViewById(R.id.cpu_cooling_guide_desc);
		mBatteryCoolingGuideDesc = (View) findViewById(R.id.battery_cooling_guide_desc);

		// All three panels start hidden; nothing shows until setType picks one.
		mBatterySaveGuide.setVisibility(View.GONE);
		mJunkCleanGuide.setVisibility(View.GONE);
		mOtherGuide.setVisibility(View.GONE);

		// A tap on the background first resets the guide type on the host, then asks the host to
		// go back. The host must be a Main2Activity, or the cast throws ClassCastException.
		findViewById(R.id.v_bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Main2Activity) getContext()).setGuideType(GuideType.NULL);
				((Activity) getContext()).onBackPressed();
			}
		});
	}

	/**
	 * Builds the action listener for the current type, installs it through setOnClickFunction and
	 * returns it. Types other than BatterySave and JunkClean install null, which removes any
	 * earlier listener, and return null.
	 */
	public View.OnClickListener changeOnclickListener() {
		switch (mCurrentType) {
			case BatterySave:
				View.OnClickListener batterySaveListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Main2Activity) getContext()).setGuideType(GuideType.NULL);
						ActivityTransition.fullActivity((Activity) getContext(), v).colorOrImageRes(R.color.main_bg_color).go(new ActivityTransition.TransitionListener() {

							@Override
							public void onAnimationEnd() {
								Intent intent = new Intent(getContext(), BatterySaverActivity.class);
								// Marks where the launch came from under the key click_from; the
								// junk-clean branch uses the key from instead.
								intent.putExtra("click_from", "SaverFragment");
								getContext().startActivity(intent);
							}
						});
						setVisibility(View.GONE);
					}
				};
				setOnClickFunction(batterySaveListener);
				return batterySaveListener;

			case JunkClean:
				View.OnClickListener junkCleanListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Main2Activity) getContext()).setGuideType(GuideType.NULL);
						ActivityTransition.fullActivity((Activity) getContext(), v).colorOrImageRes(R.color.main_bg_color).go(new ActivityTransition.TransitionListener() {

							@Override
							public void onAnimationEnd() {
								Intent intent = new Intent(getContext(), JunkScanActivity.class);
								intent.putExtra("from", "JunkCleanFragment");
								getContext().startActivity(intent);
							}
						});
						setVisibility(View.GONE);
					}
				};
				setOnClickFunction(junkCleanListener);
				return junkCleanListener;

			default:
				setOnClickFunction(null);
				return null;
		}
	}

	public GuideType getCurrentType() {
		return mCurrentType;
	}

	/**
	 * Places mBlankClickView over one half of the screen for the cooling and boost guides. It is
	 * 100dp tall with a 334dp top margin. For example, with w = 1080 and density 3: width = 540 -
	 * 24 = 516 px, left margin 12 px for the left half or 552 px for the right. This only runs
	 * when the size changes, so a later setType does not move the view until the next size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no guide active, the blank area gets no listener and keeps its current layout.
		if (mCurrentType == GuideType.NULL) {
			mBlankClickView.setOnClickListener(null);
			return;
		}
		if (mCurrentType == GuideType.BatteryCooling || mCurrentType == GuideType.MemoryBoost) {
			// The cast requires mBlankClickView's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBlankClickView.getLayoutParams();
			lp.height = BatteryUtils.dpToPx(getContext(), 100);
			lp.width = w / 2 - BatteryUtils.dpToPx(getContext(), 8);
			lp.setMargins(BatteryUtils.dpToPx(getContext(), 4), BatteryUtils.dpToPx(getContext(), 334), 0, 0);
			mBlankClickView.setLayoutParams(lp);
			return;
		}
		if (mCurrentType == GuideType.CpuCooling) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBlankClickView.getLayoutParams();
			lp.height = BatteryUtils.dpToPx(getContext(), 100);
			lp.width = w / 2 - BatteryUtils.dpToPx(getContext(), 8);
			lp.setMargins(w / 2 + BatteryUtils.dpToPx(getContext(), 4), BatteryUtils.dpToPx(getContext(), 334), 0, 0);
			mBlankClickView.setLayoutParams(lp);
			return;
		}
	}

	/**
	 * Stretches the blank click area to the full display width with the given height, then shifts
	 * it 24dp above top. For example, top = 600 at density 3 gives y = 528.
	 */
	public void setBlankClickView(int top, int height) {
		int screanWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBlankClickView.getLayoutParams();
		lp.width = screanWidth;
		lp.height = height;
		mBlankClickView.setLayoutParams(lp);
		mBlankClickView.setY(top - BatteryUtils.dpToPx(getContext(), 24));
	}

	/**
	 * The type is pushed before the position so the mask redraws with the right shape;
	 * GuideMaskView subtracts a further 60dp from start.
	 */
	public void setMaskViewBmp(int start, int height) {
		gmv.setGuideType(mCurrentType);
		gmv.setBmp(start, height);
	}

	/**
	 * Besides storing the listener, this shows the top or bottom description area, just as setType
	 * does. It then attaches the listener to the view that stands for the current type:
	 * optimize_text, btn_clean, v_left_click, v_right_click, or the blank click area for every
	 * other type.
	 */
	public void setOnClickFunction(View.OnClickListener listener) {
		ClickListener = listener;

		if (mCurrentType == GuideType.BatterySkin) {
			findViewById(R.id.ll_top_desc).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom_desc).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_top_desc).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom_desc).setVisibility(View.VISIBLE);
		}

		View guideView = mBlankClickView;
		if (mCurrentType == GuideType.BatterySave) {
			guideView = findViewById(R.id.optimize_text);
		} else if (mCurrentType == GuideType.JunkClean) {
			guideView = findViewById(R.id.btn_clean);
		} else if (mCurrentType == GuideType.BatteryCooling || mCurrentType == GuideType.MemoryBoost) {
			guideView = findViewById(R.id.v_left_click);
		} else if (mCurrentType == GuideType.CpuCooling) {
			guideView = findViewById(R.id.v_right_click);
		}

		// A null listener clears whatever this view had before.
		guideView.setOnClickListener(ClickListener);
	}

	/**
	 * The type is stored first because gmv, and setOnClickFunction via changeOnclickListener, read
	 * mCurrentType.
	 */
	public void setType(GuideType type) {
		mCurrentType = type;
		gmv.setGuideType(mCurrentType);
		if (type == GuideType.NULL) {
			mBatterySaveGuide.setVisibility(View.GONE);
			mJunkCleanGuide.setVisibility(View.GONE);
			mOtherGuide.setVisibility(View.GONE);
		} else if (type == GuideType.BatterySave) {
			mBatterySaveGuide.setVisibility(View.VISIBLE);
			mJunkCleanGuide.setVisibility(View.GONE);
			mOtherGuide.setVisibility(View.GONE);
		} else if (type == GuideType.JunkClean) {
			mBatterySaveGuide.setVisibility(View.GONE);
			mJunkCleanGuide.setVisibility(View.VISIBLE);
			mOtherGuide.setVisibility(View.GONE);
		} else {
			mBatterySaveGuide.setVisibility(View.GONE);
			mJunkCleanGuide.setVisibility(View.GONE);
			mOtherGuide.setVisibility(View.VISIBLE);

			mChargeShowGuideDesc.setVisibility(View.GONE);
			mBatterySkinGuideDesc.setVisibility(View.GONE);
			mAppLockGuideDesc.setVisibility(View.GONE);
			mMemoryBoostGuideDesc.setVisibility(View.GONE);
			mCpuCoolingGuideDesc.setVisibility(View.GONE);
			mBatteryCoolingGuideDesc.setVisibility(View.GONE);
		}

		if (type == GuideType.BatterySkin) {
			findViewById(R.id.ll_top_desc).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom_desc).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_top_desc).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom_desc).setVisibility(View.VISIBLE);
		}

		// The text goes into whichever description area was just made visible: the top one for
		// BatterySkin, the bottom one otherwise.
		TextView desc = null;
		if (type == GuideType.BatterySkin) {
			desc = (TextView) findViewById(R.id.tv_function_top_desc);
		} else {
			desc = (TextView) findViewById(R.id.tv_function_bottom_desc);
		}

		switch (type) {
			case BatterySave:
				desc.setText(R.string.battery_save_guide_desc);
				break;
			case JunkClean:
				desc.setText(R.string.junk_clean_guide_desc);
				break;
			case BatteryCooling:
				desc.setText(R.string.battery_cooling_guide_desc);
				break;
			case CpuCooling:
				desc.setText(R.string.cpu_cooling_guide_desc);
				break;
			case MemoryBoost:
				desc.setText(R.string.memory_boost_guide_desc);
				break;
			case ChargeShow:
				desc.setText(R.string.charge_show_guide_desc);
				break;
			case BatterySkin:
				desc.setText(R.string.battery_skin_guide_desc);
				break;
			// AppLock and NULL leave the previous text in place.
			default:
				break;
		}

		// mCurrentType already equals type here, so both tests check the new type. Only these two
		// types get a listener automatically; the others need the caller to use
		// setOnClickFunction.
		if (mCurrentType == GuideType.BatterySave || type == GuideType.JunkClean) {
			changeOnclickListener();
		}

	}

	/**
	 * Showing the mask also reveals the background view and records the current type through
	 * GuideSettings. Hiding it, as the click handlers do, records nothing.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			findViewById(R.id.v_bg).setVisibility(View.VISIBLE);
			GuideSettings.updateGuideType(getContext(), mCurrentType);
		}
	}
}
