/*
 * Holds one lazily created manager whose getPriorityList gives VIP users a one-item list and
 * everyone else the list PriorityManager keeps for the given name.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.PBApplication;

import java.util.ArrayList;
import java.util.List;

public final class PriorityListManager {
    private static PriorityListManager instance;

    private PriorityListManager() {}

    public static PriorityListManager initInstance(Context context, PBApplication application) {
        if (instance != null)
            return instance;
        instance = new PriorityListManager();
        return instance;
    }

    public final List<String> getPriorityList(Context context, String name) {
        boolean vip = AppUtils2.isVip(context);
        List<String> list;
        // The VIP check comes first, so for VIP users PriorityManager is never asked and the
        // result is always the single entry "none".
        if (vip) {
            list = new ArrayList<>();
            list.add("none");
        } else {
            list = PriorityManager.getInstance(context).getPriorityList(name);
        }
        return list;
    }
}
