package com.fentedex.battery.old3;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.sns.activity.PkConductActivity;
import com.fentedex.battery.sns.activity.PkResultActivity;
import com.fentedex.battery.sns.bean.PkInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SharedPrefsProvider;

/**
 * Job 9: the older home's toggle panel switches the system settings; and the PK screens that the
 * push service and the community screens open show the PK they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void togglePanelSwitchesTimeoutAndRotation() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.toggle_timeout).performClick();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        home.findViewById(R.id.toggle_timeout).performClick();
        assertEquals(1800000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        home.findViewById(R.id.toggle_rotation).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        home.findViewById(R.id.toggle_rotation).performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void pkScreensShowTheInviteAndTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("pk_invite", "{\"type\":1,\"from_username\":\"Ann\"}").commit();
        PkConductActivity conduct = Robolectric.buildActivity(PkConductActivity.class).setup().get();
        assertEquals("Ann challenged you to a PK",
                ((TextView) conduct.findViewById(R.id.tv_pk_state)).getText().toString());

        PkInfoBean pk = new PkInfoBean();
        pk.a_username = "Ann";
        pk.b_username = "Bob";
        pk.pk_date = "2016-05-01";
        pk.result = 2;
        PkResultActivity result = Robolectric.buildActivity(PkResultActivity.class,
                new Intent(app, PkResultActivity.class).putExtra("pkinfo", pk)).setup().get();
        assertEquals("Ann VS Bob", ((TextView) result.findViewById(R.id.tv_pk_versus)).getText().toString());
        assertEquals("Bob wins", ((TextView) result.findViewById(R.id.tv_pk_state)).getText().toString());
    }
}
