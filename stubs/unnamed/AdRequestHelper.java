// Stand-in for the ad code's request glue (test devices, targeting) around Google Mobile Ads:
// it gives a plain AdRequest builder.
package unnamed;

import com.google.android.gms.ads.AdRequest;

public final class AdRequestHelper {
    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
