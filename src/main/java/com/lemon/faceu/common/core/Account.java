package com.lemon.faceu.common.core;

import android.content.Context;

import com.lemon.faceu.common.contact.ContactStorage;
import com.lemon.faceu.common.storage.AppDatabase;
import com.lemon.faceu.common.storage.ImageMessageStorage;
import com.lemon.faceu.common.storage.SceneStorage;
import com.lemon.faceu.common.storage.SessionStorage;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.common.storage.StickerStorage;
import com.lemon.faceu.common.storage.StoryStorage;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The account the app runs under and the data kept for it. This build has no login, so the uid
 * and token are empty and hasAccount() is false; the account's stores exist all the same. Its
 * settings store keeps the 20000-range keys and the "user_" names apart from the app-wide store,
 * and goes by several accessor names, all returning the one object.
 */
public class Account {
    static final String TAG = "Account";

    static final String SETTINGS_FILE = "account_settings";

    private final String uid = "";
    private final String token = "";
    private String nickname = "";
    private int sex = 0;

    /**
     * Message ids go out with requests; seeded from the clock so ids stay unique across launches.
     */
    private final AtomicLong lastMsgId = new AtomicLong(System.currentTimeMillis());

    private final SettingStore settings;
    private final SceneStorage sceneStorage;
    private final ContactStorage contactStorage;
    private final StickerStorage stickerStorage;
    private final ImageMessageStorage imageMessageStorage;
    private final StoryStorage storyStorage;
    private final SessionStorage sessionStorage = new SessionStorage();

    Account(Context context, AppDatabase database) {
        settings = new SettingStore(context, SETTINGS_FILE);
        sceneStorage = new SceneStorage(database);
        contactStorage = new ContactStorage(database);
        stickerStorage = new StickerStorage(database);
        imageMessageStorage = new ImageMessageStorage(database);
        storyStorage = new StoryStorage(database);
    }

    /**
     * The picture messages kept on the device.
     */
    public ImageMessageStorage getImageMessageStorage() {
        return imageMessageStorage;
    }

    /**
     * The chat sessions and their unread counts.
     */
    public SessionStorage getSessionStorage() {
        return sessionStorage;
    }

    /**
     * The stories kept from earlier versions.
     */
    public StoryStorage getStoryStorage() {
        return storyStorage;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    boolean isLoggedIn() {
        return uid.length() > 0;
    }

    /**
     * A new id on every call.
     */
    public long getMsgId() {
        return lastMsgId.incrementAndGet();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Requests kept until sent, for resending.
     */
    public SceneStorage getSceneStorage() {
        return sceneStorage;
    }

    public ContactStorage getContactStorage() {
        return contactStorage;
    }

    public ContactStorage getContactManager() {
        return contactStorage;
    }

    /**
     * The stored profiles by uid (the account's own and its contacts'); the contact storage.
     */
    public ContactStorage getUserInfoStorage() {
        return contactStorage;
    }

    /**
     * The emoji stickers the account has fetched.
     */
    public StickerStorage getStickerStorage() {
        return stickerStorage;
    }

    // The account's settings store under the names callers read it by.

    public SettingStore getStorage() {
        return settings;
    }

    public SettingStore getUserSettings() {
        return settings;
    }

    public SettingStore getSettingStore() {
        return settings;
    }

    public SettingStore getConfig() {
        return settings;
    }

    public SettingStore getUserConfig() {
        return settings;
    }

    public SettingStore getSettings() {
        return settings;
    }

    public SettingStore getPreferences() {
        return settings;
    }

    public SettingStore getKvCache() {
        return settings;
    }

    public SettingStore getSettingStorage() {
        return settings;
    }

    public SettingStore getConfigStorage() {
        return settings;
    }

    public SettingStore getExperimentValues() {
        return settings;
    }
}
