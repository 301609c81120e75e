package com.draletro.beauty.gallery.data;

/**
 * Names shared by the gallery's data and screens.
 */
public final class GalleryConstants {

    /**
     * Name of the pseudo folder that holds every picture and video of the query.
     */
    public static final String ALL_FOLDER_NAME = "All";

    private GalleryConstants() {
    }
}
