package com.draletro.beauty.posture;

import android.util.SparseArray;

import com.draletro.beauty.posture.db.PostureDao;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pose library's local state consistent: a cache reset empties the database, the
 * in-memory library and the stored version; a database found empty makes the next library
 * request ask for everything (version 0).
 */
public class PostureManager {

    private static final String TAG = "PostureManager";

    private static final PostureManager INSTANCE = new PostureManager();

    private PostureManager() {
    }

    public static PostureManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Logger.i(TAG, "clear posture data");
        PostureDao.getInstance().clear();
        PostureRepository.getInstance().setPostureData(new ArrayList<PostureItem>(),
                new SparseArray<List<PostureResource>>(), 0);
        PostureRepository.getInstance().setResourceIds(new ArrayList<Integer>());
        PostureSettingsProvider.getSettings().setConfigVersion(0);
    }

    public void onLocalPostureEmpty() {
        Logger.i(TAG, "no posture stored locally, request the whole library");
        PostureSettingsProvider.getSettings().setConfigVersion(0);
    }
}
