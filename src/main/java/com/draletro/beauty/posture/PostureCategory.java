/*
 * Immutable record of one pose category as PostureDao reads and writes it. resourceIds is stored
 * as given, not copied, and its order is the order savePosture writes back, so a caller that edits
 * the list changes the category.
 */
package com.draletro.beauty.posture;

import java.util.List;

/**
 * A category of the pose library and the ids of its poses, in display order.
 */
public class PostureCategory implements PostureItem {

    private final int categoryId;
    private final String displayName;
    private final String remarkName;
    private final List<Integer> resourceIds;

    public PostureCategory(int categoryId, String displayName, String remarkName, List<Integer> resourceIds) {
        this.categoryId = categoryId;
        this.displayName = displayName;
        this.remarkName = remarkName;
        this.resourceIds = resourceIds;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public List<Integer> getResourceIds() {
        return resourceIds;
    }
}
