/*
 * Keeps the pose library on disk and loads it back. savePosture rewrites both tables in one
 * transaction, storing each category's list position as type_index and its pose ids joined with
 * commas. queryPosture reads all poses into maps keyed by id, then walks the categories in
 * type_index order, splits each id list and looks each id up in those maps. Every public method is
 * synchronized on the single instance, so a save, a load and a clear never interleave.
 */
package com.draletro.beauty.posture.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draletro.beauty.posture.Posture;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureRepository;
import com.draletro.beauty.posture.PostureResource;
import com.draletro.beauty.posture.PostureResourceItem;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the pose library stored in posture_db (PostureDbHelper): categories in
 * type_index order, each with its pose ids (type_posture_list, comma separated), and the poses of
 * posture_info. Needs AppEnvironment to be set up.
 */
public class PostureDao {

    private static final String TAG = "PostureDao";
    /**
     * Used both to join ids when saving and to split them when loading; with a different
     * separator, lists already stored would no longer split and their ids would be dropped.
     */
    static final String ID_SEPARATOR = ",";

    /**
     * volatile so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile PostureDao instance;

    private final PostureDbHelper dbHelper;

    private PostureDao() {
        dbHelper = new PostureDbHelper(AppEnvironment.getInstance().getContext());
    }

    public static PostureDao getInstance() {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner one stops two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (PostureDao.class) {
                if (instance == null) {
                    instance = new PostureDao();
                }
            }
        }
        return instance;
    }

    /**
     * Fills PostureRepository from the database and returns it; null when no category is stored.
     */
    public synchronized Posture queryPosture() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Poses are read first and kept by id so that the second query can pick each category's
        // poses by id; a pose row that no category lists is read but never used.
        Map<Integer, String[]> poseRows = new HashMap<>();
        Cursor poses = db.query(PostureDbHelper.TABLE_POSTURE_INFO,
                new String[]{PostureDbHelper.COLUMN_RESOURCE_ID, PostureDbHelper.COLUMN_POSTURE_NAME,
                        PostureDbHelper.COLUMN_ICON_URL, PostureDbHelper.COLUMN_ICON_SELECTED_URL,
                        PostureDbHelper.COLUMN_ZIP_URL, PostureDbHelper.COLUMN_VERSION},
                null, null, null, null, null);
        Map<Integer, Integer> versions = new HashMap<>();
        try {
            while (poses.moveToNext()) {
                int id = poses.getInt(0);
                poseRows.put(id, new String[]{poses.getString(1), poses.getString(2), poses.getString(3),
                        poses.getString(4)});
                // The version is kept apart because the row array holds only strings; every id put
                // in poseRows gets an entry here, so the unboxing below always finds a value.
                versions.put(id, poses.getInt(5));
            }
        } finally {
            poses.close();
        }

        List<PostureItem> categories = new ArrayList<>();
        SparseArray<List<PostureResource>> resources = new SparseArray<>();
        List<Integer> resourceIds = new ArrayList<>();
        // Ordered by type_index, the position savePosture wrote, so categories come back in the
        // order they were saved.
        Cursor types = db.query(PostureDbHelper.TABLE_POSTURE_TYPE,
                new String[]{PostureDbHelper.COLUMN_TYPE_ID, PostureDbHelper.COLUMN_DISPLAY_NAME,
                        PostureDbHelper.COLUMN_REMARK_NAME, PostureDbHelper.COLUMN_TYPE_POSTURE_LIST},
                null, null, null, null, PostureDbHelper.COLUMN_TYPE_INDEX);
        try {
            while (types.moveToNext()) {
                int categoryId = types.getInt(0);
                // Example: "3, 7,,x" gives [3, 7]; the blank part is skipped and x is logged and
                // dropped.
                List<Integer> ids = parseIds(types.getString(3));
                List<PostureResource> categoryPoses = new ArrayList<>(ids.size());
                for (Integer id : ids) {
                    String[] row = poseRows.get(id);
                    // An id listed by a category but missing from posture_info is logged and left
                    // out of that category's poses and out of resourceIds.
                    if (row == null) {
                        Logger.e(TAG, "pose %d of category %d not stored", id, categoryId);
                        continue;
                    }
                    categoryPoses.add(PostureRepository.getInstance().createResource(id, row[0], row[1], row[2],
                            row[3], versions.get(id), categoryId));
                    resourceIds.add(id);
                }
                // The category keeps the full parsed id list, including ids skipped above, while
                // its pose list holds only the ones found.
                categories.add(new PostureCategory(categoryId, types.getString(1), types.getString(2), ids));
                resources.put(categoryId, categoryPoses);
            }
        } finally {
            types.close();
        }

