/*
 * Fetches sticker lists for a set of emoji groups in pages of at most PAGE_SIZE ids and attaches
 * them to the supplied flavors. start() posts one page, and its GroupResponseHandler fills
 * stickerIds on the matching groups, appends the parsed stickers to the shared stickers list, then
 * calls start() again for the next page. offset and stickers are shared across all pages, so one
 * instance serves one run. When offset passes the end, the callback gets the accumulated result; a
 * failed or malformed page ends the run through onFailed with no further pages.
 */
package com.draletro.beauty.emoji;

import com.lemon.faceu.common.model.Sticker;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiGroupRequest {
    static final String TAG = "HttpSceneGetEmojiGroupInfo";
    public static final int PAGE_SIZE = 20;

    /**
     * A run ends in one of these: success after the last page, or failure at the first bad page.
     */
    public interface GroupLoadCallback {
        public void onGroupsLoaded(int version, String urlPrefix, EmojiManager.EmojiFlavor[] flavors, List<Sticker> stickers, String background);
        public void onFailed();
    }

    /**
     * offset is the index in groupIds of the next page to request; it advances by the page size as
     * each request is posted.
     */
    int version, offset = 0;
    String urlPrefix;
    EmojiManager.EmojiFlavor[] flavors;
    List<Integer> groupIds;
    String background;
    GroupLoadCallback callback;
    /**
     * Collects the stickers from every page in response order and is handed to the callback as is.
     */
    List<Sticker> stickers;

    public EmojiGroupRequest(int ver, String urlPre, EmojiManager.EmojiFlavor[] flavors,
                             List<Integer> groupIds, String bg, GroupLoadCallback callback) {
        this.version = ver;
        this.urlPrefix = urlPre;
        this.flavors = flavors;
        this.groupIds = groupIds;
        this.background = bg;
        this.callback = callback;
        this.stickers = new ArrayList<Sticker>();
    }

    /**
     * With no ids left, including an empty groupIds on the first call, this reports the
     * accumulated result at once. With 45 ids, the pages cover 0–19, 20–39 and 40–44, and the
     * fourth call finds offset 45 and reports.
     */
    public void start() {
        if (offset >= groupIds.size()) {
            callback.onGroupsLoaded(version, urlPrefix, flavors, stickers, background);
            return;
        }

        // The page size is the remainder, capped at PAGE_SIZE.
        int count = groupIds.size()-offset;
        if (count > PAGE_SIZE) {
            count = PAGE_SIZE;
        }

        JSONArray groupIdArr = new JSONArray();
        for (int idx = 0; idx < count; ++idx) {
            // Ids are sent as strings under "second"; the response is matched back to them by
            // position.
            groupIdArr.put(String.valueOf(groupIds.get(offset+idx)));
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        param.put("token", AppEnvironment.getInstance().getAccount().getToken());
        param.put("second", groupIdArr);

        HttpScene httpScene = new HttpScene(ApiEndpoints.changeStickerUrl, param, null);
        AppEnvironment.getInstance().getHttpSceneManager().execute(
                httpScene, new GroupResponseHandler(offset, count));
        offset += count;
    }

    class GroupResponseHandler implements HttpScene.HttpSceneListener {
        /**
         * These shadow the outer fields and fix which slice of groupIds this response belongs to.
         */
        int offset, count;

        public GroupResponseHandler(int offset, int count) {
            this.offset = offset;
            this.count = count;
        }

        @Override
        public void onSceneSuccess(HttpScene scene, JSONObject jsonObject) {
            try {
                JSONArray groupArr = jsonObject.getJSONObject("data").getJSONArray("stickers");
                // The server must return one sticker array per requested id, in the same order;
                // otherwise positions can't be matched and the run fails.
                if (groupArr.length() != count) {
                    Logger.e(TAG, "groupArrLen: %d, count: %d", groupArr.length(), count);
                    onSceneFailed(scene, null);
                    return;
                }

                // Indexes every group in the flavors being built, so response entries can be
                // attached by groupId.
                Map<Integer, EmojiManager.EmojiGroup> groupMap = new HashMap<Integer, EmojiManager.EmojiGroup>();
                for (int idx = 0; idx < flavors.length; ++idx) {
                    for (int idx2 = 0; idx2 < flavors[idx].groups.length; ++idx2) {
                        groupMap.put(flavors[idx].groups[idx2].groupId, flavors[idx].groups[idx2]);
                    }
                }

                for (int idx = 0; idx < count; ++idx) {
                    JSONArray stickersArr = groupArr.getJSONArray(idx);
                    int groupId = groupIds.get(offset+idx);
                    EmojiManager.EmojiGroup group = groupMap.get(groupId);
                    // An id with no matching group is logged and skipped, and its stickers are not
                    // parsed.
                    if (group == null) {
                        Logger.e(TAG, "can't find groupId %d for update", groupId);
                        continue;
                    }

                    // The group's stickerIds is replaced by this response's ids in server order,
                    // while the full Sticker records go to the shared list.
                    group.stickerIds = new int[stickersArr.length()];
                    for (int idx2 = 0; idx2 < stickersArr.length(); ++idx2) {
                        JSONObject stickersObj = stickersArr.getJSONObject(idx2);

                        Sticker sticker = new Sticker();
                        sticker.setId(StringUtils.parseInt(stickersObj.getString("i")));
                        sticker.setBigImage(stickersObj.getString("b"));
                        sticker.setSmallImage(stickersObj.getString("s"));
                        sticker.setName(stickersObj.getString("n"));
                        stickers.add(sticker);
                        group.stickerIds[idx2] = sticker.getId();
                    }
                }

                // The next page starts only after this whole page parses; a JSONException partway
                // leaves earlier groups of this page updated but still ends the run.
                start();
            } catch (JSONException e) {
                Logger.e(TAG, "parse emoji group failed, " + e.getMessage());
                onSceneFailed(scene, null);
            }
        }

        @Override
        public void onSceneFailed(HttpScene scene, JSONObject jsonObject) {
            callback.onFailed();
        }
    }
}
