/*
 * Implements PushService by turning each call straight into a one-off HTTP scene that is started
 * at once, with no connection or state of its own. Text chat instead builds a post body of the
 * account's uid and token plus content and recipient. It enqueues that body on the shared HTTP
 * executor under the name text_chat, with the given listener. Status listeners are ignored and
 * release does nothing, since there is no long-lived channel.
 */
package com.lemon.faceu.common.push;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.data.MsgInfo;
import com.lemon.faceu.common.http.ChatScreenshotScene;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.http.MsgFeedbackScene;
import com.lemon.faceu.common.http.MsgStateFeedbackScene;
import com.lemon.faceu.common.http.PicChatSingleScene;
import com.lemon.faceu.common.http.VideoSendScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPushService implements PushService {
    public DefaultPushService() {
    }

    @Override
    public int getChannelType() {
        // Channel type 1. MsgPusher.getPusher returns this service for any type other than 4, or
        // for type 4 when no other pusher is set.
        return 1;
    }

    @Override
    public void setStatusListener(StatusListener l) {
    }

    @Override
    public void sendFriendState(String targetId, long timeNano, boolean isOnline, boolean isAdd) {
        new MsgStateFeedbackScene(targetId, timeNano, isOnline, isAdd).start();
    }

    @Override
    public void fetchUserInfo(String targetId) {
        new ChatScreenshotScene(targetId).start();
    }

    @Override
    public void sendMessageId(String uun, int sender, long msgSeq) {
        new MsgFeedbackScene(uun, sender, msgSeq).start();
    }

    @Override
    public void sendMessageIds(String uun, int groupId, ArrayList<Long> msgList) {
        new MsgFeedbackScene(uun, groupId, msgList).start();
    }

    @Override
    public void sendTextChat(String content, String fUserName, HttpScene.HttpSceneListener listener) {
        Map<String, Object> rawPostData = new HashMap<>();
        rawPostData.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        rawPostData.put("token", AppEnvironment.getInstance().getAccount().getToken());
        rawPostData.put("content", content);
        rawPostData.put("fuid", fUserName);
        // The third HttpScene argument and the last enqueue argument are passed as null.
        AppEnvironment.getInstance().getHttpExecutor().enqueue(new HttpScene(ApiEndpoints.wordChatSingleUrl, rawPostData, null), "text_chat", listener, null);
    }

    @Override
    public void sendChatRequest(String heads, String receiver, MsgInfo ctx, List<String> items, int layoutMargin, ListCallback callback) {
        new PicChatSingleScene(heads, receiver, ctx, items, layoutMargin, callback).start();
    }

    @Override
    public void fetchRecords(String cNo, String uun, String targetUun, long maxTimeNano, StatsCallback callback, List<String> paramFilter) {
        // Arguments go on in a different order than received: paramFilter comes before callback.
        new VideoSendScene(cNo, uun, targetUun, maxTimeNano, paramFilter, callback).start();
    }

    @Override
    public void release() {
    }
}
