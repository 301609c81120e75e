/*
 * Share reporter for pictures, with the fixed way "picture" and the fixed event
 * "pictures_share_status".
 */
package com.draletro.beauty.decorate;

public class PictureShareStatus extends ShareReporter {

    private static final String PICTURE_TYPE = "picture";

    private static final String PICTURES_STATUS_KEY = "pictures_share_status";

    @Override
    protected String getWay() {
        return PICTURE_TYPE;
    }

    @Override
    protected String getEventName() {
        return PICTURES_STATUS_KEY;
    }
}
