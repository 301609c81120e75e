package com.lm.components.share.facebook;

final class FacebookConstants {
    static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Package checked by isAppInstalled. APP_ID is passed to FacebookSdk.setApplicationId in the
     * FacebookShare constructor.
     */
    static final String PACKAGE_NAME = "com.facebook.katana";
}
