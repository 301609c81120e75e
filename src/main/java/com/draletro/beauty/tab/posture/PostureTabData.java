package com.draletro.beauty.tab.posture;

/**
 * Data of the pose panel's tabs: each item is one entry (e.g. a pose) with the name of the
 * category tab it sits under.
 */
public class PostureTabData {

    /**
     * An entry of a tab: its data and the name of its category.
     */
    public static class Item<T> {

        private final T data;
        private final String category;

        public Item(T data, String category) {
            this.data = data;
            this.category = category;
        }

        public T getData() {
            return data;
        }

        public String getCategory() {
            return category;
        }
    }
}
