/*
 * Builds each popup activity under Robolectric and works its close button. The first test checks
 * that every popup opens, shows its close button at once and finishes on a click, and that the
 * drink popup's showing count reaches 1. The second test sets the MagicManager singleton's odds to
 * 100 % for three popups and checks that the button stays hidden through 1.9 s and shows by 2.1 s.
 * The third test toggles the drink popup's menu switch.
 */
package com.example.lakes.externaldemonstrate.externalactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import unnamed.MagicManager;
import unnamed.SharedPrefsProvider;

/**
 * Job 59: each out-of-app popup opens, counts its showing and closes with its close button, which the
 * server's odds may hide for its delay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicPopupsTest {

    /**
     * Runs before every test, so each test starts from the same shared state.
     */
    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private static void opensAndCloses(Class<? extends Activity> popup, int closeId) {
        // not made visible: the popups' endless animations would never let the looper idle
        Activity activity = Robolectric.buildActivity(popup).create().start().resume().get();
        assertFalse(activity.isFinishing());
        // with no server odds the close button shows at once
        assertEquals(View.VISIBLE, activity.findViewById(closeId).getVisibility());
        activity.findViewById(closeId).performClick();
        // The popup's class name labels the failure when a popup does not finish.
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
        // DWActivity was opened once above, so its showing count, DWP_NUMBER, reads 1.
        assertEquals(1, SharedPrefsProvider.getInt(app, "DWP_NUMBER", 0));
    }

    private static void closeHiddenForTheServerDelay(Class<? extends Activity> popup, int closeId) {
        View close = Robolectric.buildActivity(popup).create().start().resume().get().findViewById(closeId);
        assertEquals(popup.getSimpleName(), View.GONE, close.getVisibility());
        // 1900 ms of looper time is just short of the 2000 ms delay set by the caller, so the
        // button is still hidden; the next 200 ms brings the total to 2100 ms, past the delay, and
        // the button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(popup.getSimpleName(), View.VISIBLE, close.getVisibility());
    }

    @Test
    public void serverOddsHideTheCloseButtonForTheServerDelay() {
        // each popup reads its own pair of its feature's config: odds of 100 % always hide, for 2 s
        MagicManager.ServerConfig boost = MagicManager.getInstance().getServerConfig(MagicManager.MagicType.M_AB);
        boost.closeButtonHideChance = 100;
        boost.closeButtonDelay = 2000;
        MagicManager.ServerConfig saving = MagicManager.getInstance().getServerConfig(MagicManager.MagicType.M_BS);
        saving.biasPercent = 100;
        saving.randomDelay = 2000;
        MagicManager.ServerConfig wifi = MagicManager.getInstance().getServerConfig(MagicManager.MagicType.M_WS);
        wifi.closeHideRatio = 100;
        wifi.closeDelay = 2000;
        // the popups' endless animations would keep the looper busy: no frames are drawn
        ShadowChoreographer.setPaused(true);
        try {
            closeHiddenForTheServerDelay(ABActivity.class, R.id.iv_auto_close);
            closeHiddenForTheServerDelay(BSActivity.class, R.id.layout_save_close);
            closeHiddenForTheServerDelay(WSActivity.class, R.id.rl_wifi_close);
        } finally {
            boost.closeButtonHideChance = 0;
            saving.biasPercent = 0;
            wifi.closeHideRatio = 0;
        }
    }

    @Test
    public void theMenuSwitchDisablesAndEnablesThePopup() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() also makes the activity visible, unlike the helpers above.
        DWActivity activity = Robolectric.buildActivity(DWActivity.class).setup().get();
        // The first click opens the popup's menu and the second turns the popup off, so DW_S
        // becomes false and the switch label reads enable; the third click turns the popup back
        // on.
        activity.findViewById(R.id.layout_drink_more).performClick();
        activity.findViewById(R.id.layout_menu_drink_disable).performClick();
        assertFalse(SharedPrefsProvider.getBoolean(app, "DW_S", true));
        assertEquals(app.getString(R.string.enable),
                ((TextView) activity.findViewById(R.id.tv_menu_quick_charging_disable)).getText().toString());
        activity.findViewById(R.id.layout_menu_drink_disable).performClick();
        assertTrue(SharedPrefsProvider.getBoolean(app, "DW_S", true));
    }
}
