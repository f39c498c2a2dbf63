/*
 * Serializable display options with defaults (maxItems 100, minItems 10, perPage and pageSize 10,
 * offset 0); no code here ties the values together.
 */
package unnamed;

import java.io.Serializable;

public final class ScanSettings implements Serializable {
    /** 标题 */
    public String title;

    /** 是否显示角标 */
    public boolean showBadge = false;

    /** 是否显示图标 */
    public boolean showIcon = true;

    /** 是否允许清理 */
    public boolean allowClean = true;

    /** 最大数量 */
    public int maxItems = 100;

    /** 最小数量 */
    public int minItems = 10;

    /** 每页显示数量 */
    public int perPage = 10;

    /** 列表页面每页数量 */
    public int pageSize = 10;

    /** 偏移量 */
    public int offset = 0;

}
