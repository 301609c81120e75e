/*
 * Declares a single query that tells whether an item can be checked.
 */
package com.draletro.beauty.albumimport;

public interface GalleryCheckable {

    boolean isCheckable();
}
