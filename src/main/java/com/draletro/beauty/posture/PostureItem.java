package com.draletro.beauty.posture;

/**
 * An entry of the pose panel's list (a category of poses).
 */
public interface PostureItem {
}
