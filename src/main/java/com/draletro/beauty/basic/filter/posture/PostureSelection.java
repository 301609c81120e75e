package com.draletro.beauty.basic.filter.posture;

/**
 * A pose to select in the pose panel, e.g. from a deep link: the pose id and the category it is
 * looked for in (0 when the link names none).
 */
public class PostureSelection {

    private final int poseId;
    private final int categoryId;

    public PostureSelection(int poseId, int categoryId) {
        this.poseId = poseId;
        this.categoryId = categoryId;
    }

    public int getPoseId() {
        return poseId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
