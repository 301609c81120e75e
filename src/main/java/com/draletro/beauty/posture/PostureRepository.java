package com.draletro.beauty.posture;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The pose library in memory: categories, each category's poses (keyed by category id), the
 * pose checked by default and the ids of all poses. Filled from the database or the server.
 */
public class PostureRepository implements Posture {

    private static final PostureRepository INSTANCE = new PostureRepository();

    private List<PostureItem> categories = new ArrayList<>();
    private SparseArray<List<PostureResource>> resources = new SparseArray<>();
    private int checkedId;
    private List<Integer> resourceIds = new ArrayList<>();

    private PostureRepository() {
    }

    public static PostureRepository getInstance() {
        return INSTANCE;
    }

    public synchronized void setPostureData(List<PostureItem> categories,
                                            SparseArray<List<PostureResource>> resources, int checkedId) {
        this.categories = categories;
        this.resources = resources;
        this.checkedId = checkedId;
    }

    public synchronized void setResourceIds(List<Integer> resourceIds) {
        this.resourceIds = new ArrayList<>(resourceIds);
    }

    public synchronized List<PostureItem> getCategories() {
        return categories;
    }

    /**
     * The poses of the category, in display order; null for a category not in the library.
     */
    public synchronized List<PostureResource> getResources(int categoryId) {
        return resources.get(categoryId);
    }

    public PostureResourceItem createResource(int id, String name, String iconUrl, String iconSelectedUrl,
                                              String featurePackUrl, int version, int categoryId) {
        return new PostureResourceItem(id, name, iconUrl, iconSelectedUrl, featurePackUrl, version, categoryId);
    }
}
