/*
 * Shows the current notifications on a lock-screen panel and lets the user choose apps for a
 * notification filter. The two-argument constructor inflates the layout and wires the views
 * through initView and initAppSettingLayout. It then either broadcasts a list request or shows a
 * single settings placeholder, depending on the permission check. A background thread fills
 * installedApps and sets appsLoaded, which gates opening the picker. refreshUi compares
 * NotificationMonitorService.filteredNotifications with the last snapshot, rebuilds the lists on
 * change, and schedules ScreenLockRefreshTask so that uiHandler can set the delete-all button's
 * visibility.
 */
package com.fentedex.battery.view;

import unnamed.BatteryUtils;
import unnamed.AppUtils2;
import unnamed.SharedPrefsProvider;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.NotificationCallback;
import unnamed.NotificationItem;
import unnamed.NotificationListAdapter2;
import unnamed.NotificationSettingAdapter;
import unnamed.SelectableItemBean;

/**
 * Only the (QuickChargingNewActivity, NotificationCallback) constructor inflates the layout and
 * creates the app lists; the AttributeSet constructors call only super and leave those fields
 * null.
 */
@SuppressLint("NewApi")
public class ScreenLockNotificationView extends RelativeLayout{

	private NotificationListAdapter2 notificationAdapter;
	private ListView notificationList;
	private View settingView;
	/**
	 * Backing list of notificationAdapter; refreshUi clears and refills this same object, so the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private List<NotificationItem> notifications;
	/**
	 * Items from the last rebuild, null until refreshUi first finds a change; unlike notifications
	 * it is replaced by a new list on each rebuild.
	 */
	private List<NotificationItem> currentNotifications;
	private View appSettingLayout;
	private android.widget.GridView appGrid;
	private NotificationSettingAdapter appAdapter;
	/**
	 * Apps checked in the picker; the OK button writes their package names to preferences.
	 */
	private List<SelectableItemBean> selectedApps;
	/**
	 * Apps shown in the picker grid and shared by reference with appAdapter, so sortApp reorders
	 * it in place rather than assigning a new list.
	 */
	private List<SelectableItemBean> installedApps;
    private View blockNotificationsView;
    private View deleteAllView;
    private NotificationCallback listener;
    public QuickChargingNewActivity activity;
    private long lastUpdateTime = 0;
    /**
     * Set only by the loader thread when at least one app was found; until then the settings
     * button does nothing.
     */
    private boolean appsLoaded = false;
	private boolean pendingRefresh = false;
	private int selectedIndex = -1;
	private boolean isVisibleToUser = false;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so message 1 from
	 * ScreenLockRefreshTask is handled on that thread, where views may be touched.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				if(currentNotifications.size()==0){
					if(activity!=null){
						deleteAllView.setVisibility(View.GONE);
					}
				}else{
					try {
						// Example: items [not clearable, clearable] stop the loop at index 1 and
						// the button becomes visible; null entries are skipped.
						boolean hasClearable = false;
						for (int j = 0; j < currentNotifications.size(); j++) {
							if(currentNotifications.get(j)!=null){
								if (currentNotifications.get(j).isClearable() == true) {
									hasClearable = true;
									break;
								}
							}
						}
						if(hasClearable){
							deleteAllView.setVisibility(View.VISIBLE);
						}else{
							deleteAllView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

    public ScreenLockNotificationView(Context arg0, AttributeSet arg1) {
		super(arg0, arg1);
	}

	public ScreenLockNotificationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Copies title, text, clearable flag, content intent and the source notification into a new
	 * item; any exception returns null, and refreshUi drops null results.
	 */
	public static NotificationItem buildNotificationItem(StatusBarNotification sbn) {
		NotificationItem notificationItem = null;
	    try {
	        notificationItem=new NotificationItem();
	        notificationItem.setNotificationTitle(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
	        // The "" default covers a missing or null text extra, so the content never becomes the
	        // string "null".
	        notificationItem.setNotificationContent(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "")));
	        Bitmap bitmap=null;
	       // The inner try makes a failed icon read leave bitmap null instead of discarding the
	       // whole item through the outer catch.
	       try {
	    	   bitmap = (Bitmap)sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
		} catch (Exception e) {
		}
	        // Exactly one of icon and package name is set on the item.
	        if(bitmap!=null){
			notificationItem.setNotificationIcon((Bitmap)sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON));
	        }else{
				notificationItem.setPackageName(sbn.getPackageName());
	        }
			notificationItem.setIsClearable(sbn.isClearable());
			notificationItem.setPendingIntent(sbn.getNotification().contentIntent);
			notificationItem.setNotification(sbn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return notificationItem;
	}



	/**
	 * Runs on the constructor's loader thread and appends to the existing field lists, so a second
	 * call would add every app again. If the package manager call throws, the loop sees an empty
	 * list and nothing is added.
	 */
	public List<SelectableItemBean> getInstalledApp() {

		SharedPreferences mPrefs = SharedPrefsProvider.getLocalSettingShared(activity);
		String appFilter = mPrefs.getString("notification_filter_app", "");
		List<ApplicationInfo> apps = null;
		try {
			apps = activity.getPackageManager().getInstalledApplications(
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			apps = new ArrayList<>();
		}

		for (int i = 0; i < apps.size(); i++) {
			ApplicationInfo resolveinfo = apps.get(i);
			// Keeps apps without the FLAG_SYSTEM bit, plus one named system package.
			if((resolveinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || "com.tencent.mobileqq".equalsIgnoreCase(resolveinfo.packageName)){
				SelectableItemBean app = new SelectableItemBean();
				app.title = resolveinfo.loadLabel(activity.getPackageManager()).toString();
				app.summary2 = resolveinfo.packageName;
				try {
					app.icon = resolveinfo.loadIcon(activity.getPackageManager());
				} catch (Throwable t) {
					app.icon = null;
				}
				// Substring test against the comma-joined string saved by the OK button; matching
				// apps start checked and go to the front.
				if (appFilter.contains(resolveinfo.packageName)) {
					app.checked = true;
					this.selectedApps.add(app);
					this.installedApps.add(0, app);
				}else{
					this.installedApps.add(app);
				}
			}

		}
		return this.installedApps;
	}

	/**
	 * The grid adapter is built on installedApps, so the constructor must create that list before
	 * initView calls this. Cancel only hides the picker: checks toggled in the grid stay in
	 * selectedApps and are saved by a later OK.
	 */
	public void initAppSettingLayout() {
		appSettingLayout = rootView.findViewById(R.id.apps_setting_layout);
		appSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appSettingLayout.setVisibility(View.GONE);
				blockNotificationsView.setVisibility(View.VISIBLE);

			}
		});

		appGrid = (android.widget.GridView) rootView.findViewById(R.id.apps);
		appAdapter = new NotificationSettingAdapter(activity, installedApps);
		appGrid.setAdapter(appAdapter);
		appGrid.setOnItemClickListener(new NotificationItemClickListener());

		rootView.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				appSettingLayout.setVisibility(View.GONE);
				blockNotificationsView.setVisibility(View.VISIBLE);
			}
		});

