/*
 * Robolectric tests drive the charge-show screens end to end. The first waits for the app's
 * background fetch to fill the cached animation list. It then walks the list's cards through the
 * update prompt, the download and unlock, and the preview that sets the choice, and finally plugs
 * in and turns the screen off to check the charging screen's skin, level and time to full. The
 * second picks a neon mode in the older show and follows the save dialog to the result screen and
 * back. The stub server starts once, before the application, and every test begins from
 * TestState.reset(); ChargingScreenTest supplies the ":base" service and battery intents, and
 * ThemeScreensTest.pass lets time go by.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeLightning.ChargingShowResultActivity;
import com.fentedex.battery.activity.ChargeShowActivity;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.ChargeShowDownloadingActivity;
import com.fentedex.battery.activity.ChargeShowPreviewActivity;
import com.fentedex.battery.activity.NeonLightsActivity;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.view.screenLock.ScreenLockChargeLight;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import example.server.StubServer;
import unnamed.ChargeShowAdapter;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;
import unnamed.VersionLowDialog;

/**
 * Job 35: the charge show lists the default battery and the server's animations; a locked one is
 * downloaded, unlocked and, from its preview, set as the charging animation, which the next
 * charging screen shows. The older charge show
 * sets one of its neon modes.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChargeShowTest {

    /**
     * Resets the shared TestState before each test, so neither test depends on what the other left
     * behind or on the order they run in.
     */
    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * Drains the application's queue of started-activity intents until one names type as its
     * component class, and returns that first match. Every intent before it is consumed, matching
     * or not, and null means the queue ran dry, so callers ask right after the click that should
     * start the screen.
     */
    private static Intent startedActivity(Application app, Class<?> type) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(); // before the app starts, so its start fetches the list
    }

    /**
     * Returns the item view at position. It idles the main looper so pending adapter changes
     * apply, scrolls there and forces a measure and layout, because
     * findViewHolderForAdapterPosition only finds a holder for a laid-out child and would
     * otherwise yield null here.
     */
    private static View card(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        // EXACTLY specs fix the list at 1080 by 1920 whatever its parent, so the requested card is
        // laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsAnimationsAndSetsADownloadedOneThatTheChargingScreenShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Local stat preferences hold the cached list. Polling for its key to be non-empty ties
        // the test to the fetch finishing rather than to a fixed delay.
        SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(app);
        // the app's start fetched the server's list in the background
        TestState.waitFor(() -> !stat.getString("lock_show_list_cache_version_1", "").isEmpty());

        // The controller is kept, not just the activity, so the list can later be paused and
        // resumed to refresh its cards after the preview.
        ActivityController<ChargeShowActivity2> shown = Robolectric.buildActivity(ChargeShowActivity2.class).setup();
        ChargeShowActivity2 list = shown.get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.rv_charge_show);
        ChargeShowAdapter adapter = (ChargeShowAdapter) cards.getAdapter();
        // Three cards: the default battery at position 0 and the server's two animations after it.
        assertEquals(3, adapter.getItemCount());

        // An app older than an animation's min_version is asked to update from the store.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // With versionCode forced to 0 just above, the tap on the last card shows VersionLowDialog
        // instead of starting anything else.
        card(cards, 2).findViewById(R.id.rl_total).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof VersionLowDialog);
        update.findViewById(R.id.ok_button).performClick();
        // The dialog's ok button starts a view intent on the store's details page and dismisses
        // itself; getNextStartedActivity must return exactly that intent.
        assertEquals("market://details?id=com.fentedex.battery", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!update.isShowing());
        // The version code goes back to 1 before the next tap, so the download flow below does not
        // run with the forced 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;

        // Position 1 is the first server animation (id 101), not downloaded yet.
        card(cards, 1).findViewById(R.id.rl_total).performClick();
        Intent download = startedActivity(app, ChargeShowDownloadingActivity.class);
        assertNotNull(download);
        // The animation id travels in the "id" extra; 0 is only the fallback, so a missing extra
        // fails the check.
        assertEquals(101, download.getIntExtra("id", 0));
        // The preview is only looked for once the downloading screen has been set up.
        ChargeShowDownloadingActivity downloading = Robolectric.buildActivity(ChargeShowDownloadingActivity.class, download).setup().get();
        // A one-element array lets the lambda keep the intent it found, since captured locals must
        // be effectively final. Each poll drains the queue, so a match seen once cannot be looked
        // up again.
        Intent[] started = {null};
        TestState.waitFor(() -> (started[0] = startedActivity(app, ChargeShowPreviewActivity.class)) != null);
        Intent preview = started[0];
        assertNotNull("downloaded and unlocked", preview);
        // The unlock list holds the default -100 and the newly unlocked 101, in that order.
        assertEquals("[-100,101]", SharedPrefsProvider.getLocalStatShared(app).getString("charge_show_unlock_ids", ""));
        // checkZip must accept the local bean for id 101, tying the unlock to the file the
        // download left.
        assertEquals(true, LockShowUtils.checkZip(app, LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL, app, 101)));

        // the ":base" process runs, its copy of the choice unset
        ChargingScreenTest.startRemoteService(app);
        ChargeShowPreviewActivity chosen = Robolectric.buildActivity(ChargeShowPreviewActivity.class, preview).setup().get();
        chosen.findViewById(R.id.tv_use).performClick();
        // The fallback -100 is the default id, so the check passes only if tv_use actually wrote
        // 101; type "gif" is written alongside it.
        assertEquals(101, SharedPrefsProvider.getLocalStatShared(app).getInt("charge_show_id_version_1", -100));
        assertEquals("gif", SharedPrefsProvider.getLocalStatShared(app).getString("charge_show_type_version_1", ""));
        // back on the list, the chosen animation carries the check mark, unlocked
        shown.pause().resume();
        View chosenCard = card(cards, 1);
        assertEquals(View.VISIBLE, chosenCard.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, chosenCard.findViewById(R.id.ll_locked).getVisibility());
        // The default card loses its check mark, so only one card is shown as selected.
        assertEquals(View.GONE, card(cards, 0).findViewById(R.id.iv_selected).getVisibility());

        // The choice reached the service; plugged in with the screen off, the charging screen that
        // opens shows the chosen animation, the level and the time to full.
        TestState.waitFor(() -> SharedPrefsProvider.getRemoteStatShared(app).getInt("charge_show_id_version_1", -100) == 101);
        // AC at 40 percent: 60 percent to go at 1.5 minutes each is 90 minutes, read below as hour
        // "01" and minute "30".
        Intent plugged = ChargingScreenTest.battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        // The sticky intent is sent and delivered before screen off, so the service already knows
        // it is charging when the screen goes off.
        app.sendStickyBroadcast(plugged);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent charging = startedActivity(app, QuickChargingNewActivity.class);
        assertNotNull("the charge show's charging screen opened", charging);
        ShadowChoreographer.setPaused(true); // the gif plays for ever
        // The sticky battery intent is dropped before the screen is set up and sent again
        // afterwards, so it reaches the screen's receivers after its views exist.
        ChargingScreenTest.forgetStickyBattery();
        QuickChargingNewActivity screen = Robolectric.buildActivity(QuickChargingNewActivity.class, charging).setup().get();
        ThemeScreensTest.pass(100);
        app.sendStickyBroadcast(plugged);
        ThemeScreensTest.pass(500);
        // The chosen animation's style ("gif") is the lightning skin, on the pager's middle page.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Every pager child is checked, so the assertion holds wherever among the pages the skin
        // sits.
        boolean chosenSkin = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            chosenSkin |= pager.getChildAt(i) instanceof ScreenLockChargeLight;
        }
        assertTrue(chosenSkin);
        assertEquals(app.getString(R.string.current_capacity, app.getString(R.string.percent_s, "40")),
                ((TextView) screen.findViewById(R.id.battery_persentage)).getText().toString());
        assertEquals("01", ((TextView) screen.findViewById(R.id.text_full_charged_hour)).getText().toString());
        assertEquals("30", ((TextView) screen.findViewById(R.id.text_full_charged_minute)).getText().toString());
        // Without notification access, the notification page's one entry asks for it.
        assertEquals("1", ((TextView) screen.findViewById(R.id.message_num)).getText().toString());
    }

    @Test
    public void legacyChargeShowSavesANeonMode() {
        ShadowChoreographer.setPaused(true); // the neon preview's light animates for ever
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ChargeShowActivity> show = Robolectric.buildActivity(ChargeShowActivity.class).setup();
        show.get().findViewById(R.id.ll_other).performClick();
        Intent picker = startedActivity(app, NeonLightsActivity.class);
        assertNotNull(picker);
        NeonLightsActivity neon = Robolectric.buildActivity(NeonLightsActivity.class, picker).setup().get();
        neon.findViewById(R.id.ll_one).performClick();
        neon.findViewById(R.id.tv_save).performClick();
        // The mode is written at save time, before the dialog's wait; -100 is only a fallback, so
        // the check fails if nothing was saved.
        assertEquals(8, SharedPrefsProvider.getLocalStatShared(app).getInt("charge_show_type_version_1", -100));
        // The save dialog stays 5 s, then the result screen opens.
        ThemeScreensTest.pass(5000);
        // After 5000 ms the result screen has been started and the neon picker is finishing.
        Intent result = startedActivity(app, ChargingShowResultActivity.class);
        assertNotNull(result);
        assertTrue(neon.isFinishing());
        ChargingShowResultActivity done = Robolectric.buildActivity(ChargingShowResultActivity.class, result).setup().get();
        // The result title is the save-result string formatted with an empty argument.
        assertEquals(app.getString(R.string.charge_show_save_result_title, ""),
                ((TextView) done.findViewById(R.id.tv_mode_name)).getText().toString());
        done.onBackPressed(); // held off until its animation has run
        assertTrue(!done.isFinishing());
        // Another 5 s lets the result screen's animation run, after which back is no longer held
        // off.
        ThemeScreensTest.pass(5000);
        done.onBackPressed();
        assertTrue(done.isFinishing());

        // Resuming the older show makes it show the saved mode's name.
        show.pause().resume();
        assertEquals(app.getString(R.string.neon_mode_one), ((TextView) show.get().findViewById(R.id.tv_mode_name)).getText().toString());
    }
}