        // No category rows means nothing usable was stored; the repository is left as it was and
        // the caller gets null.
        if (categories.isEmpty()) {
            return null;
        }
        PostureRepository.getInstance().setPostureData(categories, resources, 0);
        PostureRepository.getInstance().setResourceIds(resourceIds);
        return PostureRepository.getInstance();
    }

    /**
     * Replaces the stored library with these categories (kept in list order) and their poses.
     */
    public synchronized void savePosture(List<PostureItem> categories, SparseArray<List<PostureResource>> resources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The deletes and inserts commit together or not at all.
        db.beginTransaction();
        try {
            db.delete(PostureDbHelper.TABLE_POSTURE_TYPE, null, null);
            db.delete(PostureDbHelper.TABLE_POSTURE_INFO, null, null);
            for (int i = 0; i < categories.size(); i++) {
                // Every item has to be a PostureCategory; any other PostureItem throws
                // ClassCastException, and the save is rolled back.
                PostureCategory category = (PostureCategory) categories.get(i);
                ContentValues type = new ContentValues();
                type.put(PostureDbHelper.COLUMN_TYPE_ID, category.getCategoryId());
                // The list index becomes type_index, which queryPosture sorts by.
                type.put(PostureDbHelper.COLUMN_TYPE_INDEX, i);
                type.put(PostureDbHelper.COLUMN_DISPLAY_NAME, category.getDisplayName());
                type.put(PostureDbHelper.COLUMN_REMARK_NAME, category.getRemarkName());
                type.put(PostureDbHelper.COLUMN_TYPE_POSTURE_LIST,
                        TextUtils.join(ID_SEPARATOR, category.getResourceIds()));
                // CONFLICT_REPLACE: a repeated category id, or a pose listed under two categories,
                // overwrites the earlier row instead of failing the transaction.
                db.insertWithOnConflict(PostureDbHelper.TABLE_POSTURE_TYPE, null, type,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // A category with no entry in resources makes this loop throw; the transaction
                // then ends without setTransactionSuccessful, every delete is rolled back and the
                // old library stays.
                for (PostureResource resource : resources.get(category.getCategoryId())) {
                    PostureResourceItem item = (PostureResourceItem) resource;
                    ContentValues pose = new ContentValues();
                    pose.put(PostureDbHelper.COLUMN_RESOURCE_ID, item.getId());
                    pose.put(PostureDbHelper.COLUMN_POSTURE_NAME, item.getName());
                    pose.put(PostureDbHelper.COLUMN_ICON_URL, item.getIconUrl());
                    pose.put(PostureDbHelper.COLUMN_ICON_SELECTED_URL, item.getIconSelectedUrl());
                    pose.put(PostureDbHelper.COLUMN_ZIP_URL, item.getFeaturePackUrl());
                    pose.put(PostureDbHelper.COLUMN_VERSION, item.getVersion());
                    db.insertWithOnConflict(PostureDbHelper.TABLE_POSTURE_INFO, null, pose,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every stored category and pose.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(PostureDbHelper.TABLE_POSTURE_TYPE, null, null);
        db.delete(PostureDbHelper.TABLE_POSTURE_INFO, null, null);
    }

    /**
     * Splits on ID_SEPARATOR and trims each part; null gives an empty list, and a part that is not
     * an int is logged with the whole list and skipped, so one bad id does not lose the others.
     */
    private static List<Integer> parseIds(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list == null) {
            return ids;
        }
        for (String part : list.split(ID_SEPARATOR)) {
            String id = part.trim();
            if (!id.isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "bad pose id in list: %s", list);
                }
            }
        }
        return ids;
    }
}
