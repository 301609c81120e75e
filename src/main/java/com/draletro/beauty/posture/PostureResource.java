package com.draletro.beauty.posture;

/**
 * One pose the user can pick.
 */
public interface PostureResource {

    String getName();

    int getId();
}
