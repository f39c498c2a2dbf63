/*
 * Static helpers. They convert dp to pixels and read the status bar height by reflection on the
 * platform's internal dimension resources. They also check whether a package is installed, drop
 * repeated packages from resolve results, and show a top-aligned toast with HTML text.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.quick.easyswipe.swipe.common.view.SwipeToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppUtils {

  public static int dp2px(Context context, float dipValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 rounds to the nearest pixel before truncation: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (int) (dipValue * scale + 0.5F);
  }

  public static int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    // Any reflection or resource failure is printed and leaves the height at 0.
    try {
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object o = c.newInstance();
      Field field = c.getField("status_bar_height");
      int x = (int) field.get(o);
      statusBarHeight = context.getResources().getDimensionPixelSize(x);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusBarHeight;
  }

  public static boolean isAppInstalled(Context context, String packageName) {
    PackageInfo packageInfo = null;
    try {
      // getPackageInfo throws for an unknown package; the swallowed exception leaves packageInfo
      // null, so the result is false.
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (Exception e) {
    }
    return packageInfo != null;
  }

  public static List<ResolveInfo> removeRepeat(List<ResolveInfo> resolveInfos) {
    // Keys are package names, so a later entry for a package replaces an earlier one and one
    // activity per package remains; HashMap leaves the output order unspecified.
    HashMap<String, ResolveInfo> maps = new HashMap<>();
    for (ResolveInfo resolveInfo : resolveInfos) {
      maps.put(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo);
    }
    List<ResolveInfo> results = new ArrayList<>();
    for (Object resolveInfo : maps.values()) {
      results.add((ResolveInfo) resolveInfo);
    }
    return results;
  }

  public static void swipeToast(Context context, String message) {
    final SwipeToast toastView =
        (SwipeToast) LayoutInflater.from(context).inflate(R.layout.swipe_toast, null);
    toastView.setHtmlText(message);
    Toast toast = new Toast(context);
    // TOP gravity with zero offsets pins the custom toast view to the top edge.
    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setView(toastView);
    toast.show();
  }
}
