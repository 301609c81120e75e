package com.lemon.faceu.common.storage.ad.model;

/**
 * One ad kept for the camera's entrance; its type tells how it plays (0: as an effect preview
 * on the camera).
 */
public class AdContent {

    public int type;
}
