/*
 * Keeps the emoji catalogue of flavors, groups and sticker ids for the current account, cached in
 * a MessagePack file in the user directory, and refreshes it from the server. checkUpdate starts
 * an EmojiStructRequest. StructLoadHandler compares the returned layout with the cached one and
 * sends only new or changed groups to EmojiGroupRequest. GroupLoadHandler stores the stickers,
 * writes the file and swaps in the new data. Account config key 20021 holds the cached version and
 * 20022 the time of the last check; full Sticker records live in the account's sticker storage,
 * looked up by id.
 */
package com.draletro.beauty.emoji;

import android.support.annotation.NonNull;

import com.lemon.faceu.common.model.Sticker;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.msgpack.MessagePack;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;

public class EmojiManager {
    static final String TAG = "EmojiManager";

    public interface UpdateListener {
        public void onUpdated(boolean update);
        public void onFailed();
    }

    @Message
    public static class EmojiData {
        @Index(0)
        public String background;
        @Index(1)
        public String urlPrefix;
        @Index(2)
        EmojiFlavor[] flavors;
    }

    @Message
    public static class EmojiFlavor {
        @Index(0)
        public int flavorId;
        @Index(1)
        public EmojiGroup[] groups;
        @Index(2)
        public String previewUrl;
        @Index(3)
        public String name;
    }

    @Message
    public static class EmojiGroup {
        @Index(0)
        public String previewUrl;
        /**
         * These are ids into the account's sticker storage, filled by EmojiGroupRequest or carried
         * over from the cached group.
         */
        @Index(1)
        public int[] stickerIds;
        @Index(2)
        public int groupId;
        @Index(3)
        public String name;
        /**
         * Compared with the cached group's version to decide whether its stickers must be fetched
         * again.
         */
        @Index(4)
        public int version;
    }

    /**
     * Makes the next checkUpdate ignore the one-day interval; it is cleared once a refresh starts.
     */
    boolean forceUpdate = false;
    EmojiData data;
    UpdateListener listener;
    String filePath;

    /**
     * The callback is required because both handlers report through it without a null check.
     */
    public EmojiManager(UpdateListener callback) {
        if (callback == null) {
            throw new RuntimeException("callback can't been null");
        } else {
            listener = callback;
        }
        filePath = FileUtils.getUserDir(
                AppEnvironment.getInstance().getContext(),
                AppEnvironment.getInstance().getAccount().getUid()) + "/emoji.dat";

        // Any read failure, including having no recorded version, resets the stored version to 0
        // and starts with an empty catalogue whose background stays null. The next checkUpdate
        // then fetches, unless a fetch is already running.
        try {
            data = loadFromFile();
            Logger.i(TAG, "read emoji manager succeed from file");
        } catch (Exception e) {
            Logger.e(TAG, "deserialize emoji info failed, " + e.getMessage());
            AppEnvironment.getInstance().getAccount().getConfig().setInt(20021, 0);

            data = new EmojiData();
            data.urlPrefix = "";
            data.flavors = new EmojiFlavor[0];
        }
    }

    public void markForceUpdate() {
        forceUpdate = true;
    }

    @NonNull
    public EmojiFlavor[] getFlavors() {
        return data.flavors;
    }

    /**
     * Returns the groups of the first flavor with a matching id, or an empty array for an unknown
     * id.
     */
    @NonNull
    public EmojiGroup[] getGroups(int flavorId) {
        for (int idx = 0; idx < data.flavors.length; ++idx) {
            if (data.flavors[idx].flavorId == flavorId) {
                return data.flavors[idx].groups;
            }
        }

        Logger.e(TAG, "invalid flavor id: " + flavorId);
        return new EmojiGroup[0];
    }

    @NonNull
    public Sticker[] getStickers(@NonNull EmojiGroup group) {
        int[] stickerIds = group.stickerIds;
        Sticker[] stickers = new Sticker[stickerIds.length];
        for (int idx = 0; idx < stickerIds.length; ++idx) {
            stickers[idx] = getSticker(stickerIds[idx]);
        }
        return stickers;
    }

    public String getUrlPrefix() {
        return data.urlPrefix;
    }

    public String getBackground() {
        return data.background;
    }

    /**
     * Static, so it blocks refreshes across all EmojiManager instances until a handler clears it.
     */
    static boolean isFetching = false;
    public void checkUpdate() {
        if (isFetching) {
            return;
        }

        // timeUp is true when the last check was less than a day ago. A refresh is skipped only
        // when a catalogue exists, that day has not passed and no force update is pending.
        long lastUpdateTime = AppEnvironment.getInstance().getAccount().getConfig().getLong(20022, 0);
        boolean hasStruct = getFlavors().length > 0;
        boolean timeUp = (System.currentTimeMillis()-lastUpdateTime) < TimeUnit.DAYS.toMillis(1L);
        if (hasStruct && timeUp && !forceUpdate) { return; }

        isFetching = true;
        new EmojiStructRequest(new StructLoadHandler()).start();
        // Cleared here, so a force request only affects the refresh just started.
        forceUpdate = false;
    }

    public Sticker getSticker(int stickerId) {
        return AppEnvironment.getInstance().getAccount().getStickerStorage().getSticker(stickerId);
    }

