package com.draletro.beauty.posture;

/**
 * The pose library a PostureCallback receives: categories and their pose resources, loaded from
 * the local database or the server.
 */
public interface Posture {
}
