/*
 * Builds every server URL the app calls as static strings, fixed once when the class loads. Java
 * runs static initializers in textual order. The host fields get production values first, then the
 * static block may override them from a host list saved in shared preferences, and only then are
 * the URL constants joined from the results. Because the constants are final, a host list saved
 * later does not change them while the class stays loaded.
 */
package com.lemon.faceu.common.config;

import android.text.TextUtils;
import com.lemon.faceu.common.utils.SharedPrefsHelper;
import com.lemon.faceu.sdk.utils.Logger;

public class ApiEndpoints {
    static final String TAG = "BasicData";
    /**
     * Prepended to every URL constant below, since the host prefixes carry no scheme.
     */
    static final String httpScheme = "https://";
    public static final String apiPrefixDefault = "api2.app.example/api/v1/";
    public static final String apiPrefixProd = "api2.app.example/api/v1/";

    public static final String forceOfflineAction = "com.lemon.faceu.action.force_offline";

    public static String imHost = "im-api2.app.example";
    public static String statHost = "stat.app.example/stats/v3/";
    public static String statTestHost = "stattest.app.example/stats/v3/";
    /**
     * Starts at the production stats host; the static block reassigns it after apiPrefix is
     * settled.
     */
    public static String statPrefix = statHost;
    public static String apiPrefix = "api2.app.example/api/v1/";

    /**
     * Read only by beautyFilterUrl, and it leaves production only when the stored host list names
     * a dev or newtest server.
     */
    public static String altApiPrefix = "api2.app.example/api/v1/";

    static {
        // A stored host list switches the API (and for dev/test hosts the IM host) away from production.
        String string = SharedPrefsHelper.getString("beauty_pref_key_ip_list");
        if (string != null && string.length() != 0) {
            // A stored value of "test.host" yields "test.host/api/v1/", the same shape as the
            // default prefix.
            apiPrefix = String.format("%s/api/v1/", string);
            if (string.contains("dev") || string.contains("newtest")) {
                imHost = "im-dev4.app.example";
                if (string.contains("newtest")) {
                    // Both branches set the same value, so dev and newtest lists alike route the
                    // beauty filter to the stored host.
                    altApiPrefix = String.format("%s/api/v1/", string);
                } else {
                    altApiPrefix = String.format("%s/api/v1/", string);
                }
            }
        }

        Logger.i(TAG, "prefix: " + apiPrefix);

        // Any prefix other than the default, including one from a non-dev stored host, sends
        // statistics to the test stats host.
        if (TextUtils.equals(apiPrefixDefault, apiPrefix)) {
            statPrefix = statHost;
        } else {
            statPrefix = statTestHost;
        }
    }

    /**
     * These initializers come after the static block, so they read the overridden apiPrefix;
     * moving one above the block would fix it to the production prefix.
     */
    public static final String uploadChatPicUrl = httpScheme + apiPrefix + "uploadchatpic.php";
    public static final String picChatSingleUrl = httpScheme + apiPrefix + "picchatsinglev2.php";
    public static final String fbSingleChatUrl = httpScheme + apiPrefix + "fbsinglechat.php";
    public static final String chatScreenshotUrl = httpScheme + apiPrefix + "chatscreenshot.php";
    public static final String myFriendUrl = httpScheme + apiPrefix + "myfriend.php";
    public static final String setUserInfoUrl = httpScheme + apiPrefix + "setuserinfov2.php";
    public static final String updateFaceIdUrl = httpScheme + apiPrefix + "updatefaceid.php";
    public static final String androidConfigUrl = httpScheme + apiPrefix + "androidconfig";
    public static final String checkConfigUrl = httpScheme + apiPrefix + "checkconfig.php";
    public static final String globalConfigUrl = httpScheme + apiPrefix + "globalconfig";
    public static final String selfDefUploadUrl = httpScheme + apiPrefix + "selfdefupload.php";
    public static final String wordChatSingleUrl = httpScheme + apiPrefix + "wordchatsingle.php";
    public static final String onlineIndexUrl = httpScheme + apiPrefix + "onlineindex.php";
    public static final String changeStickerUrl = httpScheme + apiPrefix + "getchangesticker.php";
    public static final String uploadVideoUrl = httpScheme + apiPrefix + "uploadvideo.php";
    public static final String videoChatSingleUrl = httpScheme + apiPrefix + "videochatsingle.php";
    public static final String musicUrl = httpScheme + apiPrefix + "music.php";
    public static final String musicV2Url = httpScheme + apiPrefix + "musicv2.php";
    public static final String watermarkUrl = httpScheme + apiPrefix + "watermark.php";

    public static final String guestUploadTokenUrl = httpScheme + apiPrefix + "guest/uploadtoken";

    public static final String uploadFigureUrl = httpScheme + apiPrefix + "uploadfigure.php";
    /**
     * Built on altApiPrefix, so a stored non-dev host leaves this URL on production.
     */
    public static final String beautyFilterUrl = httpScheme + altApiPrefix + "beautyfilter";
    public static final String complaintUrl = httpScheme + apiPrefix + "complaint/inform";

    public static final String postureUrl = httpScheme + apiPrefix + "posture";

    public static final String abTestConfigUrl = httpScheme + apiPrefix + "abtestconfig";
}
