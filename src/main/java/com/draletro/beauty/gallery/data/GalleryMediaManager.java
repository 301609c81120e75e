/*
 * Reads the phone's pictures and videos from the MediaStore files table and delivers the results
 * to registered listeners. Each query, folder load and delete runs on one single-thread executor,
 * so the tasks run one at a time in the order they were submitted. Each result is posted to the
 * main thread through mainHandler, and listeners are called there from a copy of their list. load
 * and loadFolders capture mediaType when they are called, so a later queryMedias does not change a
 * task already queued. deliver resolves a null folder name to the first preferred folder that has
 * items, else ALL_FOLDER_NAME.
 */
package com.draletro.beauty.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's pictures and videos as the album shows them: it reads them from MediaStore on a
 * worker thread, newest first, grouped by folder, and tells its listeners on the main thread
 * what a query found, what was added and what was removed.
 */
public class GalleryMediaManager {

    private static final String TAG = "GalleryMediaManager";

    /**
     * The external files table holds both images and videos; queries and record deletes both use
     * it.
     */
    static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * readItems reads these columns by position (0 id, 1 path, 2 media type, 3 display name, 4
     * folder), so the order must stay in step with it.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            "bucket_display_name",
    };

    /**
     * A query's result: the folder shown and its items, newest first.
     */
    public interface QueryResultListener {
        void onQueryMediaFinished(String folderName, ArrayList<MediaData.MediaItem> items);
    }

    public interface ItemAddedListener {
        void onItemAdded(MediaData.MediaFolder folder, MediaData.MediaItem item);
    }

    public interface ItemRemovedListener {
        void onItemRemoved(String path, MediaData.MediaItem item);
    }

    /**
     * Receives the album's folders, the ALL_FOLDER_NAME folder first.
     */
    public interface FolderListener {
        void onFoldersLoaded(List<MediaData.MediaFolder> folders);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so the results of two queries reach the main thread in the order the
     * queries were made.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final List<QueryResultListener> queryResultListeners = new ArrayList<>();
    private final List<ItemAddedListener> itemAddedListeners = new ArrayList<>();
    private final List<ItemRemovedListener> itemRemovedListeners = new ArrayList<>();
    private final List<FolderListener> folderListeners = new ArrayList<>();

    private volatile int mediaType = 3;
    private volatile int querySource = 3;
    /**
     * Replaced as a whole by setFilterNames and read on the main thread in deliver at delivery
     * time.
     */
    private ArrayList<String> filterNames = new ArrayList<>();

    /**
     * The media type of the last query: 1 pictures, 2 videos, 3 both.
     */
    public int getMediaType() {
        return mediaType;
    }

    public int getQuerySource() {
        return querySource;
    }

    /**
     * Names of the folders a query shows first, in order of preference; when none of them holds
     * anything the query shows ALL_FOLDER_NAME.
     */
    public void setFilterNames(ArrayList<String> names) {
        // A copy is stored, so later changes to the caller's list have no effect; null becomes an
        // empty list, which makes every query show ALL_FOLDER_NAME.
        filterNames = names != null ? new ArrayList<>(names) : new ArrayList<String>();
    }

    /**
     * Reads the media of the type (1 pictures, 2 videos, 3 both) and reports the preferred folder
     * (see setFilterNames).
     */
    public void queryMedias(int source, int type) {
        querySource = source;
        // Set before load, because load reads mediaType to decide what the worker queries.
        mediaType = type;
        load(null);
    }

    /**
     * Reads the media of the folder named (ALL_FOLDER_NAME or an empty name for all of them) and
     * reports them.
     */
    public void loadFolder(String folderName) {
        // null or "" maps to ALL_FOLDER_NAME here, because a null name passed to load means "the
        // preferred folder" instead.
        load(folderName == null || folderName.isEmpty() ? GalleryConstants.ALL_FOLDER_NAME : folderName);
    }

    /**
     * Reads the folders of the album and gives them to the folder listeners.
     */
    public void loadFolders() {
        // Captured on the calling thread, so the task reads the type in force when it was queued.
        final int type = mediaType;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The folder order is the map's insertion order: ALL_FOLDER_NAME, then folders as
                // first met in the newest-first item list.
                final List<MediaData.MediaFolder> folders = new ArrayList<>(group(readItems(type)).values());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterating a copy lets a listener add or remove listeners inside its
                        // callback without a ConcurrentModificationException.
                        for (FolderListener listener : new ArrayList<>(folderListeners)) {
                            listener.onFoldersLoaded(folders);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the item's file and its MediaStore record, then tells the removal listeners.
     */
    public void deleteItem(String folderName, final MediaData.MediaItem item) {
        if (item == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean deleted = new File(item.getPath()).delete();
                // A failed delete of a file that no longer exists still goes on to drop the record
                // and report the removal; only a file that is still there stops the task, and no
                // listener is told.
                if (!deleted && new File(item.getPath()).exists()) {
                    Logger.e(TAG, "delete of %s failed", item.getPath());
                    return;
                }
                try {
                    AppEnvironment.getInstance().getContext().getContentResolver().delete(FILES_URI,
                            MediaStore.Files.FileColumns._ID + "=?", new String[]{String.valueOf(item.mediaId)});
                } catch (RuntimeException e) {
                    // A failed record delete is logged, but the removal is still reported, because
                    // the file is already gone.
                    Logger.e(TAG, "delete record of %s failed: %s", item.getPath(), e.getMessage());
                }
                Logger.i(TAG, "deleted %s: %b", item.getPath(), deleted);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ItemRemovedListener listener : new ArrayList<>(itemRemovedListeners)) {
                            listener.onItemRemoved(item.getPath(), item);
                        }
                    }
                });
            }
        });
    }

    public void addQueryResultListener(QueryResultListener listener) {
        // Adding the same listener again is ignored, so it is called once per event.
        if (!queryResultListeners.contains(listener)) {
            queryResultListeners.add(listener);
        }
    }

    public void removeQueryResultListener(QueryResultListener listener) {
        queryResultListeners.remove(listener);
    }

    public void addItemAddedListener(ItemAddedListener listener) {
        if (!itemAddedListeners.contains(listener)) {
            itemAddedListeners.add(listener);
        }
    }

    public void removeItemAddedListener(ItemAddedListener listener) {
        itemAddedListeners.remove(listener);
    }

    public void addItemRemovedListener(ItemRemovedListener listener) {
        if (!itemRemovedListeners.contains(listener)) {
            itemRemovedListeners.add(listener);
        }
    }

    public void addFolderListener(FolderListener listener) {
        if (!folderListeners.contains(listener)) {
            folderListeners.add(listener);
        }
    }

    public void removeFolderListener(FolderListener listener) {
        folderListeners.remove(listener);
    }

    /**
     * The album screen is gone: no listener is told anything more.
     */
    public void release() {
        // Tasks already queued on the worker still run, but their results reach no listener.
        queryResultListeners.clear();
        itemAddedListeners.clear();
        itemRemovedListeners.clear();
        folderListeners.clear();
    }

    /**
     * Reads the items on the worker and reports the folder named, or for null the preferred one.
     */
    private void load(final String folderName) {
        final int type = mediaType;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(folderName, readItems(type));
            }
        });
    }

    private void deliver(final String folderName, final ArrayList<MediaData.MediaItem> all) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: filterNames ["Camera", "Screenshots"], Camera empty and Screenshots
                // with 5 items gives "Screenshots"; if both are empty, it gives ALL_FOLDER_NAME.
                // Null and empty entries are skipped.
                String name = folderName;
                if (name == null) {
                    name = GalleryConstants.ALL_FOLDER_NAME;
                    for (String filter : filterNames) {
                        if (filter != null && !filter.isEmpty() && !itemsOf(filter, all).isEmpty()) {
                            name = filter;
                            break;
                        }
                    }
                }
                // Every listener gets this same list instance.
                ArrayList<MediaData.MediaItem> items = itemsOf(name, all);
                Logger.i(TAG, "query of %s found %d", name, items.size());
                for (QueryResultListener listener : new ArrayList<>(queryResultListeners)) {
                    listener.onQueryMediaFinished(name, items);
                }
            }
        });
    }

    private ArrayList<MediaData.MediaItem> itemsOf(String folderName, ArrayList<MediaData.MediaItem> all) {
        // Any name equal to ALL_FOLDER_NAME returns a copy of every item, without filtering by
        // folder.
        if (GalleryConstants.ALL_FOLDER_NAME.equals(folderName)) {
            return new ArrayList<>(all);
        }
        ArrayList<MediaData.MediaItem> items = new ArrayList<>();
        for (MediaData.MediaItem item : all) {
            if (folderName.equals(item.folderName)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The folders of the items, ALL_FOLDER_NAME first, then in the order of their newest items.
     */
    private static Map<String, MediaData.MediaFolder> group(List<MediaData.MediaItem> items) {
        Map<String, MediaData.MediaFolder> folders = new LinkedHashMap<>();
        MediaData.MediaFolder all = new MediaData.MediaFolder(GalleryConstants.ALL_FOLDER_NAME, "",
                new MediaData.FolderMeta());
        folders.put(all.name, all);
        for (MediaData.MediaItem item : items) {
            // Items come newest first, so the first item added to a folder becomes its cover (see
            // FolderMeta.add).
            all.getFolderMeta().add(item);
            MediaData.MediaFolder folder = folders.get(item.folderName);
            if (folder == null || folder == all) {
                folder = new MediaData.MediaFolder(item.folderName,
                        new File(item.getPath()).getParent(), new MediaData.FolderMeta());
                folders.put(item.folderName, folder);
            }
            folder.getFolderMeta().add(item);
        }
        return folders;
    }

    /**
     * The pictures and/or videos MediaStore knows, newest first.
     */
    private ArrayList<MediaData.MediaItem> readItems(int type) {
        ArrayList<MediaData.MediaItem> items = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // The type is a bit mask: 3 asks for both images and videos, and 0 asks for neither and
        // returns the empty list without a query.
        if ((type & MediaData.TYPE_PICTURE) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((type & MediaData.TYPE_VIDEO) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        if (args.isEmpty()) {
            return items;
        }
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            // For type 3 this builds "media_type=? OR media_type=?" with one argument per
            // requested kind.
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        }
        ContentResolver resolver = AppEnvironment.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // Sorting on modification date, newest first, gives the order the album shows and the
            // one that makes each folder's cover its newest item.
            cursor = resolver.query(FILES_URI, PROJECTION, selection.toString(),
                    args.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                // Only image and video rows are selected, so any type other than video counts as a
                // picture.
                int itemType = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? MediaData.TYPE_VIDEO : MediaData.TYPE_PICTURE;
                // The constructor already derives the display name and folder from the path; the
                // MediaStore values below replace them when present.
                MediaData.MediaItem item = new MediaData.MediaItem(cursor.getLong(0), path, itemType);
                String displayName = cursor.getString(3);
                if (displayName != null) {
                    item.displayName = displayName;
                }
                String bucket = cursor.getString(4);
                item.folderName = bucket != null ? bucket : new File(path).getParentFile().getName();
                items.add(item);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "media query failed: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
