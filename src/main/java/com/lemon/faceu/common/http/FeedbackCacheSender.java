/*
 * Batches feedback entries and forwards them through MsgPusher, with one send per feed id and
 * business type. enqueue and requestFlush only post messages to a handler on the main looper, so
 * pending and lastFlushTime are used on that thread alone and callers need no locking. Adding an
 * item triggers a flush once the batch holds 10 items or 10 * 1000 of getCurrentTime has passed
 * since the last flush.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.push.MsgPusher;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装一个用于发送Feedback的工具类。
 * 实现：一次将超过10条或时间间隔超过10s的Feedback打包发送。
 */
public class FeedbackCacheSender {
    private static final String TAG = "FeedbackCacheSender";
    private static final int MSG_ADD = 0;
    private static final int MSG_FLUSH = 1;
    List<FeedbackItem> pending = new ArrayList<>();

    long lastFlushTime = 0l;

    Handler handler = new FeedbackHandler(Looper.getMainLooper(), this);

    /**
     * 添加FeedbackItem, 不需要保证线程
     */
    public void enqueue(String feedId, int bizType, long seqId) {
        FeedbackItem item = new FeedbackItem();
        item.feedId = feedId;
        item.bizType = bizType;
        item.seqId = seqId;
        item.sent = false;

        Message.obtain(handler, MSG_ADD, item).sendToTarget();
    }

    /**
     * 立即发送缓存中的Feedback
     */
    public void requestFlush() {
        Message.obtain(handler, MSG_FLUSH).sendToTarget();
    }

    /**
     * MSG_ADD 的处理
     */
    void addItem(FeedbackItem item) {
        for (int i = 0; i < pending.size(); i++) {
            // flush clears the list, so every pending item is still unsent. This check therefore
            // drops a repeat of the same feed id, type and seq id that is still waiting.
            if (pending.get(i).feedId.equals(item.feedId) && pending.get(i).bizType == item.bizType && pending.get(i).seqId == item.seqId && pending.get(i).sent == item.sent) {
                Logger.e(TAG, "feedback already in queue");
                return;
            }
        }

        pending.add(item);

        long curTime = DisplayUtils.getCurrentTime();
        // Example: with 3 items and 4000 since the last flush, it returns. A 10th item, or one
        // arriving 10000 or more after the last flush, triggers flush.
        if (pending.size() < 10 && curTime - lastFlushTime < 10 * 1000) {
            return;
        }
        flush();
    }

    /**
     * MSG_FLUSH 处理
     */
    void flush() {
        lastFlushTime = DisplayUtils.getCurrentTime();
        if (pending.size() == 0) {
            return;
        }

        // Each unsent item opens a group. The inner pass gathers the seq ids of all unsent items
        // with the same feed id and type and marks them sent. Example: (a,1,5),(b,1,6),(a,1,7)
        // give two sends, a with [5,7] and b with [6].
        for (int i = 0; i < pending.size(); i++) {
            if (!pending.get(i).sent) {
                String feedId = pending.get(i).feedId;
                int bizType = pending.get(i).bizType;
                ArrayList<Long> ids = new ArrayList<>();
                for (int j = 0; j < pending.size(); j++) {
                    if (!pending.get(j).sent && pending.get(j).feedId.equals(feedId) && pending.get(j).bizType == bizType) {
                        ids.add(pending.get(j).seqId);
                        pending.get(j).sent = true;
                    }
                }

                if (ids.size() > 0) {
                    MsgPusher.getPusher(MsgPusher.getFriendState(feedId)).sendMessageIds(feedId, bizType, ids);
                }
            }
        }

        pending.clear();

    }

    static class FeedbackHandler extends Handler {
        WeakReference<FeedbackCacheSender> owner;

        public FeedbackHandler(Looper looper, FeedbackCacheSender host) {
            super(looper);
            owner = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner is held weakly, so messages that arrive after it is collected are dropped.
            if (owner.get() == null)
                return;
            switch (msg.what) {
                case MSG_ADD:
                    owner.get().addItem((FeedbackItem) msg.obj);
                    break;
                case MSG_FLUSH:
                    owner.get().flush();
                    break;
            }
        }
    }

    class FeedbackItem {
        String feedId;
        int bizType;
        long seqId;
        boolean sent;
    }
}
