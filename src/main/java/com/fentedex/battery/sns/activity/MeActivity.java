/*
 * Shows one user's battery and PK statistics, looked up by the androidId passed in the launching
 * intent. onCreate inflates three summary pages and finds every view. initData then asks
 * FbIdSender for a UserStats through a Volley queue. Only on success are the texts filled, the
 * pager given its adapter and the three-second auto page loop started. PageSwitchHandler drives
 * that loop through message codes, and the pager's listener feeds swipe and scroll state back into
 * it. userInfo stays null until success, so the profile picture and PK record taps do nothing
 * before then.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.facebook.FbIdSender;
import com.fentedex.battery.sns.bean.UserStats;
import com.fentedex.battery.sns.model.adapter.ViewPagerAdapter2;
import com.fentedex.battery.util.ImageCache;
import com.fentedex.battery.util.OriginalNetworkImageView;
import unnamed.AppUtils2;
import unnamed.AppInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only the intent extra androidId. The shown stats come from the network response, except
 * the battery capacity and the first use time for the local device.
 */
public class MeActivity extends BaseActivity {
	
	/**
	 * Holds the three inflated summary pages in display order. They reach the pager only after
	 * data loads, so page indexes 0 to 2 match the dots.
	 */
	private List<View> views=new ArrayList<View>();
	/**
	 * Becomes true only in the success callback. onResume checks it because the pager has no
	 * adapter before then.
	 */
	private boolean loaded=false;
	private ViewPager viewPager;
	private ImageView dot1Image;
	private ImageView dot2Image;
	private ImageView dot3Image;
	private TextView backButton;
	ImageCache imageCache=new ImageCache();
	private ProfilePictureView profileView;
	/**
	 * handleMessage resolves the activity through the weak reference and does nothing once it has
	 * been cleared.
	 */
	PageSwitchHandler handler=new PageSwitchHandler(new WeakReference<MeActivity>(this));
	
