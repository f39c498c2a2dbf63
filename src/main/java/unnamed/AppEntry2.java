/*
 * Mutable holder of an app's name, package, icon, size and mode marker (default -1).
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 应用条目实体类 - 封装单应用的展示与占用空间信息
 * 功能：存储应用的图标、名称、包名、占用空间，提供模式标记字段
 */
public final class AppEntry2 {
    public String appName;
    public double size = 0;
    public String packageName;
    public int mode = -1;
    public Drawable icon;

}
