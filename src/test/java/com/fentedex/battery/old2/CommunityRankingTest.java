/*
 * Checks the community rankings while no user is signed in, with a local server started once for
 * the class. The daily CERs screen gets its ranking in the launching intent and must highlight the
 * row whose id matches this device. The weekly saver screen fetches its ranking from the server,
 * which sums each device's daily uploads inside the current week. Uploads are sent under whatever
 * device id was set last, so the order of setDevice and upload calls decides both what each device
 * sent and which device the screen treats as itself.
 */
package com.fentedex.battery.old2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.activity.EverydayCersActivity;
import com.fentedex.battery.sns.activity.WeekSaverRankActivity;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.client.DeviceDataClient;

import example.server.StubServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

/**
 * Job 57, the community rankings while nobody is signed in to Facebook: a day's CERs ranking
 * marks this device's row, and the weekly saver ranking of this device and its friends' devices
 * is ranked by the server stand-in from the daily data the devices sent (needs the surefire
 * argLine's hosts file and trust store).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityRankingTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Highlight colour of this device's row in the rankings.
     */
    private static final int GREEN = Color.parseColor("#31BE1D");

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void dailyCersRankingMarksThisDevicesRow() {
        // Set before the screen opens so the screen can match this id against the android ids in
        // the ranking.
        setDevice("cers-me");
        ArrayList<RankUser> ranking = new ArrayList<RankUser>();
        ranking.add(user("1", "cers-ann", "Ann", "120.5"));
        ranking.add(user("2", "cers-me", "Me", "80"));
        // The ranking travels in the intent; this screen makes no request.
        Intent intent = new Intent(context, EverydayCersActivity.class).putExtra("cersRank", ranking).putExtra("date", "2026-12-13");
        EverydayCersActivity activity = Robolectric.buildActivity(EverydayCersActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_everyday_rank);
        // Two header rows come before the two ranked users, so the users sit at positions 2 and 3.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("No.1 Ann 120.5 mg", row(list, 2).getText().toString());
        assertNotEquals(GREEN, row(list, 2).getCurrentTextColor());
        assertEquals("No.2 Me 80 mg", row(list, 3).getText().toString());
        assertEquals(GREEN, row(list, 3).getCurrentTextColor());
    }

    @Test
    public void weeklySaverRankingSumsTheWeekOfEachDevice() throws Exception {
        String today = BatteryUtils.getDateStringForToday2();
        // Save times are in seconds: 1200 shows as 20 min and 600 as 10 min.
        upload("week-ann", today, 1200);
        upload("week-bob", today, 600);
        upload("week-me", today, 500);
        // This day lies far outside the current week and must not be counted; if it were, this
        // device would lead by a wide margin.
        upload("week-me", "2000-01-01", 100000);
        // Three days ago falls within the week, so this device's total is 500 + 400 = 900 s, 15
        // min, which places it between the 1200 s and 600 s devices.
        upload("week-me", BatteryUtils.getTimeString(System.currentTimeMillis() - 3 * 86400000L, "yyyy-MM-dd"), 400);
        // Gives the two friend devices the nicknames the ranking shows. This device has no entry,
        // so it is listed by its own id.
        SharedPrefsProvider.getLocalStatShared(context).edit().putString("friend_info_deviceid",
                "[{\"android_id\":\"week-ann\",\"nickname\":\"Ann\"},{\"android_id\":\"week-bob\",\"nickname\":\"Bob\"}]").commit();

        // The last upload left the device id set to the week-me device, so that is the device this
        // screen ranks and highlights as itself.
        WeekSaverRankActivity activity = Robolectric.buildActivity(WeekSaverRankActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list);
        // Waits for the header plus three rows; the exact count below then rejects any extra row.
        TestState.waitFor(() -> list.getAdapter().getCount() >= 4);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("No.1 Ann 20 min", row(list, 1).getText().toString());
        assertEquals("No.2 week-me 15 min", row(list, 2).getText().toString());
        assertEquals(GREEN, row(list, 2).getCurrentTextColor());
        assertEquals("No.3 Bob 10 min", row(list, 3).getText().toString());
        TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_content);
        // This device beats only the 600 s device, hence 1.
        assertEquals("You saved more power than 1 users", header.getText().toString());
    }

    private TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
    }

    private static RankUser user(String rank, String androidId, String name, String value) {
        // Builds a ranking entry in the shape the ranking intents carry. Rank and value are
        // strings.
        RankUser user = new RankUser();
        user.rank = rank;
        user.androidId = androidId;
        user.name = name;
        user.value = value;
        return user;
    }

    private void setDevice(String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void upload(String device, String date, long saveTime) throws Exception {
        // The upload is credited to the device id in the secure setting, so the id is set first.
        setDevice(device);
        final AtomicReference<String> answer = new AtomicReference<String>();
        // Usage 100 and cers 1 are the same for every upload; only the date and the save time
        // vary.
        DeviceDataClient.uploadTodayData(context, Volley.newRequestQueue(context), date, 100, saveTime, 1, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                answer.set(errorCode + " " + errorMsg);
            }
        });
        // The callback fills the answer on both success and failure, so the wait always ends. A
        // failure string is not JSON, so the parse below then fails the test.
        TestState.waitFor(() -> answer.get() != null);
        assertNotNull(answer.get());
        // The server reports success as status code 0.
        assertEquals(0, new org.json.JSONObject(answer.get()).getJSONObject("status").getInt("code"));
    }
}