	/**
	 * Message codes: 1 advances to the next page and re-posts itself after 3000 ms, 3 only
	 * schedules an advance, and 4 stores a swiped page index in arg1 and redraws the dots. Any
	 * other code, such as the 2 sent while dragging, matches no case.
	 */
	final class PageSwitchHandler extends Handler {
		private WeakReference<MeActivity> activityRef;
		private int pageIndex=0;
		protected PageSwitchHandler(WeakReference<MeActivity> activityRef){
			this.activityRef = activityRef;
		}
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			MeActivity activity = activityRef.get();
			if (activity != null) {
				// Every message, whatever its code, first drops the pending advance. This keeps at
				// most one delayed code 1 in the queue at a time.
				if(activity.handler.hasMessages(1))
					activity.handler.removeMessages(1);
				switch (msg.what) {
				case 1:
					// Cycles through the three pages. For example, pageIndex 2 becomes 3 and is
					// reset to 0.
					pageIndex++;
					if(pageIndex>2)
						pageIndex=0;
					// The pager reports this change through onPageSelected, which posts message 4.
					// That message is what redraws the dots after an automatic advance.
					activity.viewPager.setCurrentItem(pageIndex);
					activity.handler.sendEmptyMessageDelayed(1, 3000);
					break;
				case 3:
					activity.handler.sendEmptyMessageDelayed(1, 3000);
					break;
				case 4://update pageIndex when Slide
					// Storing the swiped page makes the next auto advance continue from where the
					// user left off. For example, a swipe to page 1 is followed by an advance to
					// page 2.
					pageIndex=msg.arg1;
					MeActivity.this.updateDots(pageIndex);
					break;
				default:
					break;
				}
			}
		}
	};
	private TextView consumeText;
	private TextView saveText;
	private TextView cersText;
	private TextView modelText;
	private TextView batteryText;
	private TextView avgPowerText;
	private TextView firstTimeText;
	private TextView consumeUnitText;
	private TextView saveUnitText;
	private TextView cersUnitText;
	private TextView totalPowerText;
	private TextView totalSaveText;
	private TextView totalSaveUnitText;
	private TextView totalCersText;
	private TextView totalCersUnitText;
	private TextView totalNumberText;
	private TextView pkWinText;
	private TextView pkLoseText;
	private TextView pkDrawText;
	
	private TextView nickNameText;
	private View pkRecordView;
	private ImageView pkImageView;
	private ImageView deviceImageView;
	private View loadingView;
	UserStats userInfo;
	String androidId;
	RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		if(!FacebookSdk.isInitialized()){
			FacebookSdk.sdkInitialize(this);
		}
		// Used both as the lookup key for the request and, in the success callback, to tell
		// whether the stats belong to this device.
		androidId = (String) this.getIntent().getStringExtra("androidId");
		// Created before initData, because the request is sent through this queue.
		requestQueue=Volley.newRequestQueue(this);
		// The callback fills views that are only found further down, so it relies on being
		// delivered after onCreate has finished.
		initData();
		loadingView = findViewById(R.id.loading_include);
		loadingView.setVisibility(View.VISIBLE);
		profileView = (ProfilePictureView) findViewById(R.id.ProfilePicture_img_icon);
		
		profileView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The large picture needs userInfo.fbId, so taps before a successful load are
				// ignored.
				if(userInfo==null)
					return;
				final Dialog dialog=new Dialog(MeActivity.this,R.style.ProcessCleanDialog);
				dialog.show();
				View  view=LayoutInflater.from(MeActivity.this).inflate(R.layout.dialog_bigimage,null);
			    // The dialog content is sized to the full display, and tapping the picture closes
			    // the dialog again.
			    int width = getWindowManager().getDefaultDisplay().getWidth();
			    int height = getWindowManager().getDefaultDisplay().getHeight();
				dialog.setContentView(view,new ViewGroup.LayoutParams(width, height));
				OriginalNetworkImageView originalimgView=(OriginalNetworkImageView) view.findViewById(R.id.dialog_img_icon);
		        FacebookHelper.setFBBigPic(userInfo.fbId, requestQueue, originalimgView, imageCache);
		        
		        originalimgView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
		        	
		        });
			}
			
		});
		backButton = (TextView) findViewById(R.id.me_image_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeActivity.this.onBackPressed();
			}
		});
        BatteryUtils.setSvg(backButton, this, R.xml.back_icon, 24.0f);
        
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		dot1Image = (ImageView) findViewById(R.id.me_img_dot1);
		dot2Image = (ImageView) findViewById(R.id.me_img_dot2);
		dot3Image = (ImageView) findViewById(R.id.me_img_dot3);

		View view1=getLayoutInflater().inflate(R.layout.fragment_me_view1, null);
		View view2=getLayoutInflater().inflate(R.layout.fragment_me_view2, null);
		View view3=getLayoutInflater().inflate(R.layout.fragment_me_view3, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		totalPowerText=(TextView) view1.findViewById(R.id.fragment_text_total_power);//Properties of layout_view1
		totalSaveText=(TextView) view2.findViewById(R.id.fragment_text_total_save);//Properties of layout_view2
		totalSaveUnitText=(TextView) view2.findViewById(R.id.fragment_text_total_save_unit);//Properties of layout_view2
		totalCersText=(TextView) view3.findViewById(R.id.fragment_text_total_cers);//Properties of layout_view3
		totalCersUnitText=(TextView) view3.findViewById(R.id.fragment_text_total_cers_unit);//Properties of layout_view3
		consumeText = (TextView) findViewById(R.id.text_me_consume);
		saveText = (TextView) findViewById(R.id.text_me_save);
		cersText = (TextView) findViewById(R.id.text_me_cers);
		modelText = (TextView) findViewById(R.id.text_model);
		batteryText = (TextView) findViewById(R.id.text_battery);
		avgPowerText = (TextView) findViewById(R.id.text_avgpower);
		firstTimeText = (TextView) findViewById(R.id.text_first_time);
		nickNameText = (TextView) findViewById(R.id.text_nickName);
		
		consumeUnitText = (TextView) findViewById(R.id.text_me_consume_unit);
		saveUnitText = (TextView) findViewById(R.id.text_me_save_unit);
		cersUnitText = (TextView) findViewById(R.id.text_me_cers_unit);
		
		totalNumberText=(TextView) findViewById(R.id.text_Total_number);//Properties of layout_over
		pkWinText=(TextView) findViewById(R.id.text_pk_data_win);//Properties of layout_over
		pkDrawText=(TextView) findViewById(R.id.text_pk_data_draw);//Properties of layout_over
		pkLoseText=(TextView) findViewById(R.id.text_pk_data_lose);//Properties of layout_over
		
		pkImageView = (ImageView) findViewById(R.id.pk_data_img);
        BatteryUtils.setSvg(pkImageView, this, R.xml.pk_data_icon, 24.0f);
        deviceImageView = (ImageView) findViewById(R.id.device_data_img);
        BatteryUtils.setSvg(deviceImageView, this, R.xml.device_data_icon, 24.0f);
		
		pkRecordView=findViewById(R.id.pk_record);
		pkRecordView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(userInfo==null)
					return;
				Intent intent=new Intent(MeActivity.this,PkRecordActivity.class);
				intent.putExtra("android", androidId);
				intent.putExtra("from", "me");
				intent.putExtra("fbId", userInfo.fbId);
				// When the nickname is empty, the device model is sent as the display name
				// instead.
				intent.putExtra("fbName", TextUtils.isEmpty(userInfo.nickName)?userInfo.model:userInfo.nickName);
				startActivity(intent);
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every queued message stops the delayed auto advance from touching views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		if(requestQueue!=null){
			// Cancels the queued requests whose tag is this activity.
			requestQueue.cancelAll(this);
		}
	} 
	
	protected void onResume() {
		super.onResume();
		if(loaded){
			updateDots(viewPager.getCurrentItem());
		}
	};
	
	public void initData() {
		new FbIdSender(this).getUserDetailInfo(this, requestQueue, this, androidId, new RequestCallback<UserStats>(){

			@Override
			public void onSuccess(UserStats responseInfo) {
				// Hides the spinner. On failure it stays visible, because nothing else hides it.
				loadingView.setVisibility(View.GONE);
				loaded=true;
				userInfo=responseInfo;
					profileView.setProfileId(userInfo.fbId);
					consumeText.setText(userInfo.consumedPower+"");
					consumeUnitText.setText(getString(R.string.detail_share_to_fb_mah));
					// Values of 300 or more are shown in whole minutes using integer division. For
					// example, 390 shows 6 with the minute unit, while 299 shows 299 with the
					// second unit.
					if(userInfo.savedTime>=300) {
						saveText.setText((userInfo.savedTime / 60)+"");
						saveUnitText.setText(getString(R.string.time_minute));
					}else {
						saveText.setText(userInfo.savedTime+"");
						saveUnitText.setText(getString(R.string.time_second));
					}
					// Picks the unit by size. Below 1000, the value is rounded half up to a whole
					// number in mg, so 999.6 shows 1000 mg because the check runs before rounding.
					// From 1000, it is divided by 1000 to two decimals in g, so 2500 shows 2.50 g.
					// If the integer part is then above 1000, it is divided again into kg, so
					// 1500000 gives 1.50 kg, but exactly 1000000 stays at 1000.00 g.
					double cers=userInfo.carbonReduced;
					BigDecimal temp=new BigDecimal(String.valueOf(cers));
					BigDecimal b=new BigDecimal("1");
					BigDecimal b1=new BigDecimal("1000");
					if(temp.doubleValue() < 1000){
						// Dividing by 1 with scale 0 simply rounds to a whole number. For example,
						// 12.5 becomes 13.
						temp = temp.divide(b, 0, BigDecimal.ROUND_HALF_UP);
						cersText.setText(String.valueOf(temp));
						cersUnitText.setText(getResources().getString(R.string.unit_mg));
					}else{
						temp = temp.divide(b1, 2, BigDecimal.ROUND_HALF_UP);
						if(temp.intValue() > 1000){
							temp = temp.divide(b1, 2, BigDecimal.ROUND_HALF_UP);
							cersText.setText(String.valueOf(temp));
							cersUnitText.setText(getResources().getString(R.string.unit_kg));
						}else{
							cersText.setText(String.valueOf(temp));
							cersUnitText.setText(getResources().getString(R.string.unit_g));
						}
					}
	
					modelText.setText(userInfo.model);
					// The local device reads its own battery capacity. For other users, the server
					// value is shown, or "--" when it is zero or negative.
					if(androidId.equals(AppInfo.getAndroidID(MeActivity.this))){//look myself result
						batteryText.setText(DeviceUtils.getBatteryCapacity(getApplication())+"mAh");
					}else{
						if(userInfo.batteryCapacity > 0){
							batteryText.setText(userInfo.batteryCapacity+"mAh");
						}else{
							batteryText.setText("--");
						}
					}
					avgPowerText.setText(userInfo.averagePower + "mW");
					totalNumberText.setText(userInfo.pkTotal+"");
					pkWinText.setText(userInfo.pkWin+"");//win PK
					pkDrawText.setText(userInfo.pkDraw+"");//draw PK
					pkLoseText.setText(userInfo.pkLose+"");//lose PK
					
					// An empty value or "0" counts as unknown. For the local device, it falls back
					// to the install time of the com.fentedex.battery package. Other users get
					// "--".
					if(TextUtils.isEmpty(userInfo.firstUseTime) || "0".equals(userInfo.firstUseTime)){
						if(androidId.equals(AppInfo.getAndroidID(MeActivity.this))){//look myself result
							long dataLong = AppUtils2.getInstallTimeByPackageName(MeActivity.this,"com.fentedex.battery", getPackageManager());
							firstTimeText.setText(BatteryUtils.getDateStringFromLong2(dataLong));
						}else{
							firstTimeText.setText("--");
						}
					}else{
						firstTimeText.setText(userInfo.firstUseTime+"");
					}
					nickNameText.setText(userInfo.nickName);
					//total info
					totalPowerText.setText((userInfo.consumedPower+userInfo.extraConsumedPower)+"");
					int totalSave=(userInfo.savedTime+userInfo.extraSavedTime);
					if(totalSave >= 300){//mins
						totalSaveText.setText((totalSave/60)+"");
						totalSaveUnitText.setText(getResources().getString(R.string.time_minute));
					}else{
						totalSaveText.setText(totalSave+"");
						totalSaveUnitText.setText(getResources().getString(R.string.time_second));
					}
					double totalCersD=(userInfo.carbonReduced+userInfo.extraCarbonReduced);
					BigDecimal totalCersT=new BigDecimal(String.valueOf(totalCersD));
					BigDecimal bb=new BigDecimal("1");
					BigDecimal bb1=new BigDecimal("1000");
					if(totalCersT.doubleValue() < 1000){
						totalCersT = totalCersT.divide(bb, 0, BigDecimal.ROUND_HALF_UP);
						totalCersText.setText(String.valueOf(totalCersT));
						totalCersUnitText.setText(getResources().getString(R.string.unit_mg));
					}else{
						totalCersT = totalCersT.divide(bb1, 2, BigDecimal.ROUND_HALF_UP);
						if(totalCersT.intValue() > 1000){
							totalCersT = totalCersT.divide(bb1, 2, BigDecimal.ROUND_HALF_UP);
							totalCersText.setText(String.valueOf(totalCersT));
							totalCersUnitText.setText(getResources().getString(R.string.unit_kg));
						}else{
							totalCersText.setText(String.valueOf(totalCersT));
							totalCersUnitText.setText(getResources().getString(R.string.unit_g));
						}
					}
					//ViewPager begin
					ViewPagerAdapter2 tvpa=new ViewPagerAdapter2(views);
					// The adapter is only set here, which is why the loaded flag guards onResume.
					viewPager.setAdapter(tvpa);
					viewPager.setCurrentItem(0);
					// Draws the dots for page 0 straight away, because setting the first item does
					// not go through the handler.
					updateDots(viewPager.getCurrentItem());
					viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {
							switch (arg0) {
							case ViewPager.SCROLL_STATE_IDLE:
								// Once a drag or a scroll settles, the auto advance is queued
								// again 3 seconds later.
								handler.sendEmptyMessageDelayed(1, 3000);
								break;
							case ViewPager.SCROLL_STATE_DRAGGING:
								// clears the pending auto page switch while dragging
								handler.sendEmptyMessage(2);
								break;
							default:
								break;
							}
						}
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}
						@Override
						public void onPageSelected(int index) {
							// Passes the new index in arg1, so the handler's pageIndex follows
							// manual swipes.
							handler.sendMessage(Message.obtain(handler, 4, index, 0));
						}});
					//ViewPager end
					handler.sendEmptyMessageDelayed(1, 3000);
				
				
			}
			@Override
			public void onFailure(int statusCode, String msg) {
				// Leaves userInfo null and the pager without an adapter, so the taps stay ignored
				// and the spinner keeps showing.
				loaded=false;
			}});
	}
	/**
	 * Highlights the dot for index 0, 1 or 2 and dims the other two. Any other index leaves all
	 * three dots unchanged.
	 */
	private void updateDots(int index) {
		switch (index) {
		case 0:
			dot1Image.setImageResource(R.drawable.lock_dot_h);
			dot2Image.setImageResource(R.drawable.lock_dot_n);
			dot3Image.setImageResource(R.drawable.lock_dot_n);
			break;
		case 1:
			dot1Image.setImageResource(R.drawable.lock_dot_n);
			dot2Image.setImageResource(R.drawable.lock_dot_h);
			dot3Image.setImageResource(R.drawable.lock_dot_n);
			break;
		case 2:
			dot1Image.setImageResource(R.drawable.lock_dot_n);
			dot2Image.setImageResource(R.drawable.lock_dot_n);
			dot3Image.setImageResource(R.drawable.lock_dot_h);
			break;

		default:
			break;
		}
	}

}
