/*
 * Selectable group holding a type code and a list of per-app power items.
 */
package unnamed;

import java.util.List;

public final class AppPowerGroup extends SelectableRecord {
    public int type = 0;
    public List<AppPowerItem> items = null;
}