		rootView.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Example: selected apps a and b give "a,b,"; an empty selection stores "". commit
				// writes synchronously before sortApp broadcasts the list request.
				StringBuilder buffer = new StringBuilder("");
				for (int i = 0; i < selectedApps.size(); i++) {
					SelectableItemBean app = selectedApps.get(i);
					buffer.append(app.summary2).append(",");
				}
				SharedPreferences mPrefs = SharedPrefsProvider.getLocalSettingShared(activity);
				mPrefs.edit().putString("notification_filter_app", buffer.toString()).commit();
				appSettingLayout.setVisibility(View.GONE);
				blockNotificationsView.setVisibility(View.VISIBLE);
				sortApp();
			}});

	}


	/**
	 * position indexes installedApps, the same list the grid adapter shows. The check-box drawable
	 * of the tapped row is swapped directly, without an adapter refresh.
	 */
	public final class NotificationItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (installedApps.get(position).checked) {
				installedApps.get(position).checked = false;
				selectedApps.remove(installedApps.get(position));
				view.findViewById(R.id.check_box).setBackgroundResource(R.drawable.un_selected);
			} else {
				installedApps.get(position).checked = true;
				selectedApps.add(installedApps.get(position));
				view.findViewById(R.id.check_box).setBackgroundResource(R.drawable.selected);
			}
		}
	}




	public void initView(View rootView) {
		// Created before notificationAdapter is built on it, since the adapter keeps this list
		// reference.
		notifications = new ArrayList<NotificationItem>();
		deleteAllView=rootView.findViewById(R.id.delete_all_btn);
		deleteAllView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.sendBroadcast(new Intent("com.fentedex.battery.ACTION_DELETE_ALL_NOTIFICATION"));
			}
		});
		rootView.findViewById(R.id.notification_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				// Back first closes an open picker; only when the picker is closed does it report
				// to the listener.
				if(appSettingLayout != null &&appSettingLayout.getVisibility() == View.VISIBLE){
					appSettingLayout.setVisibility(View.GONE);
					blockNotificationsView.setVisibility(View.VISIBLE);
					return;
				}
				if(listener!=null){
					listener.notificationComeback();
				}
			}
		});

		settingView=rootView.findViewById(R.id.nogification_setting);
		settingView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){

				if(appsLoaded){
					appAdapter.notifyDataSetChanged();
					blockNotificationsView.setVisibility(View.GONE);
					appSettingLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		blockNotificationsView=rootView.findViewById(R.id.block_notifications);
		notificationList = (ListView)rootView.findViewById(R.id.notificationList);
		notificationAdapter = new NotificationListAdapter2(activity, notifications, listener);
		notificationList.setAdapter(notificationAdapter);
		initAppSettingLayout();
	}

	/**
	 * Example: an empty snapshot with two service entries updates; snapshot and service list both
	 * holding three entries update only if a snapshot item fails the contains check.
	 */
	public void refreshUi(){
		boolean shouldUpdate = currentNotifications == null || currentNotifications.size() == 0 ? NotificationMonitorService.filteredNotifications.size() > 0 :NotificationMonitorService.filteredNotifications.size() !=currentNotifications.size();

		if(!shouldUpdate && currentNotifications !=null){
			for (int i = 0; i < currentNotifications.size(); i++) {
				if(!NotificationMonitorService.filteredNotifications.contains(currentNotifications.get(i))){
					shouldUpdate = true;
					break;
				}
			}
		}
		if(shouldUpdate){
			currentNotifications = new ArrayList<NotificationItem>();
			notifications.clear();
			for (int i = 0; i < NotificationMonitorService.filteredNotifications.size(); i++) {
				NotificationItem item = ScreenLockNotificationView.buildNotificationItem(NotificationMonitorService.filteredNotifications.get(i));
				if(item!=null){
					currentNotifications.add(item);
					notifications.add(item);
				}
			}
			notificationAdapter.notifyDataSetChanged();

			// The task waits 50 ms and then posts message 1, so the delete-all visibility is
			// computed on the handler thread from the new currentNotifications.
			new Thread(new ScreenLockRefreshTask(this)).start();

		}
		// Reported on every call, whether or not the lists were rebuilt.
		listener.updateNotificationNum(notifications.size());
	}

	public void release() {
	}

	/**
	 * Checked apps are each inserted at index 0, so their order reverses while unchecked apps keep
	 * theirs: [A checked, B, C checked] becomes [C, A, B].
	 */
	public void sortApp(){

		List<SelectableItemBean> sorted = new ArrayList<>();
		for (int i = 0; i < installedApps.size(); i++) {

			if (installedApps.get(i).checked) {

				sorted.add(0, installedApps.get(i));
			}else
			{
				sorted.add(installedApps.get(i));
			}

		}

		installedApps.clear();
		installedApps.addAll(sorted);
		activity.sendBroadcast(new Intent("com.fentedex.battery.ACTION_LIST_NOTIFICATION"));
	}

	public ScreenLockNotificationView(QuickChargingNewActivity context,NotificationCallback listener) {
		super((Context) context);
		this.activity=context;
		this.listener=listener;
		installedApps = new ArrayList<>();
		selectedApps = new ArrayList<>();
		this.showAdFlash = BatteryUtils.isShowAdButtonFlash(this.activity);
		// Inflated with no parent, so the root has no layout params; addView supplies MATCH_PARENT
		// params instead.
		rootView = LayoutInflater.from(context).inflate(R.layout.screen_lock_notification, null);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		initView(rootView);
		addView(rootView, params);
		if(AppUtils2.isPermissionEnabled(this.activity)){
			FlurryAgent.logEvent("充电消息通知-已打开授权展示");
			settingView.setVisibility(View.VISIBLE);
			this.activity.sendBroadcast(new Intent("com.fentedex.battery.ACTION_LIST_NOTIFICATION"));
		}else{
			FlurryAgent.logEvent("充电消息通知-未打开授权展示");
			settingView.setVisibility(View.GONE);
			// Without permission the list holds one item flagged as settings, and the count
			// reported to the listener is 1.
			NotificationItem notificationTitleItem=new NotificationItem();
			notificationTitleItem.setIsSettings(true);
			notifications.add(notificationTitleItem);
			notificationAdapter.notifyDataSetChanged();
			this.listener.updateNotificationNum(1);
		}
		// Errors while loading are swallowed; appsLoaded stays false if nothing was added.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getInstalledApp();
				} catch (Throwable e) {
				}

				if(installedApps.size() > 0){
					appsLoaded = true;
				}

			}
		}).start();
	}

	/**
	 * Assigned in the constructor before initView, which together with initAppSettingLayout looks
	 * up every child view through it.
	 */
	private View rootView;
	private boolean showAdFlash;

}
