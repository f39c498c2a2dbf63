/*
 * Static device helpers for three jobs: reporting whether the app-op that
 * judgeFloatWindowPermission checks is granted, measuring internal and external storage, and
 * opening system or vendor settings screens. The permission check first tells the ROM apart by
 * scanning /system/build.prop or Build.MANUFACTURER, then reads this app's op mode by reflection.
 * Devices matching neither vendor check are reported as allowed. Storage totals come from StatFs
 * on the data directory plus each volume that VolumeListReader returns, with StorageVolumeHelper
 * giving each volume's path and emulated flag. No state is kept between calls: every call reads
 * the system afresh.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fentedex.battery.PBApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备工具类
 *
 */
public final class DeviceUtils2 {

    // 返回0表示允许
    private static int getAppOpMode(final Context context) {
        // Every failure path returns -1 and none returns 0, so callers that read 0 as allowed
        // treat errors as denied. On API 19 and above the result is whatever checkOp returns for
        // op 24, the calling uid and this package.
        int mode = -1;
        if(android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                final Object systemService = context.getSystemService("appops");
                if (systemService == null) {
                    return -1;
                }
                // getMethod finds only public methods, declared or inherited, on the service's
                // runtime class; the boxed Integer from invoke is unboxed by the int cast.
                final Method checkOp = systemService.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // Outside an incoming binder call, Binder.getCallingUid() gives this process's own
                // uid.
                mode = (int) checkOp.invoke(systemService, 24, Binder.getCallingUid(), context.getPackageName());
            } catch (Throwable throwable) {
                return -1;
            }
            return mode;
        } else {
            // Below API 19 no app-op is read: the result comes from the top running task and from
            // one bit of this app's ApplicationInfo flags.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return -1;
            }
            List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            // getRunningTasks(1) returns at most the single most recent task. When its top
            // activity belongs to the fixed package compared here, the flags are not read and -1
            // is returned.
            if (!"com.fentedex.battery".equalsIgnoreCase(task.get(0).topActivity.getPackageName())) {
                try {
                    ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    if (appinfo != null) {
                        // Returns 0 only when bit 0x8000000 of the flags is clear, and -1 when it
                        // is set.
                        boolean hasFlag = (appinfo.flags & 0x8000000) != 0;
                        if (!hasFlag) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                } catch (Throwable e) {
                    return -1;
                }
            }
        }
        // Reached when the top task matches the fixed package or getApplicationInfo returns null.
        return -1;
    }
    /**
     * True only for a mode of exactly 0; an exception escaping getAppOpMode is swallowed and read
     * as false.
     */
    private static boolean isAppOpAllowed(final Context context) {
        try {
            final int mode = getAppOpMode(context);
            if (mode == 0) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @TargetApi(19)
    private static boolean hasFloatWindowOp(Context ctx) {
        // hasOp stays false below API 19 and on any exception, including a null service, because
        // invoking an instance method with a null target throws.
        boolean hasOp = false;
        if(android.os.Build.VERSION.SDK_INT >= 19) {
            final AppOpsManager aom = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Unlike getMethod in getAppOpMode, getDeclaredMethod searches only methods
                // declared by AppOpsManager itself, not inherited ones.
                final Method method = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);

                final int mode = (Integer)method.invoke(aom, 24, Binder.getCallingUid(), ctx.getPackageName());
                if (mode == 0) {
                    hasOp = true;
                }
            } catch (Exception e) {
            }
        }
        return hasOp;
    }
    public static boolean checkHuaWeiFloatWindowPermission(Context ctx) {
        // Defaults to true below API 19, where no op is checked at all.
        boolean flag = true;
        if(android.os.Build.VERSION.SDK_INT >= 19) {
            flag = hasFloatWindowOp(ctx);
        }
        return flag;
    }

    public static boolean checkIsHuaweiRom(){
        // contains is case-sensitive, so only an upper-case manufacturer substring matches.
        return Build.MANUFACTURER.contains("HUAWEI");
    }
    public static void getHuaWeiAutoPermission(Context ctx){
        // Does nothing unless either vendor check matches. FLAG_ACTIVITY_NEW_TASK lets the start
        // work from an application or service context, not only from an Activity.
        if (isEMUI()|| checkIsHuaweiRom()) {
            Intent intent = new Intent();
            // An explicit component is started with no fallback; if it is absent the failure is
            // only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(cn);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getMetrics writes the default display's size and density into a fresh DisplayMetrics on each
     * call.
     */
    public static DisplayMetrics getScreenMetrics(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * @param path 指定目录的路径
     * @return 获取指定目录的总大小， 单位为B
     */
    public static long getStorageSize(String path) {
        // Returns 0 when StatFs fails, for example on a path that does not exist.
        long sizeInBytes = 0;
        try {
            StatFs statfs = new StatFs(path);
            final long blockSize = (long) statfs.getBlockSize();
            final long totalBlocks = (long) statfs.getBlockCount();
            // Both factors are widened to long before multiplying, so 3,000,000 blocks of 4,096
            // bytes give 12,288,000,000 bytes instead of overflowing int.
            sizeInBytes = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeInBytes;
    }

    /**
     * 获取当前设备的系统属性,用于判定是否属于miui系统
     *
     * @return 返回系统的版本名字
     */
    public static String getSystemProperty() {
        // "UNKNOWN" comes back only when starting getprop or reading its output throws. If the
        // command prints nothing, readLine yields null and null is returned.
        String line = "";
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read; the reader is closed in finally on both the
            // normal and the error path.
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "UNKNOWN";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Both map keys, "total_size" and "used_size", are always present, in bytes. Storage that
     * cannot be read adds 0, since the size helpers swallow their errors.
     */
    public static Map<String, Long> getTotalAndUsedSize(Context context) {
        Map<String, Long> result = new HashMap<String, Long>();
        long totalSize = 0;
        long usedSize = 0;
        try {
            File path = Environment.getDataDirectory();
            // The data partition is always counted. size and dataUsedSize are kept so that volumes
            // mirroring it can be recognised in the loop.
            long size =  getStorageSize(path.getPath());
            long dataUsedSize =  getUsedStorageSize(path.getPath());
            usedSize += dataUsedSize;
            totalSize += size;
            // API 11 and above walk every storage volume; older versions add only the primary
            // external storage, and only while it is mounted.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                VolumeListReader volume = new VolumeListReader(context);
                Object[] volumeList = volume.getVolumeList();
                // A null list means the reflective call failed, and the data-partition figures are
                // returned at once, without the clamp at the end.
                if (volumeList == null) {
                    result.put("total_size",totalSize);
                    result.put("used_size",usedSize);
                    return result;
                }
                for (Object volumeObj : volumeList) {
                    String volumePath = StorageVolumeHelper
                            .getStorageVolumePath(volumeObj);
                    long size1 = getStorageSize(volumePath);
                    long usedsize1 = getUsedStorageSize(volumePath);
                    if (StorageVolumeHelper
                            .getStorageVolumeEmulated(volumeObj)) {
                        // An emulated volume is skipped as a view of the data partition when its
                        // used size equals the data used size, or its total is within 500 * 1024 *
                        // 1024 = 524,288,000 bytes of the data total. With 64,000,000,000 data
                        // bytes and a 63,800,000,000-byte volume the gap is 200,000,000, so it is
                        // skipped. Non-emulated volumes are always added.
                        if (usedsize1 == dataUsedSize || Math.abs(size1 - size) <= 500 * 1024 * 1024) {
                            continue;
                        }
                    } else {
                        StorageVolumeHelper
                                .getStorageVolumeRemovable(volumeObj);
                    }
                    totalSize += size1;
                    usedSize += usedsize1;
                }
                // Only a manufacturer string exactly equal, case included, to the fixed value adds
                // the used space of /system.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    usedSize += DeviceUtils2.getUsedStorageSize("/system");
                }
            } else {
                File sdcard = Environment.getExternalStorageDirectory();
                String sdcardstatus = Environment.getExternalStorageState();
                if (sdcardstatus.equals(Environment.MEDIA_MOUNTED)) {
                    long size2 = getStorageSize(sdcard.getPath());
                    usedSize += getUsedStorageSize(sdcard.getPath());
                    totalSize += size2;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Keeps used at or below total. When used exceeds total it becomes 99% of total through
        // integer division, so a total of 1,000 gives 1,000 - 10 = 990.
        if(totalSize<usedSize){
            usedSize= totalSize- totalSize/100;
        }
        result.put("total_size",totalSize);
        result.put("used_size",usedSize);
        return result;
    }

    /**
     * 获取指定目录的已用大小,单位为B
     *
     * @param path 指定目录的路径
     * @return 返回已用大小，单位为B
     */
    public static long getUsedStorageSize(String path) {

        long sizeInBytes = 0;
        try {
            StatFs stat = new StatFs(path);
            // The long cast makes both the subtraction and the multiplication long. getFreeBlocks
            // counts every free block, reserved ones included, so reserved space is not counted as
            // used. Any failure gives 0.
            sizeInBytes = stat.getBlockSize()* ((long) stat.getBlockCount()- stat.getFreeBlocks());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeInBytes;
    }

    /**
     * @param packagename 程序包名
     * @return 根据程序的包名返回Uid
     */
    public static int getUidByPkg(Context ctx,String packagename) {
        try {
            // An unknown package prints the stack trace and returns the fixed fallback 1000.
            return ctx.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_ACTIVITIES).uid;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1000;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void getUsageAccessSetting(Context view) {
        // If no activity handles the action, startActivity throws ActivityNotFoundException;
        // hasAppUsageOption can be called first to test for a handler.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.startActivity(intent);
    }
    
    public static void gotoHuaweiPermission(Context ctx) {
        // Does nothing unless a vendor check matches. It opens the vendor permission screen for
        // this package. If that start throws, the standard app details screen for the same package
        // opens instead, and a failure there reaches the caller.
        if (isEMUI()|| checkIsHuaweiRom()) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
                intent.setComponent(comp);
                ctx.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                ctx.startActivity(intent);
            }
        }
    }

    public static boolean hasAppUsageOption(Context view) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        PackageManager packageManager = view.getApplicationContext().getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities in the default category, the ones an
        // implicit startActivity can resolve.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean isAppUsageOpen(Context view) {
        // Access is inferred from data: stats are queried from time 0 to now, and only a non-empty
        // list counts as open. A device with no recorded usage therefore reads as closed too.
        if (hasAppUsageOption(view)) {
            long time = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) view.getApplicationContext()
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_BEST, 0, time);

                if (queryUsageStats != null && !queryUsageStats.isEmpty()) {
                    return true;
                }
            }

        }
        return false;
    }

    public static boolean isEMUI() {
        boolean ret = false;
        boolean emui = false;
        // Reads build.prop line by line and stops at the first line containing the version
        // property key or the manufacturer entry compared below. A missing or unreadable file
        // gives false.
        File buildFile = new File("/system/build.prop");
        try {
            FileReader fr = new FileReader(buildFile);
            BufferedReader brd = new BufferedReader(fr);
            String line = null;
            while ((line = brd.readLine()) != null) {

                  if(line.contains("ro.build.version.emui")|| line.contains("ro.product.manufacturer" +
                          "=HUAWEI")){
                      emui = true;
                      break;
                  }
            }
            brd.close();
            ret = emui;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static boolean isInLockScreen(Context context) {
        boolean isLock = false;
        try {
            KeyguardManager keyguard = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // Reports whether input is currently restricted by the keyguard; any exception leaves
            // false.
            boolean state = keyguard.inKeyguardRestrictedInputMode();
            if (state) {
                isLock = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLock;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // A null intent is rejected before the query; otherwise the result is true when at least
        // one activity resolves it.
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    @SuppressLint("NewApi")
    public static boolean isKeyguardSecure(Context context) {
        try {
            KeyguardManager manager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // Any exception, including one from a null KeyguardManager, gives false.
            return manager.isKeyguardSecure();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMiPad() {
        // Matching is case-insensitive on the file side only: each line is lowercased and searched
        // for the fixed lowercase text. The reader is closed before true is returned, and I/O
        // errors give false.
        File buildFile = new File("/system/build.prop");
        try {
            FileReader fr = new FileReader(buildFile);
            BufferedReader brd = new BufferedReader(fr);
            String line = null;
            while ((line = brd.readLine()) != null) {
                if (line.toLowerCase().contains("mi pad")) {
                    brd.close();
                    return true;
                }
            }
            brd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isMiui() {
        // Same scan as the tablet check, looking for the key of the property whose value
        // getSystemProperty fetches through getprop.
        File buildFile = new File("/system/build.prop");
        try {
            FileReader fr = new FileReader(buildFile);
            BufferedReader brd = new BufferedReader(fr);
            String line = null;
            while ((line = brd.readLine()) != null) {
                if (line.toLowerCase().contains("ro.miui.ui.version.name")) {
                    brd.close();
                    return true;
                }
            }
            brd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isMiuiPopupAllowed(final Context context) {
        // Needs both the build.prop match and an op mode of exactly 0; the && skips the op lookup
        // when the first check fails.
        return isMiui() && isAppOpAllowed(context);
    }

    public static boolean isVpnConnected(Context ctx) {
        final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); //ConnectivityManager类
        if (cm == null) {
            return false;
        }
        // Below API 21 the result is always false. From API 21 the first network whose NetworkInfo
        // is of type TYPE_VPN and available returns true; null networks and null infos are
        // skipped.
        if(android.os.Build.VERSION.SDK_INT >= 21){
            Network[] networks = cm.getAllNetworks();   //获取多网络状态
            NetworkInfo netInfo = null;
            for (Network network : networks) { //遍历
                if (network != null) {
                    netInfo = cm.getNetworkInfo(network);  //获取网络详细状态
                    if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_VPN && netInfo.isAvailable()) { //判断是否为TYPE_VPN网络
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first vendor check that matches decides, and later ones are not tried; every other
     * device gets true with no check. The build.prop scan runs here and again inside
     * isMiuiPopupAllowed, so the file is read twice.
     */
    public static boolean judgeFloatWindowPermission(Context view){
        if(DeviceUtils2.isMiui()){
            if(DeviceUtils2.isMiuiPopupAllowed(view)){
                return true;
            }else{
                return false;
            }
        }else if(DeviceUtils2.isEMUI()|| DeviceUtils2.checkIsHuaweiRom()){
            if(DeviceUtils2.checkHuaWeiFloatWindowPermission(view)){
                return true;
            }else{
                return false;
            }
        }else {
            return true;
        }
    }

    public static void openAppPremissionActivity(Activity activity){
        // On devices that fail the tablet check, the property value picks the screen. V6 and V7
        // address the vendor editor activity directly, with this package as extra; other values
        // keep the bare action. The comparison ignores case, and a null value matches none.
        if(!isMiPad()) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            final String name = getSystemProperty();
            if ("V5".equalsIgnoreCase(name)) {
                PBApplication.showInstalledAppDetails(activity,
                        activity.getPackageName(),0);
            } else if ("V6".equalsIgnoreCase(name)
                    || "V7".equalsIgnoreCase(name)) {
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname",activity.getPackageName());
            }
            // The intent starts only if some activity resolves it. Otherwise, and on the tablet,
            // the installed-app details path below is taken.
            if (isIntentAvailable(activity, intent)) {
                activity.startActivity(intent);
                return;
            }
        }

        PBApplication.showInstalledAppDetails(activity,
                activity.getPackageName(),0);
    }
}
