// Stand-in for the ad SDK's priority manager (the server-driven order of ad networks per placement):
// it fetches no priority data, so every placement gets an empty list and its caller's default.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PriorityManager {
    private static PriorityManager instance;

    public static synchronized PriorityManager getInstance(Context context) {
        if (instance == null) {
            instance = new PriorityManager();
        }
        return instance;
    }

    public void setFirstLaunch(long firstLaunch) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setFirstSynServerConfigTime(long time) {
    }

    public void getAdPriorityData() {
    }

    public List<String> getPriorityList(String placement) {
        return new ArrayList<String>();
    }
}
