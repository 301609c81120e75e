package com.lemon.faceu.common.storage;

/**
 * The stories kept from earlier versions (table stories of the records database); this build has
 * no stories, so the launch housekeeping deletes them.
 */
public class StoryStorage {

    private final AppDatabase database;

    public StoryStorage(AppDatabase database) {
        this.database = database;
    }

    /**
     * Deletes every stored story and returns how many there were.
     */
    public int deleteStories() {
        return database.getWritableDatabase().delete(AppDatabase.STORIES_TABLE, "1", null);
    }
}
