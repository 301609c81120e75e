/*
 * An empty interface with no members, usable as a type marker.
 */
package com.draletro.beauty.albumimport;

public interface GalleryExtra {
}
