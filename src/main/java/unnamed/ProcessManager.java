/*
 * Lists running app processes and running services as killable entries and kills packages on
 * request, talking to the rest of the app only through EventBus events. A ScanRequest sets the
 * scanning flag, builds the whitelist and no-show sets, scans processes and then services, posting
 * a MessageHolder per listed entry plus progress events, and finishes with a Counter and a
 * ResponseCode. A StopScanEvent clears the flag so both scan loops return at their next step.
 * TaskInfo events kill by package, by list or by pid; service kills are timestamped so a rescan
 * within about 20 seconds hides those packages. The onEventAsync handlers run on EventBus
 * background threads and share the scan lists and flags.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fentedex.battery.service.LocalService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProcessManager {

	/**
	 * Packages left out of the lists; starts from the config no-show set plus the current launcher
	 * package.
	 */
	private Set<String> ignoreNoShowPkgs = new HashSet<String>();
	/**
	 * Packages the user has un-ignored; they bypass both the no-show skip and the whitelist
	 * marking. Replaced at the start of every scan.
	 */
	private Set<String> unignoredPkgs = new HashSet<String>();
	private Set<String> userWhitelistPkgs = new HashSet<String>();
	private Set<String> mustIgnorePkgs;// 必须强制忽略的包
	private Set<String> ignoreSysPkgs = new HashSet<String>();// 忽略自带的软件
	private Set<String> shownAppLabels = new HashSet<String>();// 展示的用户应用标签
    /**
     * Pids, as strings, already listed in the current scan; cleared when the app scan starts and
     * used by the service scan to spot duplicates.
     */
    private Set<String> shownPids = new HashSet<String>();
    /**
     * Package name to last kill time in milliseconds, written only by putkilltime.
     */
    private HashMap<String,Double> killTimes = new HashMap<String,Double>();

	private LocalService service;

    /**
     * Shared by the static helpers and every instance method; each user reloads it from a context
     * when it is null.
     */
    private static ActivityManager activityManager;
	private static ProcessManager instance;

	/**
	 * Keeps scans from overlapping; set by a ScanRequest and cleared when the scan ends or on a
	 * StopScanEvent.
	 */
	private boolean scanning = false;
	private PackageManager packageManager;
	private List<RunningServiceInfo> runningServices;
	private List<RunningAppProcessInfo> runningAppProcesses;
	/**
	 * Entries listed in the current scan; killTaskById looks up pids here, so pid kills depend on
	 * the latest scan.
	 */
	private ArrayList<AppStats> killableApps = new ArrayList<AppStats>();
	private int totalCount = 0;
	private int progress = 0;
	private ArrayList<AppStats> killableServices = new ArrayList<AppStats>();
	/**
	 * Time of the latest putkilltime call, used as a quick check before looking up a package in
	 * killTimes.
	 */
	private long lastKillTime;

	/**
	 * Builds the ignore sets, adds the launcher to the no-show set when one resolves, and
	 * registers on EventBus, so events are received from construction onward.
	 */
	private ProcessManager(LocalService service) {
		this.service = service;
		activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		mustIgnorePkgs = IgnoreListConfig.getMustIgnoreSysPkg();
		ignoreNoShowPkgs = IgnoreListConfig.getIgnore_NoShow_Pkg();
		String mPackage = getLauncherPackageName(service);
        if (mPackage != null) ignoreNoShowPkgs.add(mPackage);
        ignoreSysPkgs = IgnoreListConfig.getIgnoreSysPkg(service);
        register();
    }

    /**
     * Kills the first listed app with this pid, then every listed service whose label equals that
     * app's label, then every listed service with the same pid. Each kill tries restartPackage and
     * a reflective forceStopPackage, ignores their failures, and still sends a kill signal and
     * calls killBackgroundProcesses. Only the service kills are timestamped.
     */
    private void killTaskById(int pid) {
        if (activityManager == null)
            activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        String tPkgName = null;
        for (int i = 0; i < killableApps.size(); i++) {
            if(killableApps.get(i).pid == pid) {

                String packageName = killableApps.get(i).packageName;
                if (packageName != null && packageName.length() != 0) {
                    try {
                        activityManager.restartPackage(packageName);
                        Method forceStopPackageMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
                        forceStopPackageMethod.setAccessible(true);
                        forceStopPackageMethod.invoke(activityManager, packageName);
                    } catch (Exception e) {
                    }
                    amKillProcess(packageName);
                    activityManager.killBackgroundProcesses(packageName);
                    tPkgName = killableApps.get(i).label;
                    break;

                }
            }
        }
        // Label matching reaches services with other pids: killing an app labelled "Maps" also
        // kills each service entry labelled "Maps".
        if (tPkgName != null && !tPkgName.isEmpty()) {
            for(int i = 0; i < killableServices.size(); i++) {

                if (killableServices.get(i).label.equals(tPkgName)) {
                    String packageName = killableServices.get(i).packageName;
                    if (packageName != null && packageName.length() != 0) {
                        try {
                            putkilltime(packageName);
                            activityManager.restartPackage(packageName);
                            Method forceStopPackageMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
                            forceStopPackageMethod.setAccessible(true);
                            forceStopPackageMethod.invoke(activityManager, packageName);
                        } catch (Exception e) {
                        }
                        amKillProcess(packageName);
                        activityManager.killBackgroundProcesses(packageName);
                    }
                }
            }
        }
        for(int i = 0; i < killableServices.size(); i++) {

            if(killableServices.get(i).pid == pid) {

                String packageName = killableServices.get(i).packageName;
                if (packageName != null && packageName.length() != 0) {
                    try {
                        putkilltime(packageName);
                        activityManager.restartPackage(packageName);
                        Method forceStopPackageMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
                        forceStopPackageMethod.setAccessible(true);
                        forceStopPackageMethod.invoke(activityManager, packageName);
                    } catch (Exception e) {
                    }
                    amKillProcess(packageName);
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }



    }
    /**
     * The same three-step kill as killTaskById, but with no kill time recorded and no lookup in
     * the scan lists.
     */
    private void killPackage(String packageName) {
		if (activityManager == null)
			activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			activityManager.restartPackage(packageName);
			Method forceStopPackageMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackageMethod.setAccessible(true);
			forceStopPackageMethod.invoke(activityManager, packageName);
		} catch (Exception e) {
		}
		amKillProcess(packageName);
		activityManager.killBackgroundProcesses(packageName);
	}
	/**
	 * Requests marked as clip are skipped. Types 2, 3 and 1 kill by package name, types 0 and 10
	 * by pid, and any other type does nothing. Kills in a list are spaced by 5 ms, and any
	 * exception, including an interrupt during the sleep, silently ends the rest of the request.
	 */
	private void killByRequest(TaskInfo request) {


        if (!request.isClip()) {

            try {
                switch (request.getType()) {

                    case 2://kill 单个应用

                        killPackage(request.getPackagename());

                        break;
                    case 3://kill链表中所有应用

                        // Iterates over a copy, so changes to the request's own list during the
                        // loop do not affect it.
                        List<String> s = new ArrayList<String>(request.getsTasklist());
                        for (String i : s) {
                            Thread.sleep(5);
                            killPackage(i);}
                        break;
                    case 1://kill 链表中所有应用
                        List<ProcessInfo2> pkgs = new ArrayList<ProcessInfo2>();
                        pkgs = request.getTasklist();
                        for (ProcessInfo2 pkg : pkgs) {
                            Thread.sleep(5);
                            killPackage(pkg.pkgName);
                        }
                        break;
                    case 0:
                        killTaskById(request.getpid());
                        break;
                    case 10:
                        killTaskById(request.getpid());
                        break;


                }
            } catch (Exception e) {

            }

        }
    }

	public static List<RunningServiceInfo> getAllRunningServiceList(Context context) {
		if (activityManager == null)
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE means the returned list has no size cap.
		return activityManager.getRunningServices(Integer.MAX_VALUE);
	}

	public static ProcessManager getInstance(LocalService service) {
		if (instance != null)
			return instance;
		instance = new ProcessManager(service);
		return instance;
	}

	/**
	 * Returns null for a null context, when nothing resolves, when there is no activity info, or
	 * when the resolved package is "android".
	 */
	public static String getLauncherPackageName(Context context) {
        if (context == null) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res != null) {
            if (res.activityInfo == null) {
                return null;
            }
			if (res.activityInfo.packageName.equals("android")) {
                // 有多个桌面程序存在，且未指定默认项时；
                return null;
            } else {
                return res.activityInfo.packageName;
            }
        }
        return null;
    }

	public static Set<String> getMemoryBoostWhiteList(Context context) {
		Set<String> wTasklist;
		WhiteListManager whiteListManager = WhiteListManager
				.getInstance(context);
		// Copied into a new set so callers can change it without touching the manager's list.
		wTasklist = new HashSet<String>(whiteListManager.getCurwhiteList());
		return wTasklist;
	}

	/**
	 * Union of the no-show config, the must-ignore set, the app's own package list, the launcher
	 * and the packages of all installed input methods. If the input method lookup throws, the set
	 * is returned without those packages.
	 */
	public static Set<String> getNoShowList(Context context) {
        Set<String> nset = new HashSet<String>();
        nset.addAll(IgnoreListConfig.getIgnore_NoShow_Pkg());
        nset.addAll(IgnoreListConfig.getMustIgnoreSysPkg());
        nset.addAll(AppConfig.getFentedexList());
        String mPackage = getLauncherPackageName(context);
        if (mPackage != null)
            nset.add(mPackage);
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            List<InputMethodInfo> methodList = imm.getInputMethodList();
            if (methodList != null) {
                for (int i = 0; i < methodList.size(); i++) {
                    InputMethodInfo imi = methodList.get(i);
                    nset.add(imi.getPackageName());
                }
            }
        } catch (Exception e) {

        }
		return nset;
	}

	public final void Memoryfinsh() {

		// Posted once a scan completes, after both the process and the service pass.
		EventBus.getDefault().post(new Counter(1));
	}

    /**
     * Sends SIGNAL_KILL to the first running process whose name equals the package name exactly,
     * so a process named with a ":" suffix does not match.
     */
    public final void amKillProcess(String packageName) {
        if (activityManager == null)
            activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : appProcessInfoList) {
            if (rapi.processName.equals(packageName)) {
                Process.sendSignal(rapi.pid, Process.SIGNAL_KILL);
                break;
            }
        }
    }




    public final List<RunningAppProcessInfo> getAllRunningAppList(Context context) {
		if (activityManager == null)
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningAppProcesses();
	}

	/**
	 * Posts one progress event per process; processes whose name is not an installed package throw
	 * NameNotFoundException and are skipped. Entries in the no-show set (unless un-ignored) or
	 * with a memory size under 1024 are dropped. Entries marked isEnabled come from the whitelist.
	 */
	public final void getAllRunningAppsInfo(Set<String> whiteList,
			Set<String> noShowList) {
        shownPids.clear();
		killableApps.clear();
		runningAppProcesses = getAllRunningAppList(service);
		progress = 0;
		totalCount = runningAppProcesses.size();
		EventBus.getDefault().post(new ProgressEvent(progress, totalCount));
		if (!shownAppLabels.isEmpty())
			shownAppLabels.clear();
		packageManager = service.getPackageManager();
		for (int i = 0; i < runningAppProcesses.size(); i++) {
			if (!scanning)
				return;
			progress++;
			EventBus.getDefault()
					.post(new ProgressEvent(progress, totalCount));
			int pid = runningAppProcesses.get(i).pid;
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						runningAppProcesses.get(i).processName, 0);
				AppStats app = new AppStats();
				String packagename = runningAppProcesses.get(i).processName;
				if (noShowList.contains(packagename)
						&& !unignoredPkgs.contains(packagename))
					continue;
				app.packageName = packagename;
				long memory = AppUtils2.getMemorySizebyPid(service, pid);
				if (memory < 1024)
					continue;
                String appName = appInfo.loadLabel(packageManager).toString();
                app.label = appName;
                app.pid = pid;
                app.timeMs = memory;
                if (ignoreSysPkgs.contains(packagename)) {
                    app.isSystem = true;
                }
                if (whiteList.contains(packagename)
                        && !unignoredPkgs.contains(packagename))
                    app.isEnabled = true;
                // The label is recorded before the recent-kill check, so a hidden app's label
                // still counts as seen in the service scan, but its pid does not.
                shownAppLabels.add(appName);
                // Example: a package killed 10 s ago is skipped, one killed 22 s ago is listed. A
                // package with no recorded time makes the unboxing of the null lookup throw, which
                // leaves the time at 0 so the package is listed.
                if (System.currentTimeMillis() - lastKillTime < 25000) {
                    double lastKillTime = 0;
                    try {
                        lastKillTime = killTimes.get(packagename);
                    } catch (Exception ignore) {
                    }

                    if (System.currentTimeMillis() - lastKillTime < 20000) {
                        continue;
                    }
                }

				shownPids.add(String.valueOf(pid));
				EventBus.getDefault().post(new MessageHolder(app));
				EventBus.getDefault().post(new ProgressEvent(totalCount, totalCount));
				killableApps.add(app);
			} catch (NameNotFoundException e) {
			}
		}
	}

	/**
	 * Must run after getAllRunningAppsInfo, which fills the label and pid sets it checks. A
	 * service whose label and pid were both already listed goes only into killableServices, so
	 * killTaskById reaches it through the app; any other service becomes a new entry in
	 * killableApps.
	 */
	public final void getRunningServiceInfo(Set<String> whiteList,
			Set<String> noShowList) {
		killableServices.clear();
		runningServices = getAllRunningServiceList(service);
		for (RunningServiceInfo serviceInfo : runningServices) {
			if (!scanning)
				return;
			int pid = serviceInfo.pid;
			String pkgname = serviceInfo.service.getPackageName();
			if (pkgname == null || pkgname.length() == 0)
				continue;
			if (noShowList.contains(pkgname)
					&& !unignoredPkgs.contains(pkgname))
				continue;
			if (packageManager == null)
				packageManager = service.getPackageManager();
			try {
				ApplicationInfo appInfo = packageManager
						.getApplicationInfo(pkgname, 0);
				AppStats app = new AppStats();
				// Stays empty if loading the label throws, so such services share the empty label.
				String label = "";
				try {
					label = appInfo.loadLabel(packageManager).toString();
				} catch (Exception e) {
				}
				app.pid = pid;
				app.label = label;
				app.packageName = pkgname;

                 if (shownAppLabels.contains(label) && shownPids.contains(String.valueOf(pid))){
                    killableServices.add(app);
                } else {
                     long memory = AppUtils2.getMemorySizebyPid(service, pid);

                     if (memory < 1024)
                         continue;

                     app.timeMs = memory;
                     shownPids.add(String.valueOf(pid));

                     if (ignoreSysPkgs.contains(pkgname)) {
                         app.isSystem = true;
                     }
                     if (whiteList.contains(pkgname)
                             && !unignoredPkgs.contains(pkgname))
                         app.isEnabled = true;
                     shownAppLabels.add(label);
                     // Added to killableApps before the recent-kill check, so a hidden service can
                     // still be killed by pid.
                     killableApps.add(app);
                     if (System.currentTimeMillis() - lastKillTime < 25000) {
                         double lastKillTime = 0;
                         try {
                             lastKillTime = killTimes.get(pkgname);
                         } catch (Exception ignore) {
                         }
                         if (System.currentTimeMillis() - lastKillTime < 20000) {
                             continue;
                         }
                     }
                     EventBus.getDefault().post(new MessageHolder(app));
                 }
             } catch (NameNotFoundException e) {
				e.printStackTrace();

            }
        }

    }

    /**
     * The running scan exits its current loop at the next step; the ScanRequest handler still
     * posts its completion events afterward.
     */
    public final void onEventAsync(StopScanEvent event) {
        if (scanning) {
            scanning = false;
        }
    }



	public final void onEventAsync(TaskInfo request) {
        // Waits 1.5 s before acting. Type 3 requests are killed right away, without building the
        // foreground tracker used for the other types; any exception from the tracker or the kill
        // is ignored.
        SystemClock.sleep(1500L);
        if (request.getType() == 3) {
            killByRequest (request);
            return;
         }
         long startTime = System.currentTimeMillis();
         ForegroundTracker tracker = new ForegroundTracker(service);
         String launcher = tracker.getHomeLauncherPkg();

        try {

             killByRequest(request);

            String foreground = tracker.getCurrentPkg();
            if (!foreground.equals(launcher)) {
              if (foreground.equals("com.fentedex.powerclean")) {
              }
            }
          SystemClock.sleep(50);
        } catch (Exception ignore) {
         }

    }

	public final void onEventAsync(RefreshRequest event) {
		// Answers a refresh request by announcing that the service is ready.
		EventBus.getDefault().post(new ServiceReadyEvent());
	}

	public final void onEventAsync(ScanRequest event) {
		// A second ScanRequest during a scan is dropped rather than queued.
		if (scanning)
			return;
		scanning = true;
		Set<String> whiteList = getMemoryBoostWhiteList(service);
		Set<String> noShowList = getNoShowList(service);
		unignoredPkgs.clear();
		// The cleared set is replaced by the service's current un-ignore set for this scan.
		unignoredPkgs = service.getUnIgnoreUserPkgfromManager();
		getAllRunningAppsInfo(whiteList, noShowList);
		getRunningServiceInfo(whiteList, noShowList);
		Memoryfinsh();

		// Posted even when the scan was stopped early, so listeners always get a completion
		// signal.
		EventBus.getDefault().post(new ResponseCode(2));
		scanning = false;
	}

    /**
     * Stores the current time for the package, replacing any earlier entry, and updates
     * lastKillTime so scans in the next 25 s check the per-package times.
     */
    public final void putkilltime(String packagename)
    {
        if(killTimes.containsKey(packagename)) {
            killTimes.remove(packagename);

        }

        double now = System.currentTimeMillis();
        killTimes.put(packagename, now);
        lastKillTime = System.currentTimeMillis();

    }

	public final void register() {
		// Registers only if not already registered, so repeated calls are harmless.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public final void unregister() {
		// Clears the singleton so the next getInstance builds and registers a new manager.
		instance = null;
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
}
