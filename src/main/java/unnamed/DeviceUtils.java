/*
 * Reads and changes Android device state: brightness, screen timeout, rotation, ringer and
 * vibration, Wi-Fi, Bluetooth, mobile data, sync, GPS and airplane mode. It mostly works through
 * Settings.System, system services and reflection, swallowing failures and returning a default.
 * getCpuTemp rereads a sensor file path cached as "cpu_temp_path" in the local or remote stat
 * preferences. When that yields nothing, it scans the sysfs thermal and hwmon zones and then a
 * fixed list of files, storing whichever path works. Battery capacity, taken from a cached
 * preference or the hidden PowerProfile class, sets the per-percent discharge time that
 * getUsableTime falls back on.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Has no fields; the only state these helpers keep is the temperature path and battery capacity
 * held in shared preferences.
 */
public final class DeviceUtils {
  /**
   * Returns the raw SCREEN_BRIGHTNESS value, -1 when the setting is absent, and 0 when the read
   * throws.
   */
  public static int GetLightness(final Context context) {
    try {
      return Settings.System.getInt(context.getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS, -1);
    } catch (Exception localException) {
    }
    return 0;
  }

  /**
   * Returns the whole file with every line followed by "\n", so a file holding 45000 reads as
   * "45000\n". Callers trim before parsing, and the sensor-type comparisons in
   * findThermalSensorTemp depend on that trailing newline. A missing file gives an empty string,
   * and an IOException part way through returns only the lines read before it.
   */
  public static String ReadInfo(final String str) {
    final StringBuffer stringBuffer = new StringBuffer();
    final File file = new File(str);
    if (!file.exists()) {
      return stringBuffer.toString();
    }
    try {
      final BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(str)));
      while (true) {
        final String str2 = bufferedReader.readLine();
        if (str2 == null) {
          break;
        }
        // readLine strips line endings, so each one is put back here.
        stringBuffer.append(str2 + "\n");
      }

