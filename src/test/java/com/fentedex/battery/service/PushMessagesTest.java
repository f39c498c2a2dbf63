/*
 * Feeds LionFirebaseMessagingService messages shaped as Firebase Cloud Messaging delivers them and
 * checks the notifications it posts. push, text and open are the shared steps: a JSON payload goes
 * in under the data key, the posted notification is looked up by id in Robolectric's notification
 * manager shadow, its RemoteViews text is read, and a tap is replayed by building the activity its
 * PendingIntent targets. The first test also opens the community center, which binds the remote
 * service, so it runs under the app's own application class.
 */
package com.fentedex.battery.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.sns.activity.HistoryNewsActivity;
import com.fentedex.battery.sns.activity.PkConductActivity;
import com.fentedex.battery.sns.activity.PkResultActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 56: a push message of each type raises its notification, which opens its PK screen, and marks a PK pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessagesTest {

    private Application app;
    private LionFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Created once per test; every push then goes straight to onMessageReceived on this
        // instance.
        service = Robolectric.buildService(LionFirebaseMessagingService.class).create().get();
        // The shadow records each posted notification by id, so a later post under the same id
        // replaces the earlier one.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What FCM hands the service: the payload JSON under the "data" key. */
    private void push(String data) {
        // The builder takes a target address as its argument; the whole payload travels as one
        // string value under the data key.
        service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com").addData("data", data).build());
    }

    private String text(Notification notification, int id) {
        // contentView holds RemoteViews, not views: apply inflates them into a throwaway
        // FrameLayout parent so the TextView with the given id can be read.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    /** Taps the notification: starts the activity its PendingIntent holds, as the system would. */
    private <T extends android.app.Activity> T open(Notification notification, Class<T> screen) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The target class is checked first, so a wrong screen fails here and not later in a view
        // lookup.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible with
        // the notification's own intent, as a tap would deliver it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    @Config(application = com.fentedex.battery.PBApplication.class) // the center binds the remote service, which needs it
    public void inviteAndResultRaiseTheirNotifications() {
        push("{\"type\":1,\"from_username\":\"Ann\"}");
        // An invite (type 1) is posted under id 10, and the screen it opens shows the same text as
        // the notification.
        Notification invite = notifications.getNotification(10);
        assertEquals("Ann challenged you to a PK", text(invite, R.id.tv_remind));
        PkConductActivity conduct = open(invite, PkConductActivity.class);
        assertEquals("Ann challenged you to a PK", ((TextView) conduct.findViewById(R.id.tv_pk_state)).getText().toString());

        push("{\"type\":3,\"id\":7,\"a_username\":\"Me\",\"b_username\":\"Ann\",\"pk_date\":\"2024-05-01\",\"result\":2}");
        // A result (type 3) is posted under id 11, so both notifications stay and the count below
        // is 2.
        Notification result = notifications.getNotification(11);
        assertEquals(app.getString(R.string.pk_result), text(result, R.id.tv_remind));
        PkResultActivity screen = open(result, PkResultActivity.class);
        // With result 2 the winner text is formatted with the b_username value.
        assertEquals(app.getString(R.string.pk_result_winner, "Ann"),
                ((TextView) screen.findViewById(R.id.tv_pk_state)).getText().toString());
        assertEquals(2, notifications.size());

        // the pending PK (is_have_pk) puts the PK card on top of the older community center; its
        // history link opens the PK in progress
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                Robolectric.buildService(PowerBatteryRemoteService.class).create().get().onBind(new Intent()));
        // The center's bind is answered by a newly created remote service's binder, built from an
        // empty intent, so the center can read the pending PK.
        HistoryNewsActivity center = Robolectric.buildActivity(HistoryNewsActivity.class).setup().get();
        // Idling runs the bind callback and the posted loading work before exactly one card is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout cards = center.findViewById(R.id.reports_layout);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).findViewById(R.id.ll_pk_history).performClick();
        // The click starts the activity from the center, so the next started intent is read from
        // the center's shadow.
        assertEquals(PkConductActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atMostThreeInviteNotificationsADay() {
        for (String name : new String[]{"A", "B", "C", "D"}) {
            // All four invites post under id 10, so each replaces the last and the manager never
            // holds more than one; the text shows which post was the last to appear.
            push("{\"type\":1,\"from_username\":\"" + name + "\"}");
        }
        // the fourth invite of the day is saved but raises no notification: the third still shows
        assertEquals("C challenged you to a PK", text(notifications.getNotification(10), R.id.tv_remind));
        assertEquals(1, notifications.size());
    }
}
