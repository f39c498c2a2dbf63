/*
 * List entry with a title, second summary, icon and checked flag.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class SelectableItemBean extends RecordBase {
    public String title;
    public String summary2;
    public Drawable icon;
    public boolean checked;
}
