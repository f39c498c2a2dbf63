/*
 * Holds one list of ToolItem that is created on the first set and then reused across calls.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class SwipeToolsHolder {
    public ArrayList<ToolItem> allSwipeTools;

    public SwipeToolsHolder(Context context) {
    }

    /**
     * Clears the held list and copies the items in, so later changes to the caller's list do not
     * reach it.
     */
    public final void setAllSwipeTools(ArrayList<ToolItem> items) {
        if (this.allSwipeTools == null) {
            this.allSwipeTools = new ArrayList<>();
        }
        this.allSwipeTools.clear();
        this.allSwipeTools.addAll(items);
    }
}
