/*
 * Turns FunctionInfo records into AppResourceItem entries, taking at most the first nine and
 * falling back to default resources when reading one fails.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class FunctionListBuilder {


    /**
     * Each item is added through finally, even when its fields cannot all be read. For example, 12
     * infos give 9 items. If getString throws for an info, the default name and background are
     * filled in. sortOrder keeps the value from getIconRes unless that was 0.
     */
    public static ArrayList<AppResourceItem> getFunctionList(Context context, List<FunctionInfo> functionInfos) {
        ArrayList<AppResourceItem> list = new ArrayList<>();
        if (functionInfos != null && functionInfos.size() > 0) {
            final int icoMaxCount = 9;
            int tempCount = functionInfos.size() > icoMaxCount ? icoMaxCount : functionInfos.size();
            for (int i = 0; i < tempCount; i++) {
                FunctionInfo info = functionInfos.get(i);
                AppResourceItem item = new AppResourceItem();
                try {
                    // Fields are assigned in this order. Any field after a throwing call keeps its
                    // initial value for the catch block to test and replace.
                    item.iconRes = info.getId();
                    item.sortOrder = info.getIconRes();
                    item.titleRes = info.getTitleRes();
                    item.label = context.getResources().getString(info.getTitleRes());
                    item.index = info.getBackgroundRes();
                } catch (Exception e) {
                    if (TextUtils.isEmpty(item.label)) {
                        item.label = context.getResources().getString(R.string.easy_swipe_name);
                        item.titleRes = R.string.easy_swipe_name;
                    }
                    if (item.sortOrder == 0) {
                        item.sortOrder = R.drawable.swipe_ico_default;
                    }
                    if (item.index == 0) {
                        item.index = R.drawable.swipe_angle_item_bg;
                    }

                } finally {
                    list.add(item);
                }
            }
        }
        return list;
    }


}
