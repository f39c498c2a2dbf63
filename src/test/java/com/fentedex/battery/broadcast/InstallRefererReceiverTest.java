/*
 * Drives the install-referrer receiver under Robolectric and checks what it leaves behind: the
 * channel and sub-channel it writes to the local stat preferences, the channel it broadcasts
 * onward, and the channel report a stub server receives. The first test calls the receiver
 * directly, so its preference writes can be read back at once. The second goes through normal
 * broadcast dispatch, so it polls TestState.waitFor on a flag or on the last broadcast before
 * asserting. Each test starts by calling TestState.reset.
 */
package com.fentedex.battery.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import example.server.StubServer;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import unnamed.SharedPrefsProvider;

/** Job 55: the install referrer decides the channel, which goes on to the remote process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InstallRefererReceiverTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * Calls onReceive on a fresh receiver directly rather than broadcasting, so the stored values
     * are readable on return. The result joins channel and sub_ch with "/", each defaulting to
     * empty, so a referrer that sets no sub-channel gives e.g. "gp_new/".
     */
    private static String channelOf(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        new InstallRefererReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(app);
        return stat.getString("channel", "") + "/" + stat.getString("sub_ch", "");
    }

    @Test
    public void theReferrerDecidesTheChannel() {
        // The campaign name arrives URL-encoded and is expected back as summer_sale, with its
        // space turned into an underscore.
        assertEquals("lion_adw/summer_sale", channelOf("campaignid=summer%20sale&network=g"));
        assertEquals("gp_new/", channelOf("utm_source=google-play&utm_medium=organic"));
        assertEquals("facebook/fb_ad", channelOf("utm_source=fb&utm_medium=fb_ad"));
        assertEquals("mine/x", channelOf("channel=mine&sub_ch=x"));

        // Every broadcast the app sent is recorded in order; the last one follows the fourth
        // channelOf call, so it must carry "mine".
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("remote_channel_update", last.getAction());
        assertEquals("mine", last.getStringExtra("channel"));
    }

    @Test
    public void anOpenedAppSendsItsChannelToTheCollectorOnce() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the app was opened once (the splash counts it), then Play delivers the referrer
        SharedPrefsProvider.getLocalStatShared(app).edit().putInt("lanuch_times", 1).commit();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=fb&utm_medium=fb_ad"));
        // the sender's last step, after both requests were answered
        TestState.waitFor(() -> SharedPrefsProvider.getLocalStatShared(app).getBoolean("is_posted_channel", false));
        List<JSONObject> sent = server.telemetry().stream().map(t -> t.optJSONObject("request"))
                .filter(r -> "aid_sig_ch".equals(r.optString("type"))).collect(Collectors.toList());
        assertEquals("collector.example", server.telemetry().get(0).getString("host"));
        // Both client requests must be of type aid_sig_ch and carry the same channel fields, which
        // the loop below checks.
        assertEquals(2, sent.size());
        for (JSONObject request : sent) {
            assertEquals("facebook", request.getString("ch"));
            assertEquals("fb_ad", request.getString("sub_ch"));
            assertEquals("facebook", request.getString("from"));
            assertEquals("utm_source=fb&utm_medium=fb_ad", request.getString("referrer"));
        }
        // Summing the client numbers checks that both are present without depending on which
        // request was answered first.
        assertEquals(15, sent.get(0).getInt("client") + sent.get(1).getInt("client")); // clients 11 and 4

        // a later referrer is not sent again
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "channel=mine"));
        // the receiver has taken it (its last step passes the channel on), past its choice not to send
        TestState.waitFor(() -> {
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            return "mine".equals(broadcasts.get(broadcasts.size() - 1).getStringExtra("channel"));
        });
        // Still two entries: the wait above makes sure the second referrer was handled before this
        // count, so a third request would have shown up here.
        assertEquals(2, server.telemetry().size());
    }
}
