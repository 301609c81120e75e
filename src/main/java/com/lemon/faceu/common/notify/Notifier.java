/*
 * Builds message notifications into a pending list and posts them in one batch. Every show method
 * turns its input into a line of text and calls add, which builds a notification with the app
 * label as title, the given intent, and auto-cancel. flush posts the list under increasing ids and
 * then empties it. nextNotifyId predicts the id the next added notification will get, so callers
 * can use it as their PendingIntent request code before calling a show method.
 */
package com.lemon.faceu.common.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.core.AppEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's system notifications for messages that arrive while it is in the background. The
 * show methods line notifications up; flush posts them, each opening its PendingIntent when
 * tapped.
 */
public class Notifier {
    static final String TAG = "Notifier";
    static final String CHANNEL_ID = "messages";

    private final Context context;
    /**
     * Notifications built since the last flush; posted in the order they were added.
     */
    private final List<Notification> pending = new ArrayList<Notification>();
    /**
     * Id the first pending notification will be posted under; it only grows, so posted ids are
     * never reused.
     */
    private int nextId = 1;

    public Notifier(Context context) {
        this.context = context;
    }

    public void showChatNotify(String talker, int msgType, PendingIntent intent) {
        add(displayName(talker) + " 新消息", intent);
    }

    public void showFriendRequestNotify(String nickName, PendingIntent intent) {
        add(nickName + " 好友申请", intent);
    }

    public void showFriendAcceptNotify(String nickName, PendingIntent intent) {
        add(nickName + " 通过好友申请", intent);
    }

    public void showScreenshotNotify(String talker, PendingIntent intent) {
        add(displayName(talker) + " 截屏!", intent);
    }

    public void showScreenshotTipNotify(String talker, PendingIntent intent) {
        add(displayName(talker) + " 截屏!", intent);
    }

    public void showSystemNotify(String content, PendingIntent intent) {
        add(content, intent);
    }

    public void showIntentNotify(String content, PendingIntent intent) {
        add(content, intent);
    }

    /**
     * The id the next notification lined up will be posted under, which its PendingIntent takes
     * as request code.
     */
    public synchronized int nextNotifyId() {
        // For example, with nextId 5 and two notifications pending, flush will post them as 5 and
        // 6, so the next one added gets 7.
        return nextId + pending.size();
    }

    /**
     * Posts every notification lined up since the last flush.
     */
    public synchronized void flush() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one that already exists leaves it
        // as it is, so doing this on every flush is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        for (Notification notification : pending) {
            // Assigns ids in list order and advances nextId, keeping it in step with what
            // nextNotifyId reported.
            manager.notify(nextId++, notification);
        }
        pending.clear();
    }

    private static String displayName(String talker) {
        ContactInfo contact = AppEnvironment.getInstance().getAccount().getContactManager().getContact(talker);
        // An unknown talker yields an empty name, so the text starts with a space followed by the
        // fixed message.
        return contact == null ? "" : contact.getDisplayName();
    }

    /**
     * Synchronized with flush and nextNotifyId, so a prediction and the list it was based on
     * cannot change between them.
     */
    private synchronized void add(String text, PendingIntent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Auto-cancel dismisses the notification when it is tapped and its intent opens.
        pending.add(builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }
}
