/*
 * Contract for a message channel: chat sends, acknowledgements of received message ids,
 * friend-state reports and record fetches, plus a channel type, a status listener and release.
 * Results come back through the nested callback interfaces or an HttpScene listener instead of
 * return values. MsgPusher picks the implementation by channel type and receives connection states
 * through StatusListener.
 */
package com.lemon.faceu.common.push;

import android.util.Pair;

import com.lemon.faceu.common.data.MsgInfo;
import com.lemon.faceu.common.http.HttpScene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface PushService {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
    }

    /**
     * Connection states a pusher may report; StatusChangeListener in MsgPusher reacts only to the
     * values 2 and 3.
     */
    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;
    int STATE_FAILED = 3;
    int STATE_CLOSED = 4;

    public interface StatusListener {
        void onStatusChanged(int state);
    }

    public interface ListCallback {
        void onListLoaded(boolean success, MsgInfo msgInfo, List<MsgInfo> msgList);
    }

    public interface ResultCallback {
        void onResult(boolean success, String result);
    }

    public interface StatsCallback {
        void onStatsLoaded(boolean success, long value, Map<String, Long> countMap, Map<String, Pair<Integer, Long>> detailMap);
    }

    int getChannelType();

    void release();

    void sendChatRequest(String heads, String receiver, MsgInfo ctx, List<String> items, int layoutMargin, ListCallback callback);

    void fetchRecords(String cNo, String uun, String targetUun, long maxTimeNano, StatsCallback callback, List<String> paramFilter);

    void fetchUserInfo(String targetId);

    void sendTextChat(String content, String fUserName, HttpScene.HttpSceneListener listener);

    void sendFriendState(String targetId, long timeNano, boolean isOnline, boolean isAdd);

    void sendMessageId(String uun, int sender, long msgSeq);

    void sendMessageIds(String uun, int groupId, ArrayList<Long> msgList);

    /**
     * MsgPusher passes null to detach a listener when it replaces the pusher, so implementations
     * must accept null.
     */
    void setStatusListener(StatusListener listener);
}
