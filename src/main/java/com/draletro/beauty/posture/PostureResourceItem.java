/*
 * Immutable value of one pose, built from a posture_info row by PostureDao.queryPosture through
 * PostureRepository.createResource, since the constructor is package-private. savePosture writes
 * every field back to that table except categoryId.
 */
package com.draletro.beauty.posture;

/**
 * A pose of the library: its icons and feature package (full URLs) and the category it was
 * listed under.
 */
public class PostureResourceItem implements PostureResource {

    private final int id;
    private final String name;
    private final String iconUrl;
    private final String iconSelectedUrl;
    private final String featurePackUrl;
    private final int version;
    private final int categoryId;

    /**
     * Fields are taken as given, with no null checks; queryPosture passes a row's four text
     * columns in the order name, icon, selected icon, feature pack.
     */
    PostureResourceItem(int id, String name, String iconUrl, String iconSelectedUrl, String featurePackUrl,
                        int version, int categoryId) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.iconSelectedUrl = iconSelectedUrl;
        this.featurePackUrl = featurePackUrl;
        this.version = version;
        this.categoryId = categoryId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconSelectedUrl() {
        return iconSelectedUrl;
    }

    public String getFeaturePackUrl() {
        return featurePackUrl;
    }

    public int getVersion() {
        return version;
    }
}
