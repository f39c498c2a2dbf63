/*
 * Item record holding an index, icon and title resource ids, and a sort order.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

public final class AppResourceItem extends PackageInfoHolder {
  public int index;
  public int iconRes;
  public int titleRes;
  public int sortOrder;

  @SuppressWarnings("deprecation")
  public static BitmapDrawable getDrawableState(Context context, int id) {
    // The cast throws ClassCastException when the resource is not a bitmap drawable.
    return (BitmapDrawable) context.getResources().getDrawable(id);
  }
}
