/*
 * Keeps one shared controller that starts, binds, stops and restarts SwipeService through the
 * global context from SwipeMenuManager, and reacts to home-key and unlock broadcasts while bound.
 * Each start path checks canStartService and then posts work to the UI thread. That work either
 * rebuilds the catch view on a bound service that reports isHomePackage, or starts and binds the
 * service. The ServiceConnection stores the bound service and registers both receivers, and
 * disconnection unregisters them. The tryStart and tryRestart paths set keepScheduled true and
 * startService sets it false; stopService reads it to decide whether to stop the scheduled job on
 * API 26 and above.
 */
package com.quick.easyswipe.swipe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.quick.easyswipe.swipe.service.JobLocalService;
import com.quick.easyswipe.swipe.service.SwipeService;

import unnamed.DebugConfig;
import unnamed.EasySwipeSettings;
import unnamed.JobScheduleUtil;
import unnamed.LauncherInfo;
import unnamed.MutexChecker;
import unnamed.SettingsPrefs;
import unnamed.SwipeMenuManager;
import unnamed.TaskExecutor;

public class SwipeManager {

	/**
	 * Whichever entry point ran last decides this flag, and so decides whether a later stopService
	 * also stops the scheduled job.
	 */
	public boolean keepScheduled = true;
	/**
	 * Set in onServiceConnected. Only stopService clears it, and only when the stop call reports
	 * success; while it is null, catch-view calls do nothing.
	 */
	SwipeService service;

	/**
	 * Each receiver field is non-null only while that receiver is registered, so repeated register
	 * and unregister calls never register it twice.
	 */
	private UserPresentReceiver userPresentReceiver;
	private HomeKeyReceiver homeReceiver;

	private static SwipeManager instance;

	/**
	 * All three conditions must hold. For example, isOn true with hasMutex true gives false, and
	 * every start path then returns without doing anything.
	 */
	private static boolean canStartService() {
		boolean isOn = EasySwipeSettings.isEasySwipeOn();
		boolean hasMutex = MutexChecker.hasMutexOn();
		boolean hasInitialized = SwipeMenuManager.getInstance().hasInitialized();

		boolean canStart = isOn && !hasMutex && hasInitialized;
		if(DebugConfig.enabled)Log.v("easy-swipe", "canStartService: " + canStart + ", isOn: " + isOn + ", hasMutex: "
				+ hasMutex + ", hasInitialized: " + hasInitialized);
		return canStart;
	}

	private SwipeManager() {
	}

