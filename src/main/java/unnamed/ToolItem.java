/*
 * Tool entry identified by an action string, with an enabled flag and order 2. Deletion and bulk
 * saving go to SwipeToolsHelper storage.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class ToolItem extends PackageInfoHolder {
  public String action;
  public boolean enabled;

  public ToolItem() {
    super();
    this.order = 2;
  }

  public int delete(Context context) {
    // The stored tool is matched by its action string.
    return SwipeToolsHelper.deleteItemToolsSPData4Action(context, action);
  }

  public void deletedAll(Context context) {
    SwipeToolsHelper.deleteItemToolsSPData();
  }

  public void bulkInsert(Context context, ArrayList<ToolItem> tools) {
    SwipeToolsHelper.setItemToolsSPData(tools, context);
  }
}
