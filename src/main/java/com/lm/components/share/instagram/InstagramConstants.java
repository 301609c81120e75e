/*
 * Package name that InstagramShare hands to ActivityShareHandler for install checks and targeted
 * intents.
 */
package com.lm.components.share.instagram;

final class InstagramConstants {

    static final String PACKAGE_NAME = "com.instagram.android";
}