	/**
	 * The null check and creation run under the class lock, so concurrent first calls share one
	 * instance; instance is never cleared afterwards.
	 */
	public static SwipeManager getInstance() {
		synchronized (SwipeManager.class) {
			if (instance == null) {
				instance = new SwipeManager();
			}

		}

		return instance;
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose reason extra HomeKeyReceiver inspects.
	 */
	public void registerHomeReceiver(Context context) {

		if(homeReceiver == null){
			homeReceiver = new HomeKeyReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.registerReceiver(homeReceiver, filter);
		}
	}


	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			try {
				// If the cast or the lookup throws, the outer catch prints the stack trace and
				// neither receiver gets registered.
				service =
						((SwipeService.LocalBinder) ibinder).getService();
				registerHomeReceiver(SwipeMenuManager.getInstance().getGlobalContext());

				Context appContext = SwipeMenuManager.getInstance().getGlobalContext();
				try {
					// Registration errors are swallowed here, so service stays set even if the
					// unlock receiver could not be registered.
					if (null == userPresentReceiver) {
						userPresentReceiver = new UserPresentReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction(Intent.ACTION_USER_PRESENT);
						appContext.registerReceiver(userPresentReceiver, filter);
					}
				}catch (Exception e){
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentname) {
			// The service field is left as it is here; only stopService clears it.
			unregisterHomeReceiver(SwipeMenuManager.getInstance().getGlobalContext());

			Context appContext = SwipeMenuManager.getInstance().getGlobalContext();
			try {
				if (userPresentReceiver != null) {
					appContext.unregisterReceiver(userPresentReceiver);
					userPresentReceiver = null;
				}
			}catch (Exception e){
			}
		}
	};

	public void showCatchView() {
		if (service != null) {
			service.showCatchView();
		}
	}

	/**
	 * keepScheduled is cleared before the checks, so even a refused start stops later stopService
	 * calls from stopping the scheduled job.
	 */
	public void startService() {
		keepScheduled = false;

		if(!canStartService())
			return;

		TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check runs again inside the posted task because the settings can change
				// between posting and running.
				if(!canStartService())
					return;

				// A bound service that reports isHomePackage is not restarted; only its catch view
				// is rebuilt, using the stored swipe_area int.
				if (service != null && service.isHomePackage()) {
					service.initCacthView(SettingsPrefs.getInstance(
							SwipeMenuManager.getInstance().getGlobalContext()).getInt("swipe_area"));
					return;
				}

				try {

					// A foreground start is used only when both the app's target SDK and the
					// device are at API 26 or above; otherwise a plain startService is used.
					if (LauncherInfo.getTargetSdkVersion(SwipeMenuManager.getInstance().getGlobalContext()) >= 26 &&
							Build.VERSION.SDK_INT >= 26) {
						SwipeMenuManager.getInstance()
								.getGlobalContext()
								.startForegroundService(
										new Intent(SwipeMenuManager.getInstance().getGlobalContext(),
												SwipeService.class));
					} else {
						SwipeMenuManager.getInstance()
								.getGlobalContext()
								.startService(
										new Intent(SwipeMenuManager.getInstance().getGlobalContext(),
												SwipeService.class));
					}


					// Binding with BIND_AUTO_CREATE is what makes onServiceConnected hand back the
					// service instance.
					Intent intent = new Intent(SwipeMenuManager.getInstance().getGlobalContext(),
							SwipeService.class);

					SwipeMenuManager.getInstance().getGlobalContext()
							.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

					if (DebugConfig.enabled) {
						Log.v("easy-swipe",
								"startService");
					}
				} catch (Exception e) {
					if (DebugConfig.enabled) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Follows the same flow as startService's posted task, but always uses a plain startService
	 * and leaves keepScheduled untouched. The outer try covers only the posting of the task.
	 */
	public void startService26() {

		try {
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!canStartService())
						return;

					if (service != null && service.isHomePackage()) {
						service.initCacthView(SettingsPrefs.getInstance(
								SwipeMenuManager.getInstance().getGlobalContext()).getInt("swipe_area"));
						return;
					}

					try {
						SwipeMenuManager
								.getInstance().getGlobalContext().startService(new Intent(
										SwipeMenuManager.getInstance().getGlobalContext(), SwipeService.class));

						Intent intent = new Intent(SwipeMenuManager.getInstance().getGlobalContext(),
								SwipeService.class);

						SwipeMenuManager.getInstance().getGlobalContext()
								.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


						if (DebugConfig.enabled) {
							Log.v("easy-swipe",
									"startService26");
						}
					} catch (Exception e) {
						if (DebugConfig.enabled) {
							Log.d("easy-swipe", e.getMessage());
						}
					}
				}
			});

		} catch (Exception e) {
			if (DebugConfig.enabled) {
				Log.d("easy-swipe",e.getMessage());
			}
		}
	}

	/**
	 * Dismisses the catch view or white dot first. Only a true result from stopService clears the
	 * field and unbinds, and that same result is returned.
	 */
	public boolean stopService() {
		boolean result = false;
		try {
			if (service != null) {
				service.dismissCatchViewOrWhiteDot();
			}
			result = SwipeMenuManager.getInstance().getGlobalContext().stopService(new Intent(
					SwipeMenuManager.getInstance().getGlobalContext(), SwipeService.class));

			if(result){
				service = null;
				try {
					SwipeMenuManager.getInstance().getGlobalContext().unbindService(serviceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(DebugConfig.enabled)Log.v("easy-swipe", "stopService success");
			}else{
				if(DebugConfig.enabled)Log.v("easy-swipe", "stopService fail");
			}

            // Runs whether or not the service stop succeeded. On API 26 and above the job is
            // stopped only if the last entry point was a tryStart or tryRestart call.
            if(keepScheduled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            	JobScheduleUtil.stopScheduleJob(SwipeMenuManager.getInstance().getGlobalContext());
            }
		} catch (Exception e) {
			if(DebugConfig.enabled)Log.v("easy-swipe", e.getMessage());
		}
		return result;
	}

	/**
	 * The stop runs on the UI thread. Only when the stop succeeds does the start go through
	 * tryStartService26 with the same flag; after a failed stop nothing is started again.
	 */
	public void tryRestartService26(final boolean scheduled) {
		if(DebugConfig.enabled)Log.v("easy-swipe", "tryRestartService26(" + scheduled + ")");
		keepScheduled = true;

		if(!canStartService())
			return;

        TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(stopService()){
					tryStartService26(scheduled);
				}
			}
		});
	}

	/**
	 * With start true on API 26 and above, this sets JobLocalService.manualStart and hands the
	 * start to the scheduled job. Every other case calls startService26 directly.
	 */
	public void tryStartService26(boolean start) {
		if(DebugConfig.enabled)Log.v("easy-swipe", "tryStartService26(" + start + ")");
		keepScheduled = true;

		try {
			if(!canStartService())
				return;

			if (start) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					JobLocalService.manualStart = true;
					JobScheduleUtil.startScheduleJob(SwipeMenuManager.getInstance()
							.getGlobalContext());
				}else{
					startService26();
				}
			} else {
				startService26();
			}

		} catch (Exception e) {
			if(DebugConfig.enabled)Log.e("easy-swipe", e.getMessage());
		}
	}

	public void unregisterHomeReceiver(Context context) {
		try {
			if(homeReceiver != null){
				// homeReceiver is cleared only if unregisterReceiver returns normally; any error
				// is swallowed and the field is kept.
				context.unregisterReceiver(homeReceiver);
				homeReceiver = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reacts only when the reason extra equals homekey. After 2000 ms on the UI thread it shows
	 * the catch view again, but only if a bound service reports isHomePackage.
	 */
	final class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		final public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				if(DebugConfig.enabled)Log.v("easy-swipe", "HOME pressed");

				TaskExecutor.scheduleTaskOnUiThread(2000L, new Runnable() {
					@Override
					public void run() {
						if (service != null && service.isHomePackage()) {
							if(DebugConfig.enabled)Log.v("easy-swipe", "recoverCatchView");
							showCatchView();
						}
					}
				});

			}
		}
	}

	/**
	 * Applies the same 2000 ms delayed catch-view recovery as HomeKeyReceiver, but is triggered by
	 * ACTION_USER_PRESENT.
	 */
	public class UserPresentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				if(DebugConfig.enabled){
					Log.v("easy-swipe", "on user present");
				}

				TaskExecutor.scheduleTaskOnUiThread(2000L, new Runnable() {
					@Override
					public void run() {
						if (service != null && service.isHomePackage()) {
							if(DebugConfig.enabled)Log.v("easy-swipe", "recoverCatchView");
							showCatchView();
						}
					}
				});
			}
		}

	}
}
