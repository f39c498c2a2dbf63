/*
 * Stateless static helpers; everything persistent lives in the SharedPrefsProvider stores. Each
 * server configuration getter reparses the stored JSON into a fresh AppSettings by reflection,
 * through bind and value. Each switch setter commits to the local settings before posting an
 * event-bus event, so a subscriber that reads the setting already sees the new value.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.graphics.PathParser;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the screens: dates and times, sizes, dp, SVG icons, package facts,
 * the server configuration and the boost-charging / auto-saver / swipe switches.
 */
public final class BatteryUtils {

    /**
     * Milliseconds in a day, 86,400,000; daysBetween floors local times by it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // ==================== dp and colours ====================

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // Inverse of dpToPx with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5,
        // truncated to 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The colour a theme attribute (R.attr.*) holds in the context's theme; 0 if unset. */
    public static int getIntColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references down to their final value.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A value that still points at a resource other than a literal colour, such as a
        // colour-state list, is read through the resources; a literal colour is taken from data as
        // ARGB.
        if (value.resourceId != 0 && value.type != TypedValue.TYPE_INT_COLOR_ARGB8
                && value.type != TypedValue.TYPE_INT_COLOR_RGB8) {
            return context.getResources().getColor(value.resourceId);
        }
        return value.data;
    }

    // ==================== SVG icons ====================

    /**
     * Draws the SVG document of res/xml (a viewBox and its path/circle/rect shapes) sizeDp square
     * on the view: as the image of an ImageView, as the background of any other view.
     */
    public static void setSvg(View view, Context context, int xmlRes, float sizeDp) {
        // A null colour keeps each shape's own fill.
        Drawable drawable = loadSvg(context, xmlRes, sizeDp, null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Like setSvg, with every shape filled in the given colour, set as the view's background. */
    public static void setbgSvg(View view, Context context, int xmlRes, float sizeDp, int color) {
        if (view != null) {
            view.setBackground(loadSvg(context, xmlRes, sizeDp, color));
        }
    }

    private static Drawable loadSvg(Context context, int xmlRes, float sizeDp, Integer color) {
        // The size is converted to pixels once and becomes both the intrinsic width and the
        // intrinsic height.
        SvgDrawable drawable = new SvgDrawable(dpToPx(context, sizeDp));
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            // Only start tags are read. Unknown tags such as g are skipped together with their
            // attributes, so transforms and strokes have no effect, and shapes are drawn in
            // document order.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("svg".equals(name)) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        // Splits on spaces or commas, and min-x, min-y, width, height become a
                        // rectangle: "0 0 24 24" gives (0,0)-(24,24), and "2,2,20,20" gives
                        // (2,2)-(22,22).
                        String[] v = viewBox.trim().split("[\\s,]+");
                        drawable.viewBox = new RectF(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
                                Float.parseFloat(v[0]) + Float.parseFloat(v[2]),
                                Float.parseFloat(v[1]) + Float.parseFloat(v[3]));
                    } else if (parser.getAttributeValue(null, "width") != null) {
                        // Without a viewBox, the width and height give one anchored at the origin;
                        // with neither, the 24 by 24 default stays.
                        drawable.viewBox = new RectF(0, 0,
                                svgFloat(parser.getAttributeValue(null, "width")),
                                svgFloat(parser.getAttributeValue(null, "height")));
                    }
                    continue;
                }
                Path path = new Path();
                if ("path".equals(name)) {
                    // An exception here ends the parse in the catch below, keeping the shapes
                    // already added.
                    path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "d"));
                } else if ("circle".equals(name)) {
                    path.addCircle(svgFloat(parser.getAttributeValue(null, "cx")),
                            svgFloat(parser.getAttributeValue(null, "cy")),
                            svgFloat(parser.getAttributeValue(null, "r")), Path.Direction.CW);
                } else if ("rect".equals(name)) {
                    float x = svgFloat(parser.getAttributeValue(null, "x"));
                    float y = svgFloat(parser.getAttributeValue(null, "y"));
                    path.addRect(x, y, x + svgFloat(parser.getAttributeValue(null, "width")),
                            y + svgFloat(parser.getAttributeValue(null, "height")), Path.Direction.CW);
                } else {
                    continue;
                }
                String fill = parser.getAttributeValue(null, "fill");
                // In SVG a shape with fill none is an outline; with no stroke support here, it is
                // dropped.
                if ("none".equals(fill)) {
                    continue;
                }
                drawable.paths.add(path);
                // paths and colors grow together, so draw can pair them by index. A missing fill
                // is black, the SVG default. parseColor accepts #RRGGBB, #AARRGGBB and colour
                // names; any other form ends the parse.
                drawable.colors.add(color != null ? color
                        : (fill == null ? Color.BLACK : Color.parseColor(fill)));
            }
        } catch (Exception e) {
            // Any failure keeps the shapes read so far, so a broken file draws partly or not at
            // all instead of throwing to the caller.
            e.printStackTrace();
        } finally {
            // The resource parser is closed on every path.
            parser.close();
        }
        return drawable;
    }

    private static float svgFloat(String value) {
        // An empty or missing attribute reads as 0, and a px suffix is stripped: "24px" gives 24.
        // Other units make parseFloat throw.
        return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value.replace("px", ""));
    }

    /** Solid shapes in viewBox units, scaled to the drawable's bounds. */
    private static final class SvgDrawable extends Drawable {
        final List<Path> paths = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF viewBox = new RectF(0, 0, 24, 24);
        /**
         * Intrinsic size in pixels, used for both sides.
         */
        final int size;

        SvgDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            Matrix matrix = new Matrix();
            // CENTER keeps the aspect ratio and centres the shape: a 24 by 24 viewBox in 48 by 32
            // bounds scales by 32/24 and starts 8 px in from the left.
            matrix.setRectToRect(viewBox, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
            for (int i = 0; i < paths.size(); i++) {
                Path scaled = new Path();
                // Transformed into a new path so the stored paths stay in viewBox units and can be
                // redrawn for any bounds.
                paths.get(i).transform(matrix, scaled);
                paint.setColor(colors.get(i));
                canvas.drawPath(scaled, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    // ==================== dates and times ====================

    public static String getTimeString(long time, String format) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** The date in the language of the app's resources, e.g. "EEE" gives "Mon". */
    public static String getWeekString(long time, String format, Context context) {
        // Uses the configuration locale instead of the default, so day names follow the app's
        // language.
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(format, locale).format(new Date(time));
    }

    /** {hours, minutes} of a duration in ms (seconds dropped). */
    public static long[] getHMStringByTime(long time) {
        // Whole minutes first, then hours and the remainder: 5,430,000 ms is 90 minutes, giving
        // {1, 30}.
        long minutes = time / 60000L;
        return new long[]{minutes / 60, minutes % 60};
    }

    /** "HH:mm:ss" of a duration in ms. */
    public static String getHHmmss(int time) {
        // Seconds from ms, then split: 3,725,000 ms is 3725 s, giving "01:02:05". An int limits
        // the duration to about 24.8 days.
        int seconds = time / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
                seconds % 60);
    }

    /** A saved duration in seconds (as the day tables keep it) as "1h 5m" ("5m" under an hour). */
    public static String getSaverTime(Context context, long time) {
        // Seconds are turned into ms first: 7260 s is 121 minutes, giving "2h 1m". The context is
        // not used.
        long[] hm = getHMStringByTime(time * 1000);
        return hm[0] > 0 ? hm[0] + "h " + hm[1] + "m" : hm[1] + "m";
    }

    public static String getTimeHMString(long time) {
        return getTimeString(time, "HH:mm");
    }

    public static String getDateStringForToday() {
        // Compact day key; closeBoostCharging stores it as close_smart_lock_date.
        return getTimeString(System.currentTimeMillis(), "yyyyMMdd");
    }

    public static String getDateStringForToday2() {
        return getTimeString(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** The Facebook id of the signed-in user kept in friend_info_fb; "" when there is none. */
    public static String getMyFbid(Context context) {
        try {
            // An empty or malformed value, or one without an id, throws and falls through to the
            // empty string.
            return new JSONObject(SharedPrefsProvider.getLocalStatShared(context).getString("friend_info_fb", "")).getString("id");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTodayDate() {
        return getTimeString(System.currentTimeMillis(), "MM-dd-yyyy");
    }

    public static String getTodayMMyyyy() {
        return getTimeString(System.currentTimeMillis(), "MM-yyyy");
    }

    public static String getDateStringFromLong(long time) {
        return getTimeString(time, "yyyy/MM/dd");
    }

    /** "MM-dd-yyyy": the charge records' date (ChargeRecordDao matches month + "-%-" + year). */
    public static String getDateStringFromLong2(long time) {
        return getTimeString(time, "MM-dd-yyyy");
    }

    /** The "MM-dd-yyyy" date n days before the given "MM-dd-yyyy" date. */
    public static String getNDaybefore(String date, int n) {
        try {
            // Parsed and printed with the same pattern, and the calendar arithmetic crosses months
            // and leap days: "03-02-2024" with n 3 gives "02-28-2024". Unparseable input gives "".
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, -n);
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /** The day of month of a "MM-dd-yyyy" date, e.g. "03-05-2024" gives "5". */
    public static String getDayFromDate(String date) {
        try {
            // Characters 3 and 4 hold the day, and parseInt drops its leading zero. Input that is
            // too short or not numeric there comes back unchanged.
            return String.valueOf(Integer.parseInt(date.substring(3, 5)));
        } catch (Exception e) {
            return date;
        }
    }

    /** Midnight that starts the day num days before today. */
    public static long getDayStartTime(int num) {
        // num 0 is today's midnight, 1 is yesterday's and -1 is tomorrow's, all in the default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -num);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last ms of the day num days before today. */
    public static long getDayEndTime(int num) {
        // Midnight of the following day minus 1 ms: num 0 gives today at 23:59:59.999.
        return getDayStartTime(num - 1) - 1;
    }

    public static int getHourInYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Hour of day, 0 to 23, in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getTodayDayInYear() {
        // Day of year, 1 to 366, so it restarts each January.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** Calendar.DAY_OF_WEEK of today: Sunday = 1 ... Saturday = 7. */
    public static int getWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** True when the hour of now is in [startHour, endHour). */
    public static boolean isBetweenValidTime(int startHour, int endHour) {
        int hour = getHour();
        // Start inclusive, end exclusive: 9 and 17 match from 09:00 to 16:59.
        return hour >= startHour && hour < endHour;
    }

    /** Whole calendar days from the day of start to the day of end. */
    public static int daysBetween(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        // Each instant is moved to local wall time using the zone and daylight offsets in force at
        // that instant, and then the day numbers are compared; floorDiv keeps times before 1970 on
        // the right day. E.g. 23:00 to 01:00 the next day counts as 1, though only two hours pass.
        long startDay = start + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        calendar.setTimeInMillis(end);
        long endDay = end + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) (Math.floorDiv(endDay, DAY) - Math.floorDiv(startDay, DAY));
    }

    /** Days since this app was first installed. */
    public static int getInstallDateBetweenNow(Context context) {
        try {
            // firstInstallTime is kept across updates; a failed lookup gives 0.
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return daysBetween(installed, System.currentTimeMillis());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The weekdays of a schedule, stored as "1,3,5" (Monday = 1 ... Sunday = 7). */
    public static int[] getWeekdaysIntArray(String weekdays) {
        // Null or empty gives an empty array. Each part is trimmed, so "1, 3" works, but a part
        // that is not a number throws NumberFormatException to the caller.
        if (TextUtils.isEmpty(weekdays)) {
            return new int[0];
        }
        String[] parts = weekdays.split(",");
        int[] days = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            days[i] = Integer.parseInt(parts[i].trim());
        }
        return days;
    }

    // ==================== sizes and numbers ====================

    /** 0 = B, 1 = KB, 2 = MB, 3 = GB. */
    public static int getUnit(long size) {
        // Divides by 1024 while the value reaches 1024, stopping at GB: 1,572,864 is 1.5 MB, unit
        // 2. Terabyte sizes stay in GB.
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < 3) {
            value /= 1024;
            unit++;
        }
        return unit;
    }

    public static String getUnitString(long size) {
        // Indexed by getUnit, so the label always matches the scaled number.
        return new String[]{"B", "KB", "MB", "GB"}[getUnit(size)];
    }

    private static String sizeNumber(long size, int decimals) {
        // Scales by 1024 to the unit's power and rounds half up: formatSize3 of 1536 gives "2".
        return new BigDecimal(size / Math.pow(1024, getUnit(size)))
                .setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The number part of a byte size in the unit getUnitString gives, e.g. 1536 gives "1.50". */
    public static String formatSize(long size) {
        return sizeNumber(size, 2);
    }

    public static String formatSize3(long size) {
        return sizeNumber(size, 0);
    }

    public static String valueToDiskSize(long size) {
        // Number and unit with a space, e.g. "1.50 KB"; the one-decimal form below leaves the
        // space out, as in "1.5KB".
        return formatSize(size) + " " + getUnitString(size);
    }

    public static String valueToDiskSizeOneDot(long size) {
        return sizeNumber(size, 1) + getUnitString(size);
    }

    public static String getMAHRound(double mah) {
        // One decimal, rounded half up: 1234.56 gives "1234.6". The power form below keeps two
        // decimals.
        return new BigDecimal(mah).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getPowerRound(double power) {
        return new BigDecimal(power).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // ==================== strings ====================

    public static String MD5Encode(String text) {
        try {
            // The UTF-8 bytes are hashed and each byte written as two lowercase hex digits, 32
            // characters in all. Any failure, such as null text, gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Drops the characters a file or title may not hold. */
    public static String filter(String text) {
        // Removes backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe, CR, LF and tab; null gives "".
        return text == null ? "" : text.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
    }

    public static String upperFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The English locale keeps the casing the same whatever the device language: "battery"
        // gives "Battery". Null or empty text comes back as it is.
        return text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
    }

    /** A cache rule's path with its package placeholder ("%s") replaced by the package name. */
    public static String replacepathutilchar(String path, String packageName) {
        // Every %s is replaced: "Android/data/%s/cache" with package com.example.app gives
        // "Android/data/com.example.app/cache".
        return path == null ? "" : path.replace("%s", packageName);
    }

    // ==================== packages ====================

    public static Drawable getPackageIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // An app that is not installed gets the system's default activity icon.
            return pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static Bitmap getPackageIconByBitmap(Context context, String packageName) {
        Drawable icon = getPackageIcon(context, packageName);
        // A bitmap icon is returned as it is, not copied, so callers share it with the drawable.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size. Sizes of 0 or -1, as colour drawables
        // report, become 1 so that createBitmap gets a valid size.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /** The app's label, or the package name when it is not installed. */
    public static String getNameByPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        // True when the package is in a running process's package list or is the process's own
        // name; a null process list means false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(packageName)) {
                            return true;
                        }
                    }
                }
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission is granted at install, so there is nothing to check.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /** The app-lock list, stored as a JSON array of package names under "locked_apps". */
    public static List<String> getLockedApp(SharedPreferences preferences) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list; malformed JSON keeps the names
            // read before the error.
            JSONArray array = new JSONArray(preferences.getString("locked_apps", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The description of the applied skin: the skin of the saved list ("skin") whose charging_skin
     * is the first file of the "charging_skin" setting, described as SkinListAdapter shows it; "" for
     * the default.
     */
    public static String getSelectedSkinName(Context context) {
        SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(context);
        String selected = settings.getString("charging_skin", "");
        try {
            JSONArray skins = new JSONArray(settings.getString("skin", "[]"));
            // When no skin is selected, the loop condition ends the loop at once and the method
            // returns "".
            for (int i = 0; i < skins.length() && !TextUtils.isEmpty(selected); i++) {
                JSONObject skin = skins.getJSONObject(i);
                // The setting may list several files separated by commas; only the first one
                // identifies the skin.
                if (selected.split(",")[0].equals(skin.getString("charging_skin"))) {
                    boolean zh = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
                    // Chinese resources take desc_cn and every other language takes desc_en. A
                    // skin object missing the key ends the search with "".
                    return skin.getString(zh ? "desc_cn" : "desc_en");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ==================== server configuration ====================

    /**
     * Reads the configuration JSON the server sends (decrypted): each key names a section of
     * AppSettings, each section's keys name its fields. Missing or bad sections stay null.
     */
    public static AppSettings getServerConfigration(String json) {
        // Never null: an empty string or a failed parse gives an AppSettings with every section
        // null, which the getters below replace with defaults or treat as false.
        AppSettings settings = new AppSettings();
        if (TextUtils.isEmpty(json)) {
            return settings;
        }
        try {
            bind(settings, new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Reads the house-ad SDK's "Lion family" list that LocalService hands to the remote service: a
     * JSON array of promoted apps, each object's keys naming PromoAdInfo's fields. Empty or bad
     * data gives an empty list.
     */
    public static List<PromoAdInfo> getLionFamilyAdData(String json) {
        List<PromoAdInfo> ads = new ArrayList<PromoAdInfo>();
        if (TextUtils.isEmpty(json)) {
            return ads;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                PromoAdInfo ad = new PromoAdInfo();
                // An element that fails to parse ends the loop; the ads before it are kept.
                bind(ad, array.getJSONObject(i));
                ads.add(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    public static AppSettings getLocalServerConfigration(Context context) {
        // Reparsed on every call. This getter reads the local statistics store, while the remote
        // getter below reads the remote service's store under the same key.
        return getServerConfigration(SharedPrefsProvider.getLocalStatShared(context)
                .getString("server_configurations", ""));
    }

    public static AppSettings getRemoteServerConfigration(Context context) {
        return getServerConfigration(SharedPrefsProvider.getRemoteStatShared(context)
                .getString("server_configurations", ""));
    }

    public static SwipeSetting getLocalSwipeSetting(Context context) {
        // The search section holds the swipe settings; when it is absent, a default SwipeSetting
        // is used.
        SwipeSetting setting = getLocalServerConfigration(context).searchConfig;
        return setting != null ? setting : new SwipeSetting();
    }

    public static AutoSaveBatteryConfig getLocalAutoBatterySaverSetting(Context context) {
        AutoSaveBatteryConfig config = getLocalServerConfigration(context).autoSaveBatteryConfig;
        return config != null ? config : new AutoSaveBatteryConfig();
    }

    public static FlagState getRemoteServerExternalMagicSetting(Context context) {
        // Reads the remote store, unlike the local getters around it; an absent section gives a
        // default FlagState.
        FlagState setting = getRemoteServerConfigration(context).flagState;
        return setting != null ? setting : new FlagState();
    }

    public static boolean isAdUserLocal(Context context) {
        // Both ad-user flags live in the alarmConfig section, and both read false when it is
        // absent.
        AdUserSetting setting = getLocalServerConfigration(context).alarmConfig;
        return setting != null && setting.adUser;
    }

    public static boolean isNormalUserShowSmartLockLocal(Context context) {
        AdUserSetting setting = getLocalServerConfigration(context).alarmConfig;
        return setting != null && setting.normalUserShowSmartLock;
    }

    public static boolean isShowAdButtonFlash(Context context) {
        MiscConfig config = getLocalServerConfigration(context).miscConfig;
        // Both misc flags read false when the misc section is absent.
        return config != null && config.adButtonFlash;
    }

    public static boolean isShowLockScreenAd(Context context) {
        MiscConfig config = getLocalServerConfigration(context).miscConfig;
        return config != null && config.lockScreenAd;
    }

    /** The ad unit the server gives for a placement (key "admob_" + placement), else def. */
    public static String getAdmobAdId(Context context, String placement, String def) {
        // E.g. placement "home" looks up "admob_home" in the server's string map; a missing, null
        // or empty value gives def.
        return adId(context, "admob_" + placement, def);
    }

    public static String getFbAdId(Context context, String placement, String def) {
        return adId(context, "fb_" + placement, def);
    }

    private static String adId(Context context, String key, String def) {
        StringMapHolder ids = getLocalServerConfigration(context).stringMap;
        String id = ids == null || ids.values == null ? null : ids.values.get(key);
        return TextUtils.isEmpty(id) ? def : id;
    }

    public static boolean isAutoSaveBattery(Context context, long screenOffTime) {
        return getLocalAutoBatterySaverSetting(context).isAutoSaveBattery(context, screenOffTime);
    }

    /**
     * The rule of the server's switch sections: mode 1 turns the feature on; mode 2 turns it on
     * once at least n days (drawn in [minDays, maxDays]) lie between since and the last server
     * sync. since = 0 means never.
     */
    static boolean isServerOpen(Context context, int mode, int minDays, int maxDays, long since) {
        if (mode == 1) {
            return true;
        }
        if (mode == 2) {
            // n is drawn on every call: min 2 and max 4 give nextInt(3), so n is 2, 3 or 4. A max
            // below min makes n equal to min.
            int n = minDays + new Random().nextInt(Math.max(0, maxDays - minDays) + 1);
            long syncServerTimeLast = SharedPrefsProvider.getLocalStatShared(context)
                    .getLong("sync_server_time_last", 0L);
            // Both times must be set. E.g. since a Monday with the last sync on Thursday is 3
            // days, which opens when n is 2 or 3. Any mode other than 1 or 2 stays off.
            return since > 0L && syncServerTimeLast > 0L && daysBetween(since, syncServerTimeLast) >= n;
        }
        return false;
    }

    /** Fills obj's public fields from the keys of the same names. */
    private static void bind(Object obj, JSONObject json) throws Exception {
        // getFields lists public fields, inherited ones included. Keys that are missing or JSON
        // null are skipped, so field initialisers keep their defaults.
        for (Field field : obj.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())
                    || json.isNull(field.getName())) {
                continue;
            }
            try {
                field.set(obj, value(field.getGenericType(), json.get(field.getName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Object value(Type type, Object raw) throws Exception {
        // A generic field such as List<String> is handled by its raw class, and the type arguments
        // decide how the elements convert.
        Class<?> cls = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (cls == int.class || cls == Integer.class) {
            // Numbers must arrive as JSON numbers: a quoted "5" is a String, so the cast throws
            // and the field is left unset.
            return ((Number) raw).intValue();
        } else if (cls == long.class || cls == Long.class) {
            return ((Number) raw).longValue();
        } else if (cls == double.class || cls == Double.class) {
            return ((Number) raw).doubleValue();
        } else if (cls == float.class || cls == Float.class) {
            return ((Number) raw).floatValue();
        } else if (cls == boolean.class || cls == Boolean.class) {
            // Accepts true, or any value whose text is "1" or "true", so the number 1 also counts;
            // anything else is false.
            return raw instanceof Boolean ? raw : "1".equals(String.valueOf(raw))
                    || "true".equals(String.valueOf(raw));
        } else if (cls == String.class) {
            // Any JSON value becomes its text, e.g. 5 becomes "5".
            return String.valueOf(raw);
        } else if (cls == JSONObject.class || cls == JSONArray.class) {
            // JSON objects and arrays are stored raw for fields declared with those types.
            return raw;
        } else if (Map.class.isAssignableFrom(cls)) {
            // Keys stay strings, and each value converts by the map's declared value type.
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            Map<String, Object> map = new HashMap<>();
            JSONObject json = (JSONObject) raw;
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(valueType, json.get(key)));
            }
            return map;
        } else if (List.class.isAssignableFrom(cls)) {
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) raw;
            for (int i = 0; i < array.length(); i++) {
                // Each element converts by the list's element type, so a list of sections builds
                // one section per JSON object.
                list.add(value(itemType, array.get(i)));
            }
            return list;
        }
        // Any other type is a nested section, built with its no-arg constructor and filled the
        // same way, so sections need public no-arg constructors.
        Object section = cls.newInstance();
        bind(section, (JSONObject) raw);
        return section;
    }

    // ==================== switches ====================

    public static boolean isOpenBoostChargingLocal(Context context) {
        // Default true: the charging lock screen stays on until it is switched off.
        return SharedPrefsProvider.getLocalSettingShared(context).getBoolean("boost_charging", true);
    }

    /** Turns the charging lock screen on, as its switch in Settings does. */
    public static void openBoostCharging(Context context) {
        setBoostCharging(context, true);
    }

    public static void closeBoostCharging(Context context) {
        setBoostCharging(context, false);
        // The day of closing is kept in yyyyMMdd form.
        SharedPrefsProvider.getLocalSettingShared(context).edit()
                .putString("close_smart_lock_date", getDateStringForToday()).commit();
    }

    private static void setBoostCharging(Context context, boolean open) {
        // commit writes synchronously before the event is posted, so a subscriber that reads the
        // setting sees the new value.
        SharedPrefsProvider.getLocalSettingShared(context).edit().putBoolean("boost_charging", open)
                .commit();
        PowerSwitch event = new PowerSwitch();
        event.setSwitcher(open);
        EventBus.getDefault().post(event);
    }

    public static boolean isOpenAutoSaverLocal(Context context) {
        // Default false: auto saver stays off until it is turned on.
        return SharedPrefsProvider.getLocalSettingShared(context).getBoolean("auto_saver", false);
    }

    public static void openAutoSaver(Context context) {
        setAutoSaver(context, true);
    }

    /** Turns auto saver off and keeps the time, from which the server may turn it on again. */
    public static void closeAutoSaver(Context context) {
        setAutoSaver(context, false);
        // Kept in the statistics store, not in the settings store that holds the switch.
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putLong("last_close_auto_save_time", System.currentTimeMillis()).commit();
    }

    private static void setAutoSaver(Context context, boolean open) {
        SharedPrefsProvider.getLocalSettingShared(context).edit().putBoolean("auto_saver", open)
                .commit();
        AutoSaverEvent event = new AutoSaverEvent();
        event.setSwitcher(open);
        EventBus.getDefault().post(event);
    }

    /** The swipe switch was set by the user: keep it and have the remote service follow. */
    public static void updateSwipeStatus(Context context, boolean open) {
        SharedPrefsProvider.getLocalSettingShared(context).edit().putBoolean("swipe_status", open)
                .commit();
        // Only closing records its time; opening leaves the last close time as it was.
        if (!open) {
            SharedPrefsProvider.getLocalStatShared(context).edit()
                    .putLong("last_close_swipe_time", System.currentTimeMillis()).commit();
        }
        ForceStopEvent event = new ForceStopEvent();
        event.swipeStatus = open;
        EventBus.getDefault().post(event);
    }
}
