/*
 * Play type values; only 1 makes the splash image open a web page.
 */
package com.draletro.beauty.advertisement.splash;

public class SplashConstants {
    // 播放类型：webview
    public static final int PLAY_TYPE_WEB = 1;
}
