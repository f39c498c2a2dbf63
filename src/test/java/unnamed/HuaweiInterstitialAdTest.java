/*
 * Drives HuaweiInterstitialAd through a load when no ad can be obtained for any id, recording each
 * listener callback in order. The main looper is idled so that callbacks posted to it run before
 * the assertions. The test then checks that the whole id list was tried, that a single failure was
 * reported, and that showing returns false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Without an ad to be had, the Huawei interstitial tries each of its ids, then reports failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuaweiInterstitialAdTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void loadWithoutAdTriesEveryIdThenFailsAndShowsNothing() {
        HuaweiInterstitialAd ad = new HuaweiInterstitialAd(RuntimeEnvironment.getApplication());
        // Adds a second id so the ad has more than one to try; adIndex is expected to end at 2,
        // past both ids.
        ad.adIds.add("SECOND_HUAWEI_AD_ID");
        final List<String> events = new ArrayList<>();
        // Each callback appends its own name, so the assertion below checks both which callbacks
        // ran and how many times.
        ad.loadListener = new AdWrapper.AdLoadListener() {
            @Override
            public void loaded(AdWrapper item) {
                events.add("loaded");
            }

            @Override
            public void loadFailed(AdWrapper item) {
                events.add("loadFailed");
            }

            @Override
            public void showedAd(AdWrapper item) {
                events.add("showedAd");
            }
        };

        ad.loadAd();
        // Runs the work posted to the main looper so that the load attempts and the listener calls
        // complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only one loadFailed is reported, after every id has failed, not one per id, and neither
        // loaded nor showedAd ever fires.
        assertEquals(Arrays.asList("loadFailed"), events);
        assertEquals(2, ad.adIndex);
        // With nothing loaded, showAd returns false instead of showing.
        assertFalse(ad.showAd());
    }
}
