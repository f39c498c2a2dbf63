// Stand-in for Google Play services' advertising-id client: there is no advertising id, and ad tracking is limited.
package unnamed;

import android.content.Context;

public class AdIdHelper {
    public static final class AdIdInfo {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }

    /**
     * Never blocks, unlike the Play services call.
     */
    public static AdIdInfo getAdvertisingIdInfo(Context context) {
        return new AdIdInfo();
    }
}