    public EmojiData loadFromFile() throws IOException {
        // Locks on the class so reads and writes of the cache file don't overlap, even between
        // instances.
        synchronized (EmojiManager.class) {
            // Without a positive stored version the file is not read, because the version is
            // written only after a successful save.
            int curVer = AppEnvironment.getInstance().getAccount().getConfig().getInt(20021, 0);
            Logger.d(TAG, "curVer: " + curVer);
            if (curVer <= 0) {
                throw new IOException("no emoji data");
            }

            BufferedInputStream input = new BufferedInputStream(new FileInputStream(filePath));
            try {
                MessagePack msgpack = new MessagePack();
                return msgpack.read(input, EmojiData.class);
            } finally {
                input.close();
            }
        }
    }

    void saveToFile(EmojiData data) throws IOException {
        synchronized (EmojiManager.class) {
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(filePath));
            try {
                MessagePack msgpack = new MessagePack();
                Packer packer = msgpack.createPacker(output);
                packer.write(data);
            } finally {
                output.close();
            }
            Logger.i(TAG, "write emoji data");
        }
    }

    class StructLoadHandler implements EmojiStructRequest.StructLoadCallback {
        @Override
        public void onStructLoaded(int version, String urlPrefix, EmojiFlavor[] flavors, String background) {
            // Equal versions include the case where the server reported no change; the check time
            // is recorded, so the next refresh waits a day.
            if (AppEnvironment.getInstance().getAccount().getConfig().getInt(20021, 0) == version) {
                isFetching = false;
                AppEnvironment.getInstance().getAccount().getConfig().setLong(20022, System.currentTimeMillis());
                listener.onUpdated(false);
                return;
            }

            // Maps cached groups by id, so groups whose version did not change can reuse their
            // sticker ids.
            Map<Integer, EmojiGroup> groupMap = new HashMap<Integer, EmojiGroup>();
            for (int idx = 0; idx < data.flavors.length; ++idx) {
                for (int idx2 = 0; idx2 < data.flavors[idx].groups.length; ++idx2) {
                    groupMap.put(data.flavors[idx].groups[idx2].groupId, data.flavors[idx].groups[idx2]);
                }
            }

            List<Integer> groupIds = new ArrayList<Integer>();
            for (int idx = 0; idx < flavors.length; ++idx) {
                for (int idx2 = 0; idx2 < flavors[idx].groups.length; ++idx2) {
                    EmojiGroup group = groupMap.get(flavors[idx].groups[idx2].groupId);
                    // New groups and groups with a different version are queued for fetching, and
                    // the rest keep their cached stickerIds. Example: if group 7 is cached at
                    // version 3 and the server sends 7 at version 4, group 7 is fetched again.
                    if (group == null || group.version != flavors[idx].groups[idx2].version) {
                        groupIds.add(flavors[idx].groups[idx2].groupId);
                        continue;
                    }

                    flavors[idx].groups[idx2].stickerIds = group.stickerIds;
                }
            }

            // This proceeds even with an empty list; EmojiGroupRequest then reports at once and
            // the new layout is saved.
            new EmojiGroupRequest(version, urlPrefix, flavors, groupIds, background, new GroupLoadHandler()).start();
        }


        @Override
        public void onFailed() {
            // cooldown.
            isFetching = false;
            // Sets the last check to one hour short of a day ago, so a retry is allowed after
            // about an hour. At time T the stored value is T−23h, and the one-day check lets a
            // refresh through from T+1h.
            AppEnvironment.getInstance().getAccount().getConfig().setLong(
                20022, System.currentTimeMillis()-TimeUnit.DAYS.toMillis(1)+TimeUnit.HOURS.toMillis(1));
            listener.onFailed();
        }
    }

    class GroupLoadHandler implements EmojiGroupRequest.GroupLoadCallback {
        @Override
        public void onGroupsLoaded(int version, String urlPrefix, EmojiFlavor[] flavors, List<Sticker> stickers,
                                   String background) {
            EmojiData data = new EmojiData();
            data.urlPrefix = urlPrefix;
            data.flavors = flavors;
            data.background = background;

            // A failed insert stops the update before the file or the stored version changes.
            if (stickers.size() > 0 &&
                !AppEnvironment.getInstance().getAccount().getStickerStorage().insertStickers(stickers)) {
                Logger.e(TAG, "insert emoji failed");
                onFailed();
                return;
            }

            try {
                // The file is written before the in-memory data, version and check time change, so
                // a failed write leaves the old catalogue and version in place.
                saveToFile(data);
                EmojiManager.this.data = data;
                AppEnvironment.getInstance().getAccount().getConfig().setInt(20021, version);
                AppEnvironment.getInstance().getAccount().getConfig().setLong(20022, System.currentTimeMillis());
                listener.onUpdated(true);
                isFetching = false;
                Logger.d(TAG, "write emoji struct to file, curVer: " + version);
            } catch(Exception e) {
                Logger.e(TAG, "serialize to file failed, " + e.getMessage());
                onFailed();
            }
        }

        @Override
        public void onFailed() {
            // cooldown.
            isFetching = false;
            // Same one-hour retry delay as for a failed layout request.
            AppEnvironment.getInstance().getAccount().getConfig().setLong(
                20022, System.currentTimeMillis()-TimeUnit.DAYS.toMillis(1)+TimeUnit.HOURS.toMillis(1));
            listener.onFailed();
        }
    }
}
