/*
 * Checks two signed-out screens of the older app against a local server that is started once for
 * the class: the welcome page must show its sign-in block, and the saver ranking must place this
 * device among others by saved time. Each competing device is entered by writing a device id and a
 * saved time, sending them through the rank client and waiting for its callback. The id and the
 * saved-time preference are shared state that later calls overwrite, so the order of the helper
 * calls decides which device the screen treats as itself.
 */
package com.fentedex.battery.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.SaverRankListActivity;
import com.fentedex.battery.bean.RankListResponse;
import com.fentedex.battery.net.DataCallback;
import com.fentedex.battery.net.RankServerClient;

import example.server.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job 57, signed out (the Facebook stand-in has no user): the welcome page offers sign-in, and the
 * saver ranking of the older screens, ranked by the server stand-in from the saved times the
 * devices send (needs the surefire argLine's hosts file and trust store).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SaverRankListTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * The application context whose content resolver and preferences the helpers write to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every submit and the screen's own request go to it.
        StubServer.start();
    }

    @Test
    public void rankingPlacesThisDeviceBySavedTime() throws Exception {
        // Saved times are in milliseconds: 10 * 60000 is 600000 ms, which the ranking shows as 10
        // min.
        submit("saver-a", 10 * 60000L);
        submit("saver-b", 20 * 60000L);
        // This device is written but never submitted. It can only reach the ranking through the
        // screen's own request, which the 15 min row shows, so it must be the last device set
        // before the screen opens.
        setDevice("saver-me", 15 * 60000L);

        SaverRankListActivity activity = Robolectric.buildActivity(SaverRankListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list);
        // The adapter is only set once the server has answered, so the rows are read after this
        // wait.
        TestState.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertNotNull("no ranking shown", adapter);
        // One header row, then the three ranked devices.
        assertEquals(4, adapter.getCount());
        assertEquals("3 users are saving battery", row(list, 0).getText().toString());
        // Rows are ordered by saved time, largest first: 20, then 15, then 10 min.
        assertEquals("No.1 saver-b saved 20 min", row(list, 1).getText().toString());
        assertEquals("No.2 saver-me saved 15 min", row(list, 2).getText().toString());
        // Only this device's row is drawn in the highlight colour.
        assertEquals(Color.parseColor("#31BE1D"), row(list, 2).getCurrentTextColor());
        assertEquals("No.3 saver-a saved 10 min", row(list, 3).getText().toString());
    }

    @Test
    public void welcomeOffersFacebookSignInWhileNoOneIsSignedIn() {
        com.fentedex.battery.activity.WelcomeDescActivity welcome =
                Robolectric.buildActivity(com.fentedex.battery.activity.WelcomeDescActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());
    }

    private TextView row(ListView list, int position) {
        // Asks the adapter for a new row view instead of reading a laid-out child, so every
        // position can be checked whether or not it is on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
    }

    private void setDevice(String id, long savedTime) {
        // The test relies on the rank client taking the device id and the saved time from these
        // two places when it builds a request, so both are written before each send.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        context.getSharedPreferences("total_save_time_sf", 0).edit().putLong("total_save_time", savedTime).commit();
    }

    private void submit(String id, long savedTime) throws Exception {
        setDevice(id, savedTime);
        // Holds either the response or a status-and-body string, so the wait ends on failure as
        // well and the class check below then fails the test.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        new RankServerClient(context).getRankListInfo(new DataCallback<RankListResponse>() {
            @Override
            public void onSuccess(RankListResponse data) {
                answer.set(data);
            }

            @Override
            public void onFailure(int statusCode, String rawData) {
                answer.set(statusCode + " " + rawData);
            }
        });
        TestState.waitFor(() -> answer.get() != null);
        assertEquals(RankListResponse.class, answer.get().getClass());
    }
}
