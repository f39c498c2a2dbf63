package com.example.lakes.externaldemonstrate.externalactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.SharedPrefsProvider;

/** Job 59: each out-of-app popup opens, counts its showing and closes with its close button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicPopupsTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private static void opensAndCloses(Class<? extends Activity> popup, int closeId) {
        // not made visible: the popups' endless animations would never let the looper idle
        Activity activity = Robolectric.buildActivity(popup).create().start().resume().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(closeId).performClick();
        assertTrue(popup.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void eachPopupOpensAndClosesWithItsButton() {
        opensAndCloses(ABActivity.class, R.id.iv_auto_close);
        opensAndCloses(BSActivity.class, R.id.layout_save_close);
        opensAndCloses(CSActivity.class, R.id.layout_close);
        opensAndCloses(DWActivity.class, R.id.iv_drink_close);
        opensAndCloses(NMActivity.class, R.id.iv_neck_movement_close);
        opensAndCloses(WSActivity.class, R.id.rl_wifi_close);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, SharedPrefsProvider.getInt(app, "DWP_NUMBER", 0));
    }

    @Test
    public void theMenuSwitchDisablesAndEnablesThePopup() {
        Application app = RuntimeEnvironment.getApplication();
        DWActivity activity = Robolectric.buildActivity(DWActivity.class).setup().get();
        activity.findViewById(R.id.layout_drink_more).performClick();
        activity.findViewById(R.id.layout_menu_drink_disable).performClick();
        assertFalse(SharedPrefsProvider.getBoolean(app, "DW_S", true));
        assertEquals(app.getString(R.string.enable),
                ((TextView) activity.findViewById(R.id.tv_menu_quick_charging_disable)).getText().toString());
        activity.findViewById(R.id.layout_menu_drink_disable).performClick();
        assertTrue(SharedPrefsProvider.getBoolean(app, "DW_S", true));
    }
}