      bufferedReader.close();
    } catch (IOException localIOException) {

    }
    return stringBuffer.toString();
  }

  /**
   * Writes the raw value; on recent Android a missing WRITE_SETTINGS grant makes putInt throw, and
   * the error is only printed.
   */
  public static void SetLightness(Context context, int n) {
    try {
      Settings.System.putInt(context.getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS, n);
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Walks the subdirectories of dirPath whose names start with dirPrefix, reads each one's sensor
   * type from typeFileName, and skips the listed battery, charger, PMIC and board sensors. It
   * takes the first positive integer found in tempFileName. It returns 0 when the directory is
   * missing, no zone qualifies, or anything throws, including a null listing or a digit string too
   * long for an int. On success it caches the temperature file path for a LOCAL or REMOTE source.
   */
  private static int findThermalSensorTemp(final String dirPath, final String dirPrefix,
                                           final String typeFileName, final String tempFileName,
                                           final Context context, final LockShowManager.StatSource statSource) {
    int i = 0;
    try {
      final File dir = new File(dirPath);
      if (!dir.exists()) {
        return i;
      }
      final File[] temp = dir.listFiles();
      // Sorting fixes which zone wins, but the order is by name, so thermal_zone10 is tried before
      // thermal_zone2.
      Arrays.sort(temp);

      for (int temp_dir = 0; temp_dir < temp.length; temp_dir++) {
        if (temp[temp_dir].isDirectory()) {
          if (temp[temp_dir].getName().startsWith(dirPrefix)) {
            File file = new File(temp[temp_dir].getAbsolutePath() + File.separator +
                    typeFileName);
            if (file.exists()) {
              String tsensor_type = ReadInfo(file.getAbsolutePath());
              // Most tests include the "\n" from ReadInfo, so they match only a file holding
              // exactly that one line. The contains tests match anywhere in the text, and the
              // "pm8" prefix test is case-sensitive.
              if (tsensor_type.equalsIgnoreCase("battery\n") ||
                      tsensor_type.equalsIgnoreCase("bms\n") ||
                      tsensor_type.equalsIgnoreCase("ti-charger\n") ||
                      tsensor_type.equalsIgnoreCase("ti-bms\n") ||
                      tsensor_type.equalsIgnoreCase("mtktswmt\n") ||
                      tsensor_type.equalsIgnoreCase("mtktspmic\n") ||
                      tsensor_type.equalsIgnoreCase("mtktsabb\n") ||
                      tsensor_type.equalsIgnoreCase("mtktsbattery\n") ||
                      tsensor_type.equalsIgnoreCase("mtktsbuck\n") ||
                      tsensor_type.equalsIgnoreCase("mtktsAP\n") ||
                      tsensor_type.equalsIgnoreCase("GPU-therm\n") ||
                      tsensor_type.equalsIgnoreCase("MEM-therm\n") ||
                      tsensor_type.equalsIgnoreCase("PLL-therm\n") ||
                      tsensor_type.equalsIgnoreCase("Tboard-therm\n") ||
                      tsensor_type.equalsIgnoreCase("Tboard_tegra\n") ||
                      tsensor_type.equalsIgnoreCase("Tdiode_tegra\n") ||
                      tsensor_type.contains("mpp2_div1") ||
                      tsensor_type.equalsIgnoreCase("therm_est\n") ||
                      tsensor_type.equalsIgnoreCase("emmc_therm\n") ||
                      tsensor_type.startsWith("pm8") ||
                      tsensor_type.equalsIgnoreCase("pa_therm\n") ||
                      tsensor_type.equalsIgnoreCase("chg_therm\n") ||
                      tsensor_type.equalsIgnoreCase("wchg_therm\n") ||
                      tsensor_type.contains("battery") ||
                      tsensor_type.contains("max77854-fuelgauge")) {
                continue;
              }
              file = new File(temp[temp_dir].getAbsolutePath() + File.separator + tempFileName);
              if (file.exists()) {
                String strtemp = ReadInfo(file.getAbsolutePath());

                // isNumeric accepts digits only, so a reading such as "-5" is skipped; "0" passes
                // here but fails the positive check.
                if (isNumeric(strtemp.trim())) {
                  if (Integer.parseInt(strtemp.trim()) > 0) {
                    int cpu_temp = Integer.parseInt(strtemp.trim());
                    // Divides by ten until the value is at most 100: 45000 becomes 4500, then 450,
                    // then 45, while 38 stays 38. There is no doubling step here, so 15 stays 15.
                    while (cpu_temp > 100) {
                      cpu_temp = cpu_temp / 10;
                    }
                    i = cpu_temp;
                    if (statSource == LockShowManager.StatSource.LOCAL) {
                      SharedPrefsProvider.getLocalStatShared(context).edit().putString(
                              "cpu_temp_path", file.getAbsolutePath()).apply();
                    } else if (statSource == LockShowManager.StatSource.REMOTE) {
                      SharedPrefsProvider.getRemoteStatShared(context).edit().putString(
                              "cpu_temp_path", file.getAbsolutePath()).apply();
                    }
                    // Stops at the first usable zone, so the cached path is that of the earliest
                    // zone in sorted order.
                    break;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      return i;
    }
    return i;
  }

  /**
   * Tries the paths in list order and scales the first positive integer reading. For a LOCAL or
   * REMOTE source it caches that path; any other source returns without caching. It returns 0 when
   * no path qualifies. No exception is caught here, so a parse overflow propagates to the caller,
   * which wraps the call in a try.
   */
  private static int probeTempFromPaths(final ArrayList<String> paths, final Context context,
                                        final LockShowManager.StatSource statSource) {
    int temperature = 0;
    for (String path : paths) {
      final String content = ReadInfo(path);
      if (!isNumeric(content.trim()) || Integer.parseInt(content.trim()) <= 0) {
        continue;
      }

      temperature = Integer.parseInt(content.trim());
      // Same reduction as the zone scan: 45000 becomes 45.
      while (temperature > 100) {
        temperature = temperature / 10;
      }
      // Ends because the value is known positive here: 9 becomes 18 and then 36, and 20 becomes
      // 40.
      while (temperature <= 20) {
        temperature = temperature * 2;
      }
      if (statSource == LockShowManager.StatSource.LOCAL) {
        SharedPrefsProvider.getLocalStatShared(context).edit().putString(
                "cpu_temp_path", path).apply();
      } else if (statSource == LockShowManager.StatSource.REMOTE) {
        SharedPrefsProvider.getRemoteStatShared(context).edit().putString(
                "cpu_temp_path", path).apply();
      } else {
        return temperature;
      }
      break;
    }

    return temperature;
  }

  /**
   * Only a stored 1 counts as on; any other value, or a failed read, reports off.
   */
  public static boolean getAirplaneMode(final Context context) {
    try {
      int offset = Settings.System.getInt(context.getContentResolver(),
              Settings.System.AIRPLANE_MODE_ON, 0);
      if (offset == 1)
        return true;
    } catch (Exception localException) {
    }
    return false;
  }

  /**
   * Reports false if the master sync query throws.
   */
  public static boolean getAutoSync() {
    try {
      final boolean localBoolean = ContentResolver.getMasterSyncAutomatically();
      return localBoolean;
    } catch (Exception localException) {
    }
    return false;
  }

  /**
   * Prefers a cached "battery_capacity" string in the local stat preferences unless it is missing
   * or "0". A value that does not parse is removed with a synchronous commit, and PowerProfile is
   * asked instead. This method only ever removes the key and never stores one. If reflection
   * fails, the result stays 0.0.
   */
  public static double getBatteryCapacity(final Context context) {
    double d = 0.0D;
    if ((SharedPrefsProvider.getLocalStatShared(context).contains("battery_capacity")) &&
            (!"0".equals(SharedPrefsProvider.getLocalStatShared(context).getString("battery_capacity", "0")))) {
      String capacity = SharedPrefsProvider.getLocalStatShared(context).getString("battery_capacity", "0");
      try {
        d = Double.parseDouble(capacity);
      } catch (Exception e) {
        SharedPrefsProvider.getLocalStatShared(context).edit().remove("battery_capacity").commit();

        Object powerProfile = null;
        try {
          // PowerProfile is an internal Android class reached only by reflection. If construction
          // fails, powerProfile stays null, the invoke below throws and is caught, and d stays
          // 0.0.
          powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
        } catch (Exception e2) {
          e2.printStackTrace();
        }
        try {
          // The reflected call returns an Object, which is unboxed to a double by this cast.
          d = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    } else {

      Object powerProfile = null;
      try {
        powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        d = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
      } catch (Exception e) {
        e.printStackTrace();
      }


    }
    return d;
  }

  /**
   * Reports false when the device has no adapter or when any Throwable, such as a permission
   * error, is raised.
   */
  public static boolean getBluetoothStatus() {
    try {
      final BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (localBluetoothAdapter != null) {
        final boolean localBoolean = localBluetoothAdapter.isEnabled();
        return localBoolean;
      }
    } catch (final Throwable localThrowable) {
    }
    return false;
  }

  /**
   * true selects the shorter full-charge time; per percent this gives 90000 ms or 144000 ms.
   */
  public static long getChargingTimeForOnePercent(final boolean paramBoolean) {
    long l2;
    if (paramBoolean) {
      l2 = 9000000L;//2.5小时 = 9000000毫秒
    } else {
      l2 = 14400000L;//4小时 = 14400000毫秒
    }
    long l1 = l2 / 100L;
    return l1;
  }

  /**
   * Works in three stages. First, the cached path is read and scaled. If that gives nothing
   * positive, thermal zones and then hwmon zones are scanned, and either can return at once.
   * Finally, the cache or the fixed list of files is tried. Scaling divides by ten while the value
   * is above 100 and doubles it while it is between 1 and 20, so 7 becomes 14 and then 28, and
   * 45000 becomes 45.
   */
  public static int getCpuTemp(final Context context, LockShowManager.StatSource statSource) {
    String file_temp_path = "";
    if (statSource == LockShowManager.StatSource.LOCAL) {
      file_temp_path = SharedPrefsProvider.getLocalStatShared(context).getString("cpu_temp_path", "");
    } else if (statSource == LockShowManager.StatSource.REMOTE) {
      file_temp_path = SharedPrefsProvider.getRemoteStatShared(context).getString("cpu_temp_path", "");
    }
    long cpu_temp = 0;
    try {
      if (!TextUtils.isEmpty(file_temp_path)) {
        String strtemp = ReadInfo(file_temp_path);
        if (!isNumeric(strtemp.trim())) {
          // Non-numeric content jumps to the catch with cpu_temp still 0, which sends control into
          // the scans below; a parse overflow does the same.
          throw new Exception();
        }
        cpu_temp = Integer.parseInt(strtemp.trim());
        while (cpu_temp > 100) {
          cpu_temp = cpu_temp / 10;
        }
        // The positive guard matters because doubling 0 never leaves the range, so the loop would
        // not end.
        while (cpu_temp > 0 && cpu_temp <= 20) {
          cpu_temp = cpu_temp * 2;
        }
      }
    } catch (Exception e) {
    }
    int rettemp = 0;
    // A positive cached reading is used as is; a cached path that now reads 0 or junk leads to a
    // full rescan.
    if (cpu_temp > 0) {
      rettemp = (int) cpu_temp;
    } else {
      // A successful scan also rewrites the cached path, so the next call is served by the first
      // stage.
      rettemp = findThermalSensorTemp("/sys/class/thermal/", "thermal_zone",
              "type", "temp", context, statSource);
      if (rettemp > 0) {
        return rettemp;
      }
      rettemp = findThermalSensorTemp("/sys/class/hwmon/", "hwmon",
              "name", "temp1_input", context, statSource);
      if (rettemp > 0) {
        return rettemp;
      }

      // Fixed candidate files, tried in this order by probeTempFromPaths after both scans fail.
      ArrayList<String> tempPathArray = new ArrayList<String>();
      tempPathArray.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
      tempPathArray.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
      tempPathArray.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
      tempPathArray.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
      tempPathArray.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
      tempPathArray.add("/sys/devices/platform/tegra_tmon/temp1_input");
      tempPathArray.add("/sys/devices/platform/s5p-tmu/temperature");
      tempPathArray.add("/sys/kernel/debug/tegra_thermal/temp_tj");
      tempPathArray.add("/sys/class/hwmon/hwmon1/device/soc_temp_input");
      tempPathArray.add("/sys/class/hwmon/hwmon2/device/soc_temp_input");
      tempPathArray.add("/sys/devices/platform/s5p-tmu/curr_temp");
      try {
        if (statSource == LockShowManager.StatSource.LOCAL) {
          file_temp_path = SharedPrefsProvider.getLocalStatShared(context).getString("cpu_temp_path", "");
        } else if (statSource == LockShowManager.StatSource.REMOTE) {
          file_temp_path = SharedPrefsProvider.getRemoteStatShared(context).getString("cpu_temp_path", "");
        }
        // Only an empty cache, or a cached file holding a number that scales to 0, leads to the
        // fixed list. A cached file with non-numeric content leaves the result at 0.
        if (!TextUtils.isEmpty(file_temp_path)) {
          String strtemp = ReadInfo(file_temp_path);
          if (isNumeric(strtemp.trim())) {
            rettemp = Integer.parseInt(strtemp.trim());
            while (rettemp > 100) {
              rettemp = rettemp / 10;
            }
            while (rettemp > 0 && rettemp <= 20) {
              rettemp = rettemp * 2;
            }
            if (rettemp <= 0) {
              rettemp = probeTempFromPaths(tempPathArray, context, statSource);
            }
          }
        } else {
          rettemp = probeTempFromPaths(tempPathArray, context, statSource);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return rettemp < 0 || rettemp >= 125 ? 0 : rettemp;
  }

  /**
   * Reads the first line of cpu0's scaling_cur_freq, which the Linux cpufreq interface reports in
   * kHz. If the file cannot be opened or read, the default "0" yields 0.0.
   */
  public static double getCurrentCPUFreq() {
    String currentCPUFreq = "0";
    try {
      FileReader localFileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
      BufferedReader localBufferedReader = new BufferedReader(localFileReader);
      currentCPUFreq = localBufferedReader.readLine().trim();
      localBufferedReader.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return Double.parseDouble(currentCPUFreq);
  }

  /**
   * Divides a full-discharge time chosen by capacity band by 100. Below 3000 this gives 936000 ms
   * per percent, from 3000 up to 4500 it gives 1296000 ms, and above that 2160000 ms. An unknown
   * capacity of 0.0 lands in the lowest band.
   */
  public static long getDisChargingTimeForOnePercent(final PBApplication localPBApplication) {
    double battery_capacity = getBatteryCapacity(localPBApplication);
    if (battery_capacity < 3000) {
      return 93600000 / 100;
    } else if (battery_capacity < 4500) {
      return 129600000 / 100;
    } else {
      return 216000000 / 100;
    }
  }

  /**
   * Returns true only when both storage permissions are already granted. Otherwise it starts an
   * EasyPermissions request with a rationale string and request code 10086 and returns false. The
   * answer then arrives later through the activity's permission result callback under that code.
   */
  public static boolean getExternalStoragePermissions(final Activity activity) {
    final String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    if (! EasyPermissions.hasPermissions(activity, perms)) {
      EasyPermissions.requestPermissions(activity, activity.getString(R.string.file_access_permission1),
              10086, perms);
      return false;
    }
    return true;
  }

  /**
   * Asks LocationManager whether the GPS provider is enabled. A SecurityException falls through to
   * the Settings.Secure check below, and any other exception reports false.
   */
  public static boolean getGpsState(final Context context) {
    try {
      LocationManager localLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      final boolean gps_state = localLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      return gps_state;
    } catch (final SecurityException lc) {
    } catch (Exception e) {
      return false;
    }
    ContentResolver localContentResolver = context.getContentResolver();
    try {
      boolean locationProviderEnabled = Settings.Secure.isLocationProviderEnabled(localContentResolver, LocationManager.GPS_PROVIDER);
      return locationProviderEnabled;
    } catch (Exception e) {
      return false;

    }
  }

  /**
   * Returns the stored value, 2 when the setting is unset because of the default given here, and 0
   * when the read throws.
   */
  public static int getHapticFeedback(Context context) {
    int i = 0;
    try {
      i = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return i;
  }

  /**
   * Returns false when the SIM state is absent or unknown. Otherwise it calls the hidden
   * getMobileDataEnabled by reflection, and with a null arrayOfObject the no-argument overload is
   * found and invoked with no arguments.
   */
  public static boolean getMobileDataState(Context context, Object[] arrayOfObject) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
      return false;
    }
    boolean isEnabled = false;
    try {
      ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
      Method method;
      if (arrayOfObject != null)
        method = connectivityManager.getClass().getMethod("getMobileDataEnabled", new Class[]{arrayOfObject.getClass()});
      else
        method = connectivityManager.getClass().getMethod("getMobileDataEnabled");
      isEnabled = (boolean) method.invoke(connectivityManager, arrayOfObject);
    } catch (Exception e) {
      e.printStackTrace();
      // This fallback reports whether mobile data is connected at this moment, not the enabled
      // setting.
      isEnabled = tm.getDataState() == TelephonyManager.DATA_CONNECTED;
    }
    return isEnabled;
  }

  public static boolean getRingStatus(final Context context) {
    boolean isRingMode = false;
    try {
      final int m = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
      // Vibrate and silent both count as not ringing.
      if (AudioManager.RINGER_MODE_NORMAL == m) {
        isRingMode = true;
      }
    } catch (Exception localException) {
    }
    // A failed ringer query also counts as not ringing.
    return isRingMode;
  }

  /**
   * True only when ACCELEROMETER_ROTATION is 1; an unset setting or a failed read counts as off.
   */
  public static boolean getRotationStatus(final Context paramContext) {
    int i = 0;
    try {
      i = Settings.System.getInt(paramContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    } catch (Exception localException) {
    }
    return i == 1;
  }

  /**
   * SCREEN_OFF_TIMEOUT is in milliseconds. This returns -1 when the setting is unset and 30 only
   * if the call throws.
   */
  public static int getScreenOffTimeout(final Context context) {
    int timeout = 30;
    try {
      timeout = Settings.System.getInt(context.getContentResolver(),
              android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
    } catch (Exception localException) {

    }
    return timeout;

  }

  /**
   * True only when both the background data setting and master auto-sync are on; any exception
   * gives false.
   */
  public static boolean getSyncStatus(final Context context) {
    boolean syncEnabled = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean dataEnabled = cm.getBackgroundDataSetting();
      boolean autoSyncEnabled = ContentResolver.getMasterSyncAutomatically();
      if (dataEnabled && autoSyncEnabled) {
        syncEnabled = true;
      }
    } catch (Exception e) {
    }
    return syncEnabled;
  }

  /**
   * Returns milliseconds. When the application's last power is positive, paramInt2 × paramDouble ÷
   * last_power is taken as hours: 50 × 40 ÷ 500 = 4 h, which is 14400000 ms. Otherwise, including
   * when that product is 0, the result is paramInt1 × the per-percent discharge time: 50 × 1296000
   * = 64800000 ms for a capacity of 3500.
   */
  public static long getUsableTime(final Activity sActivity, final int paramInt1,
                                   final int paramInt2, final double paramDouble) {
    double usableTime = 0.0d;
    PBApplication localPBApplication = (PBApplication) sActivity.getApplication();
    double last_power = localPBApplication.getLastPower();
    if (last_power > 0.0) {
      usableTime = (paramInt2 * paramDouble) / last_power;
    }
    long finally_get = 0L;
    if (usableTime == 0.0d) {
      finally_get = paramInt1 * getDisChargingTimeForOnePercent(localPBApplication);
    } else {
      finally_get = (long) (usableTime * 3600.0d * 1000.0d);
    }
    return finally_get;
  }

  public static boolean getVibrate(final Context context) {
    final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Below API 16 the older per-type vibrate setting for the ringer decides the answer.
    if (Build.VERSION.SDK_INT < 16) {
      return am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
    }
    try {
      // Vibrate mode counts as vibrating, silent does not, and normal mode depends on
      // vibrate_when_ringing.
      switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_VIBRATE:
          return true;
        case AudioManager.RINGER_MODE_NORMAL:
          int i = Settings.System.getInt(context.getContentResolver(),
                  "vibrate_when_ringing", 0);
          if (i == 1) {
            return true;
          } else if (i == 0) {
            return false;
          }
          // Values other than 0 or 1 break out and end at false, as do exceptions.
          break;
        case AudioManager.RINGER_MODE_SILENT:
          return false;
      }
    } catch (Exception localException) {
    }
    return false;

  }

  /**
   * Returns the WifiManager state constant with no guard, so a failure here reaches the caller;
   * the two methods below return WIFI_STATE_UNKNOWN instead.
   */
  public static int getWIFIState(final Context context) {
    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    return wm.getWifiState();
  }

  /**
   * Falls back to WIFI_STATE_UNKNOWN when the service call throws.
   */
  public static int getWifiData(final Context paramContext) {
    int i = WifiManager.WIFI_STATE_UNKNOWN;
    try {

      WifiManager wifimanage = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
      i = wifimanage.getWifiState();
    } catch (Exception localException) {
    }
    return i;
  }

  /**
   * Same body as getWifiData: the Wi-Fi state constant, or WIFI_STATE_UNKNOWN on failure.
   */
  public static int getWifiState(final Context paramContext) {
    int i = WifiManager.WIFI_STATE_UNKNOWN;
    try {

      WifiManager wifimanage = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
      i = wifimanage.getWifiState();
    } catch (Exception localException) {
    }
    return i;
  }

  /**
   * Zero or negative input gives 0; otherwise, for example, 3900 × 3.6 ÷ 3.9 ÷ 1000 = 3.6.
   */
  public static double getmAHUnit(final double value) {
    double result = 0.0D;
    result = value > 0 ? (value * 3.6D / 3.9D) / 1000.0D : 0.0D;
    return result;
  }

  /**
   * getInt without a default throws when the setting is absent, so an unset mode reads as not
   * automatic.
   */
  public static boolean isAutoBrightness(final Context context) {
    boolean isAutoBrightness = false;
    ContentResolver resolver = context.getContentResolver();
    try {
      int i = Settings.System.getInt(resolver,
              Settings.System.SCREEN_BRIGHTNESS_MODE);
      if (i == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        isAutoBrightness = true;
      }
    } catch (Exception localException) {
    }
    return isAutoBrightness;
  }

  /**
   * True only for a non-empty run of ASCII digits. "007" passes, but "-5", "4.5" and " 45" fail,
   * so callers trim first and negative readings are never parsed.
   */
  public static final boolean isNumeric(final String str) {
    boolean res = false;
    if (!TextUtils.isEmpty(str)) {
      res = str.matches("^[0-9]*$");
    }
    return res;
  }

  /**
   * Failures, such as a SecurityException without the sync-settings permission, are ignored.
   */
  public static void setAutoSync(final boolean paramBoolean) {
    try {
      ContentResolver.setMasterSyncAutomatically(paramBoolean);
    } catch (Exception localException) {
    }
  }

  /**
   * Does nothing when there is no adapter. enable and disable only start the change, so an
   * immediate getBluetoothStatus may still report the old state.
   */
  public static void setBluetooth(final boolean paramBoolean) {
    try {
      BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (localBluetoothAdapter != null) {
        if (!paramBoolean) {
          localBluetoothAdapter.disable();
        } else {
          localBluetoothAdapter.enable();
        }
      }
    } catch (final Exception ex) {
    }
  }

  /**
   * Stores 1 for on and 0 for off, the only value getHapticFeedback's toggle treats as on being 1.
   */
  public static void setHapticFeedbackSwitch(Context paramContext, boolean paramBoolean) {
    try {
      if (paramBoolean) {
        Settings.System.putInt(paramContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
      } else {
        Settings.System.putInt(paramContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
      }
      //震动反馈开关
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Without a usable SIM it shows a toast and returns false. Otherwise it calls the hidden
   * setMobileDataEnabled by reflection and returns true only if that call succeeds. On failure it
   * opens the data usage settings screen and returns false, so false means the change was not
   * applied here.
   */
  public static boolean setMobileData(final Context context, final boolean interation) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
      try {
        Toast.makeText(context, R.string.sim_card_not_found, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    try {
      ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
      Method method = connectivityManager.getClass().getMethod("setMobileDataEnabled", boolean.class);
      method.invoke(connectivityManager, interation);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (Exception ee) {
        ee.printStackTrace();
        Toast.makeText(context, R.string.mobile_data_not_found, Toast.LENGTH_SHORT).show();
      }
      return false;
    }
    return true;
  }

  /**
   * Sound with vibrate selects normal mode with vibrate_when_ringing set to 1, and sound alone
   * selects normal mode with 0. Vibrate alone selects vibrate mode, and neither selects silent.
   * Unlike setVibrate, API 23 still changes the ringer mode here and skips only the
   * vibrate_when_ringing write.
   */
  public static void setRingStatus(final Context context, final boolean isSoundMode, final boolean isVibrateMode) {
    try {
      AudioManager amanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      if (isVibrateMode) {
        if (isSoundMode) {
          amanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          if (Build.VERSION.SDK_INT != 23) {
            Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
          }
        } else {
          amanage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
      } else {
        if (isSoundMode) {
          amanage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          if (Build.VERSION.SDK_INT != 23) {
            Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 0);
          }
        } else {
          amanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
      }

    } catch (Exception localException) {
    }
  }

  /**
   * The value is stored raw; getRotationStatus treats only 1 as auto-rotate, so callers pass 1 or
   * 0.
   */
  public static void setRotationStatus(final Context context, final int isAutoRotate) {
    try {
      Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotate);
    } catch (Exception localException) {
    }
  }

  /**
   * t is in milliseconds, the same unit getScreenOffTimeout returns.
   */
  public static void setScreenOffTimeout(Context context, int t) {
    try {
      Settings.System.putInt(context.getContentResolver(),
              android.provider.Settings.System.SCREEN_OFF_TIMEOUT, t);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing at all on API 23. With the ringer off, vibrate selects vibrate mode and no
   * vibrate selects silent; with the ringer on, it stays normal and vibrate_when_ringing follows
   * vibrate.
   */
  public static void setVibrate(final Context context, final boolean vibrate, final boolean ringerOff) {
    if (Build.VERSION.SDK_INT == 23)
      return;
    try {
      AudioManager audioManage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      if (ringerOff) {
        if (vibrate) {
          audioManage.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
          audioManage.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
      } else {
        if (vibrate) {
          audioManage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
        } else {
          audioManage.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 0);
        }
      }

    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Unlike the Wi-Fi readers this has no try, so an exception from the service reaches the caller.
   */
  public static void setWifiData(Context context, boolean paramBoolean) {//打开关闭wifi
    WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
    wifimanage.setWifiEnabled(paramBoolean);
  }

  public static void startAutoBrightness(final Context context) {
    try {
      // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC, which isAutoBrightness checks for.
      Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
    } catch (Exception localException) {
    }
  }

  public static void stopAutoBrightness(final Context context) {
    try {
      // 0 is SCREEN_BRIGHTNESS_MODE_MANUAL. Failures are ignored.
      Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    } catch (Exception localException) {
    }
  }

  /**
   * Rounds half-up (mode 4) to one decimal, so 36.6 gives 97.88 and then 97.9. BigDecimal takes
   * the float's exact binary value, so an apparent tie such as x.x5 may round either way.
   */
  public static float temperatureConvert2Fahrenheit(final float paramInt) {
    return new BigDecimal(paramInt * 1.8F + 32.0F).setScale(1, 4).floatValue();
  }

  /** Turns haptic feedback the other way round. */
  public static void setHapticFeedback(Context context) {
    // Only a stored 1 counts as on, so an unset setting (2) or a failed read (0) both switch
    // feedback on.
    setHapticFeedbackSwitch(context, getHapticFeedback(context) != 1);
  }

  /** Apps may not switch GPS themselves: this opens the location settings. */
  public static void setGps(Context context) {
    openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
  }

  /** Apps may not switch airplane mode themselves: this opens its settings. */
  public static void setAirplanMode(Context context) {
    openSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
  }

  /**
   * The new-task flag lets any context start the screen, and a missing settings screen is caught
   * and printed.
   */
  private static void openSettings(Context context, String action) {
    try {
      context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
