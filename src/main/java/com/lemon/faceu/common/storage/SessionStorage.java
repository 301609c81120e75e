package com.lemon.faceu.common.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's chat sessions, one per talker, with the count of messages not yet read. This
 * build receives no chat messages, so every session is empty (nothing unread); sessions live for
 * the process.
 */
public class SessionStorage {

    private final Map<String, Session> sessions = new HashMap<>();

    /**
     * The session with talkerId, made empty on first use.
     */
    public synchronized Session getSession(String talkerId) {
        Session session = sessions.get(talkerId);
        if (session == null) {
            session = new Session();
            sessions.put(talkerId, session);
        }
        return session;
    }

    /**
     * A chat with one talker.
     */
    public static class Session {
        int unreadCount;

        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
