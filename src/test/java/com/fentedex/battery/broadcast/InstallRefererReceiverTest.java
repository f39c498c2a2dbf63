package com.fentedex.battery.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.SharedPrefsProvider;

/** Job 55: the install referrer decides the channel, which goes on to the remote process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallRefererReceiverTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private static String channelOf(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        new InstallRefererReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(app);
        return stat.getString("channel", "") + "/" + stat.getString("sub_ch", "");
    }

    @Test
    public void theReferrerDecidesTheChannel() {
        assertEquals("lion_adw/summer_sale", channelOf("campaignid=summer%20sale&network=g"));
        assertEquals("gp_new/", channelOf("utm_source=google-play&utm_medium=organic"));
        assertEquals("facebook/fb_ad", channelOf("utm_source=fb&utm_medium=fb_ad"));
        assertEquals("mine/x", channelOf("channel=mine&sub_ch=x"));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("remote_channel_update", last.getAction());
        assertEquals("mine", last.getStringExtra("channel"));
    }
}
