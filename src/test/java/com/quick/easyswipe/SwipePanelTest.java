package com.quick.easyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quick.easyswipe.mutex.provider.SwipeStateProvider;
import com.quick.easyswipe.swipe.SwipeManager;
import com.quick.easyswipe.swipe.service.JobLocalService;
import com.quick.easyswipe.swipe.service.SwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.MutexChecker;
import unnamed.SwipeApi;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuManager;
import unnamed.SwipeStateReader;

/** Job 50: the swipe job starts the service, a swipe opens the panel, a switch changes state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipePanelTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<View> windowViews(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void swipeOpensPanelWithFavouritesAndSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SwipeStateProvider.class, app.getPackageName() + ".state_provider");
        SwipeMenuManager.getInstance().init(app);
        assertFalse(MutexChecker.hasMutexOn());

        // the remote service's "swipe on": the job it schedules starts and binds SwipeService
        SwipeApi.toggleEasySwipe(true);
        ServiceController<SwipeService> controller = Robolectric.buildService(SwipeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SwipeService.class), controller.get().onBind(null));
        JobLocalService.manualStart = true;
        Robolectric.buildService(JobLocalService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SwipeService.class.getName(), started.getComponent().getClassName());

        controller.create();
        assertTrue(SwipeStateReader.isSwipeOn(app, app.getPackageName()));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = windowViews(wm);
        assertEquals(1, views.size());
        View catchView = views.get(0);

        touch(catchView, MotionEvent.ACTION_DOWN, 5, 100);
        touch(catchView, MotionEvent.ACTION_MOVE, 300, 100);
        views = windowViews(wm);
        assertEquals(2, views.size());
        SwipeMenu menu = (SwipeMenu) views.get(1);
        assertNotNull(find(menu, "Battery Saver"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        View sound = find(menu, "Sound");
        ((View) sound.getParent()).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNotNull(find(menu, "Vibrate"));

        // the remote service's "swipe off" stops it
        controller.destroy();
        assertFalse(SwipeStateReader.isSwipeOn(app, app.getPackageName()));
        assertTrue(windowViews(wm).isEmpty());
    }
}
