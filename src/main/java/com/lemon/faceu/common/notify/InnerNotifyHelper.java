/*
 * Queues short in-app notice texts and hands them one at a time to registered callbacks on the
 * main thread. It also turns message events into either such notices, when the app is in the
 * foreground, or system notifications, when it is not. addNotify pushes onto a stack and calls
 * tryShowNext, which pops the newest item once the previous item's display time has passed. A
 * delay timer calls tryShowNext again when an accepted item's time is up. currentItem and
 * lastShowTime gate showing, and the callback list is guarded by the instance lock.
 */
package com.lemon.faceu.common.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.DelayedHandler;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class InnerNotifyHelper {
    static String TAG = "InnerNotifyHelper";
    /**
     * Item last handed out; null means nothing is showing, so tryShowNext may pop at once.
     */
    NotifyItem currentItem;
    /**
     * Start time of the current item, compared with its length to decide whether it is still on
     * screen.
     */
    long lastShowTime;
    List<NotifyCallback> callbacks;
    /**
     * After an accepted item's length it fires tickListener on the main looper, which drives the
     * next tryShowNext.
     */
    DelayedHandler delayTimer;
    Handler mainHandler;
    /**
     * A stack, so the newest pending item is shown first; addNotify keeps it free of duplicates by
     * text, id and msgType.
     */
    Stack<NotifyItem> pendingQueue;
    DelayedHandler.Callback tickListener;

    public interface NotifyCallback {
        /**
         * Return true to take the notice. If any callback does, the item counts as shown and its
         * timer starts; otherwise it is pushed back.
         */
        boolean onNotify(String text, int color, int length, int id);
    }

    /**
     * length holds the showTime passed in and serves both as display duration and as the delay
     * before the next item.
     */
    static class NotifyItem {
        public int color;
        public int id;
        public int length;
        public int msgType;
        public String text;

        public NotifyItem(String text, int color, int showTime, int id, int msgType) {
            this.text = text;
            this.color = color;
            this.length = showTime;
            this.id = id;
            this.msgType = msgType;
        }
    }

    /**
     * Timer and handler both bind to the main looper, so timer ticks and dispatch runnables run on
     * the main thread whatever thread builds the helper.
     */
    public InnerNotifyHelper() {
        this.callbacks = new ArrayList<>();
        this.tickListener = new DelayedHandler.Callback() {
            @Override
            public void onTimeout() {
                InnerNotifyHelper.this.tryShowNext();
            }
        };
        this.pendingQueue = new Stack<>();
        this.delayTimer = new DelayedHandler(Looper.getMainLooper(), this.tickListener);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Locked because the dispatch runnable copies the list under the same lock.
     */
    public void addCallback(@NonNull NotifyCallback cb) {
        synchronized (this) {
            Logger.d(TAG, "addInnerNotifyCallBack");
            this.callbacks.add(cb);
        }
    }

    /**
     * Removing during a dispatch does not affect that dispatch, since the runnable iterates over
     * its own copy.
     */
    public void removeCallback(@NonNull NotifyCallback cb) {
        synchronized (this) {
            Logger.d(TAG, "removeInnerNotifyCallBack");
            this.callbacks.remove(cb);
        }
    }

    /**
     * The duplicate check covers only pending items, not the one currently shown, so the same text
     * can be queued again while it is on screen. Example: two calls with text "A", id 5 and type 0
     * before anything shows leave one item in the stack. tryShowNext runs even when nothing was
     * added.
     */
    public void addNotify(String text, int color, int showTime, int id, int msgType) {
        Logger.d(TAG, "addInnerNotify, text:%s", text);
        boolean bFound = false;
        Iterator<NotifyItem> it = this.pendingQueue.iterator();
        while (it.hasNext()) {
            NotifyItem item = it.next();
            if (StringUtils.isEqual(text, item.text) && id == item.id && msgType == item.msgType) {
                bFound = true;
                break;
            }
        }
        if (!bFound) {
            this.pendingQueue.push(new NotifyItem(text, color, showTime, id, msgType));
        }
        tryShowNext();
    }

    /**
     * Pops only when nothing is current or the time since lastShowTime has reached the current
     * item's length. Example: length 1500, started at 10000 and checked at 11200, gives 1200, so
     * it logs and waits. With an empty stack or no callbacks it leaves all state alone, so a later
     * call retries.
     */
    public void tryShowNext() {
        if (this.currentItem == null || DisplayUtils.getCurrentTime() - this.lastShowTime >= this.currentItem.length) {
            if (this.pendingQueue.size() <= 0) {
                Logger.d(TAG, "tryStartShow, return, no item in stack");
            } else if (this.callbacks.size() == 0) {
                Logger.d(TAG, "tryStartShow, return, CallBack null");
            } else {
                // The item is popped on the calling thread but dispatched on the main thread, so
                // the runnable keeps its own item rather than reading currentItem later.
                final NotifyItem item = this.currentItem = this.pendingQueue.pop();
                // Mark the item as showing now so later calls wait until the runnable has run.
                this.lastShowTime = DisplayUtils.getCurrentTime();
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The copy is taken under the lock so callbacks may add or remove
                        // themselves while being notified.
                        List<NotifyCallback> callbackList = new ArrayList<>();
                        boolean res = false;
                        synchronized (InnerNotifyHelper.this) {
                            callbackList.addAll(InnerNotifyHelper.this.callbacks);
                        }
                        // Every callback is called, even after one has returned true.
                        for (int i = 0; i < callbackList.size(); i++) {
                            if (callbackList.get(i).onNotify(item.text, item.color, item.length, item.id)) {
                                res = true;
                            }
                        }
                        // Accepted: restart the clock from the actual display and schedule
                        // tryShowNext after the item's length.
                        if (res) {
                            InnerNotifyHelper.this.lastShowTime = DisplayUtils.getCurrentTime();
                            InnerNotifyHelper.this.delayTimer.startDelay(item.length);
                            return;
                        }
                        // No callback took it: clear currentItem and push the item back on top, so
                        // the next tryShowNext offers it first again. Nothing reschedules this, so
                        // it waits for another call.
                        InnerNotifyHelper.this.currentItem = null;
                        InnerNotifyHelper.this.pendingQueue.push(item);
                    }
                });
            }
        } else {
            Logger.d(TAG, "tryStartShow, return, stillshow,text:%s", this.currentItem.text);
        }
    }

    /**
     * Popping into tempStack reverses the order and popping back reverses it again, so the kept
     * items end in their original order. Example: bottom-to-top [A silent, B, C] becomes [B, C].
     */
    public void removeSilentNotifies() {
        Stack<NotifyItem> tempStack = new Stack<>();
        while (!this.pendingQueue.empty()) {
            NotifyItem item = this.pendingQueue.pop();
            if (!isSilentType(item.msgType)) {
                tempStack.push(item);
            }
        }
        while (!tempStack.empty()) {
            this.pendingQueue.push(tempStack.pop());
        }
    }

    /**
     * No deep link, so types 10004 and 20001 take the generic activity intent path.
     */
    public static void postNotification(String talker, String content, int msgType, int res, Class clz) {
        postNotificationWithDeepLink(talker, content, msgType, res, clz, null);
    }

    /**
     * In the foreground it shows an in-app notice through the toaster and returns. Otherwise it
     * builds a PendingIntent and a system notification chosen by msgType, then flushes the
     * notifier.
     */
    public static void postNotificationWithDeepLink(String talker, String nickName, int msgType, int resId, Class clz, String deepLinkUri) {
        String text;
        ContactInfo ci;
        Logger.e(TAG, "nickName: " + nickName + "  msgType: " + msgType + " resId: " + resId + "deepLinkUri: " + deepLinkUri + " isAppForeground: " + AppEnvironment.getInstance().isAppForeground());
        PendingIntent pendingIntent;
        if (AppEnvironment.getInstance().isAppForeground()) {
            // The foreground path needs a talker; an empty one shows nothing.
            if (StringUtils.isEmpty(talker)) {
                return;
            }
            // Type 20001 gets no in-app notice in the foreground.
            if (20001 != msgType) {
                // Silent types are suppressed while the user is in chat or live; other types show
                // regardless.
                if ((!AppEnvironment.getInstance().isInChat() && !AppEnvironment.getInstance().isInLive()) || !isSilentType(msgType)) {
                    // Types not listed in the switch keep this empty text and are still passed to
                    // the toaster.
                    text = "";
                    switch (msgType) {
                        case 0:
                        case 1:
                        case 700:
                            ci = AppEnvironment.getInstance().getAccount().getContactManager().getContact(talker);
                            text = (ci == null ? "" : ci.getDisplayName()) + " 新消息";
                            break;
                        case 20:
                            text = nickName + " 好友申请";
                            break;
                        case 21:
                            text = nickName + " 通过好友申请";
                            break;
                        case 30:
                            ci = AppEnvironment.getInstance().getAccount().getContactManager().getContact(talker);
                            text = (ci == null ? "" : ci.getDisplayName()) + " 截屏!";
                            break;
                        case 500:
                            ci = AppEnvironment.getInstance().getAccount().getContactManager().getContact(talker);
                            // An unknown contact gives an empty text here; a known one gives its
                            // display name plus the suffix.
                            text = ci == null ? "" : ci.getDisplayName() + " 截屏!";
                            break;
                        // Types 10000 and 10004 return before the toaster, so in the foreground
                        // they produce no in-app notice.
                        case 10000:
                            return;
                        case 10004:
                            return;
                    }
                    // Every in-app notice uses color -1 and a fixed showTime of 1500, with resId
                    // passed as the id.
                    AppEnvironment.getInstance().getToaster().addNotify(text, -1, 1500, resId, msgType);
                    AppEnvironment.getInstance().getNotifier().flush();
                } else {
                    return;
                }
            }
            return;
        }
        Intent intent;
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT; the request code is the notification's
        // id, so each notification keeps its own extras.
        int requestCode = AppEnvironment.getInstance().getNotifier().nextNotifyId();
        // A deep link is used only for types 10004 and 20001; without one they fall through to the
        // generic activity intent.
        if (msgType == 10004 && !StringUtils.isEmpty(deepLinkUri)) {
            // The intent carries only data and no component, so the system resolves the activity
            // from the URI.
            intent = new Intent();
            intent.setData(Uri.parse(deepLinkUri));
        } else if (msgType == 20001 && !StringUtils.isEmpty(deepLinkUri)) {
            intent = new Intent("com.lemon.faceu.LIVE_SERVICE");
            intent.setData(Uri.parse(deepLinkUri));
            // Type 20001 is shown here, since the switch below has no case for it.
            PendingIntent liveEndNotifyPendingIntent = PendingIntent.getService(AppEnvironment.getInstance().getContext(), requestCode, intent, 134217728);
            AppEnvironment.getInstance().getNotifier().showIntentNotify(nickName, liveEndNotifyPendingIntent);
        } else {
            intent = new Intent(AppEnvironment.getInstance().getContext(), clz);
            intent.putExtra("notify_msg_type", msgType);
            intent.putExtra("talkerId", talker);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(268468224);
            // Marker extra added only when there is no talker.
            if (StringUtils.isEmpty(talker)) {
                intent.putExtra("open_chatting_page", "open_chatting_page");
            }
        }
        pendingIntent = PendingIntent.getActivity(AppEnvironment.getInstance().getContext(), requestCode, intent, 134217728);
        // Types not listed, including 20001, post nothing here; only the flush follows.
        switch (msgType) {
            case 0:
            case 1:
            case 700:
                AppEnvironment.getInstance().getNotifier().showChatNotify(talker, msgType, pendingIntent);
                break;
            case 20:
                AppEnvironment.getInstance().getNotifier().showFriendRequestNotify(nickName, pendingIntent);
                break;
            case 21:
                AppEnvironment.getInstance().getNotifier().showFriendAcceptNotify(nickName, pendingIntent);
                break;
            case 30:
                AppEnvironment.getInstance().getNotifier().showScreenshotNotify(talker, pendingIntent);
                break;
            case 500:
                AppEnvironment.getInstance().getNotifier().showScreenshotTipNotify(talker, pendingIntent);
                break;
            case 10000:
                AppEnvironment.getInstance().getNotifier().showSystemNotify(nickName, pendingIntent);
                break;
            case 10004:
                AppEnvironment.getInstance().getNotifier().showIntentNotify(nickName, pendingIntent);
                break;
        }
        AppEnvironment.getInstance().getNotifier().flush();
    }

    /**
     * Types 0, 1 and 700 are silent. They are suppressed as in-app notices during chat or live,
     * and removeSilentNotifies drops them.
     */
    public static boolean isSilentType(int type) {
        return type == 0 || type == 700 || type == 1;
    }
}
