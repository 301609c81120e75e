/*
 * Checks how InnerNotifyHelper.postNotification delivers a message depending on whether an
 * activity is in front. With no activity started it posts system notifications, which are read
 * back through Robolectric's NotificationManager shadow. With an activity set up it shows toasts
 * instead, read from ShadowToast and the application shadow. The tests assert the exact text built
 * from the nickname and the numeric type argument, that toasts are shown one at a time, and that
 * each notification's PendingIntent starts an activity carrying its own talkerId extra.
 */
package com.lemon.faceu.common.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.basisplatform.appsetting.OpenSourceActivity;
import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.core.AppEnvironment;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MessageNotifyTest {

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void inTheBackgroundAFriendRequestBecomesASystemNotification() {
        // No activity has been built, so the message is expected to become a system notification;
        // type 20 must yield the content text asserted below.
        InnerNotifyHelper.postNotification("u2", "Lin", 20, 0, Activity.class);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Lin 好友申请", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void inTheForegroundTheScreenInFrontShowsItAsAToast() {
        // Setting up an activity puts a screen in front, so the message is expected as a toast.
        Robolectric.buildActivity(OpenSourceActivity.class).setup();

        InnerNotifyHelper.postNotification("u2", "Lin", 21, 0, Activity.class);
        // The toast is shown through the main looper, so queued main-thread work must run before
        // the toast can be read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("Lin 通过好友申请", toast.getText().toString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // While an activity is in front, no system notification may be posted.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void twoMessagesInARowAreBothShown() throws Exception {
        Robolectric.buildActivity(OpenSourceActivity.class).setup();

        InnerNotifyHelper.postNotification("u2", "Lin", 21, 0, Activity.class);
        InnerNotifyHelper.postNotification("u3", "Mei", 20, 0, Activity.class);
        // one at a time: the second waits the first one's length (1500 ms, on the wall clock)
        shadowOf(Looper.getMainLooper()).idle();
        // After the first idle only one toast has been shown; the second is still waiting.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
        // The test needs both steps: the real sleep lets wall-clock time pass, and advancing the
        // looper by the same 1500 ms runs any main-thread work scheduled for that delay.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertEquals(2, toasts.size());
        // Toasts must appear in the order the messages were posted.
        assertEquals("Lin 通过好友申请", ((TextView) toasts.get(0).getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals("Mei 好友申请", ((TextView) toasts.get(1).getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void eachBackgroundNotificationOpensWithItsOwnExtras() throws Exception {
        InnerNotifyHelper.postNotification("u2", "Lin", 20, 0, Activity.class);
        InnerNotifyHelper.postNotification("u3", "Mei", 20, 0, Activity.class);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two notifications from different senders must both remain, with neither replacing the
        // other.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // Firing each content intent starts an activity. Its talkerId extra must match the
            // text of the notification it came from, so the two PendingIntents must not end up
            // sharing extras.
            notification.contentIntent.send();
            String talker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("talkerId");
            assertEquals(shadowOf(notification).getContentText(), "u2".equals(talker) ? "Lin 好友申请" : "Mei 好友申请");
        }
    }
}
