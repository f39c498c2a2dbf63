// Stand-in for the house-ad ("Lion family") SDK's AdManager: it never has ad data, so it hands out no ads.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static AdManager getInstance(Context context) {
        return getInstance();
    }

    public void setLanguage(String language) {
    }

    public void initAdData(boolean continueAction) {
    }

    public boolean isDataOK(String placement) {
        return false;
    }

    public PromoAdInfo getAd(String placement) {
        return null;
    }

    public List<PromoAdInfo> getMultiAds(String placement, boolean filter) {
        return new ArrayList<PromoAdInfo>();
    }
}
