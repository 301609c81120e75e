/*
 * Holds the process-wide push service choice and the push connection status. getPusher hands out a
 * pusher set through setPusher only for channel type 4; otherwise it returns a lazily created
 * DefaultPushService shared by all callers. setPusher wires a StatusChangeListener into the new
 * pusher, which maps its reports to status changes. setStatus broadcasts each real change as a
 * StatusEvent on the EventBus.
 */
package com.lemon.faceu.common.push;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.common.events.StatusEvent;
import com.lemon.faceu.common.util.NetworkUtils;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MsgPusher {
    public static final int NETWORK_UNAVAILABLE = 0;
    final static String TAG = "MsgPusher";
    public static final int PUSH_CONNECTED = 1;
    public static final int PUSH_DISCONNECTED = 2;
    /**
     * Pusher set by setPusher; it is returned only for channel type 4.
     */
    static PushService currentListener;
    static PushService defaultListener;
    /**
     * Starts as PUSH_CONNECTED; NETWORK_UNAVAILABLE can be left only by a change to
     * PUSH_CONNECTED.
     */
    static int status;

    static class StatusChangeListener implements PushService.StatusListener {
        StatusChangeListener() {
        }

        @Override
        public void onStatusChanged(int connectStatus) {
            // Only states 2 and 3 are mapped; any other value leaves status unchanged.
            if (connectStatus == 2) {
                MsgPusher.setStatus(PUSH_DISCONNECTED);
            } else if (connectStatus == 3) {
                Logger.i(MsgPusher.TAG, "ChangeListener connect_succeed");
                MsgPusher.setStatus(PUSH_CONNECTED);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushRetention {
    }

    static {
        status = PUSH_CONNECTED;
    }

    public static PushService getPusher(int channelType) {
        if (4 == channelType && currentListener != null) {
            return currentListener;
        }
        if (defaultListener == null) {
            defaultListener = new DefaultPushService();
        }
        return defaultListener;
    }

    public static int getStatus() {
        return status;
    }

    /**
     * Detaches the listener from the old pusher first, so that pusher can no longer change status.
     * pusher must not be null, since its listener is set right away. Status is reset directly
     * without an event: no network gives NETWORK_UNAVAILABLE.
     */
    public static void setPusher(PushService pusher) {
        if (currentListener != null) {
            currentListener.setStatusListener(null);
        }
        currentListener = pusher;
        currentListener.setStatusListener(new StatusChangeListener());
        status = NetworkUtils.getNetworkType(AppEnvironment.getInstance().getContext()) == 0 ? NETWORK_UNAVAILABLE : PUSH_CONNECTED;
    }

    /**
     * An empty id gives 0 and the account's own uid gives -1. Otherwise the contact's stored
     * friend state is read, so the contact manager must return a non-null contact for the id.
     */
    public static int getFriendState(String friendId) {
        if (StringUtils.isEmpty(friendId)) {
            return 0;
        }
        int lastState;
        if (friendId.equals(AppEnvironment.getInstance().getAccount().getUid())) {
            lastState = -1;
        } else {
            lastState = AppEnvironment.getInstance().getAccount().getContactManager().getContact(friendId).getFriendState();
        }
        return lastState;
    }

    /**
     * Example: with status NETWORK_UNAVAILABLE, a PUSH_DISCONNECTED report is ignored while
     * PUSH_CONNECTED goes through. An event goes out only when the value actually changes.
     */
    static void setStatus(int newStatus) {
        if (status == NETWORK_UNAVAILABLE && PUSH_CONNECTED != newStatus) {
            return;
        }
        if (status != newStatus) {
            status = newStatus;
            StatusEvent event = new StatusEvent();
            event.status = status;
            EventBus.getInstance().dispatchEvent(event);
            Logger.i(TAG, "newstatus: " + status);
        }
    }
}
