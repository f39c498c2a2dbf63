/*
 * Record with a text label (empty by default), optional icon and time.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 带图标
 * 
 */
public class IconItemBean extends RecordBase {

    public String text = ""; //$NON-NLS-1$

    public Drawable icon = null;

    public long time = 0;
}
