/*
 * Launchable app entry. The ResolveInfo constructor derives the component, a launcher intent, the
 * app label and an icon cached through ImageLoader. Deletion and bulk saving go to FavoriteLoader
 * storage, and a single entry is matched by its intent URI.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.ArrayList;

public final class AppShortcut extends PackageInfoHolder {
  public Bitmap icon;
  public ComponentName component;
  public Intent intent;

  public AppShortcut() {
    super();
    // An order of 1 marks app entries; ToolItem sets 2.
    this.order = 1;
  }

  public AppShortcut(PackageManager pm, ResolveInfo info) {
    super();
    String packageName = info.activityInfo.applicationInfo.packageName;
    component = new ComponentName(packageName, info.activityInfo.name);
    // NEW_TASK lets the intent start from a non-activity context, and RESET_TASK_IF_NEEDED returns
    // an existing task of the app to its launch state.
    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(component)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    this.order = 1;
    PackageInfo packageInfo = null;
    try {
      packageInfo = pm.getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    this.label = packageInfo.applicationInfo.loadLabel(pm).toString();
    icon =
        ImageLoader.getInstance().loadImage(packageName, SwipeMenuManager.getInstance().getGlobalContext());
  }

  public String getPackageName() {
    return PackageInfoHolder.getPackageName(intent);
  }

  public int delete(Context context) {
    // The stored entry is matched by intent.toUri(0), so intent must be set, as the ResolveInfo
    // constructor does.
    return FavoriteLoader.deleteItemAppSPData4Intent(context, intent.toUri(0));
  }

  public void deleteAll(Context context) {
    FavoriteLoader.deleteItemAppSPData();
  }

  public void bulkInsert(Context context, ArrayList<AppShortcut> infos) {
    FavoriteLoader.setItemAppSPData(infos, context);
  }
}
