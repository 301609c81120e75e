/*
 * Holds the Android package name the Twitter share handler targets.
 */
package com.lm.components.share.twitter;

 final class TwitterConstants {

    /**
     * Twitter包名
     */
    static final String TWITTER_PACKAGE = "com.twitter.android";
}
