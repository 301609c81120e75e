/*
 * Wraps one effect item's share settings: the constructor copies the name and version and parses
 * the item's share-info JSON string into flat fields plus two nested objects, lv1 and lv2. Getters
 * read text, button text, link and image from those objects on each call, and return null when the
 * object is absent. The share type comes from the item, and setPending changes how isTypeTwo and
 * isTypeThree answer. Static helpers check whether an item's share type is shareable and mark an
 * item as shown.
 */
package com.draletro.beauty.effect;

import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * 特效的分享信息
 */
public class EffectsShareInfo {

    private static final String TAG = "EffectsShareInfo";

    /**
     * Same values as TYPE_3 and TYPE_5 below; isTypeThree and isTypeFive compare against these,
     * while isTypeTwo, isTypeFour and isShareable use the TYPE_ constants.
     */
    private static final int TYPE_THREE_SHARE = 3;
    private static final int TYPE_FIVE_SHARE = 5;
    private int type;

    private boolean popupFlag = false;
    /**
     * Changed only through setPending; while true, isTypeTwo answers false and isTypeThree answers
     * true unless the type is 4.
     */
    private boolean pending = false;
    private String name = "";
    private String qrImage;
    private String customText = "";
    private String versionId = "";
    private JSONObject lv1Json;
    private JSONObject lv2Json;
    private String title = "";
    private String subtitle = "";
    private String shareIcon = "";


    public EffectsShareInfo(EffectItem mEffectInfo) {

        // Fields assigned before a failure keep their values and the rest keep their defaults: if
        // the share info is not valid JSON, name and versionId are already set but type stays 0,
        // qrImage stays null and lv1Json and lv2Json stay null, so isTypeTwo to isTypeFive answer
        // false unless pending is set, and isChannelNone answers true.
        try {
            name = mEffectInfo.getName();
            // Concatenating with an empty string turns the version into its text form.
            versionId = mEffectInfo.getVersion() + "";
            JSONObject mInfoJson = new JSONObject(mEffectInfo.getShareInfo());
            type = mEffectInfo.shareType;
            // The opt reads do not throw for a missing key: a missing popup_flag gives false, a
            // missing string key gives an empty string, and a missing lv1 or lv2 gives null.
            popupFlag = mInfoJson.optBoolean(KEY_POPUP_FLAG);
            qrImage = mInfoJson.optString(KEY_QR_IMAGE);
            shareIcon = mInfoJson.optString(KEY_SHARE_ICON);
            title = mInfoJson.optString(KEY_SHARE_TITLE);
            subtitle = mInfoJson.optString(KEY_SHARE_SUBTITLE);
            lv1Json = mInfoJson.optJSONObject(KEY_LV1);
            lv2Json = mInfoJson.optJSONObject(KEY_LV2);
        } catch (Exception e) {
           Logger.e(TAG, "EffectsShareInfo()", e);
        }
    }

    public String getLv1Text() {
        if (lv1Json != null) {
            return replaceEscapedNewlines(lv1Json.optString(KEY_TEXT));
        }
        return null;
    }

    public String getLv2Text() {
        if (lv2Json != null) {
            return replaceEscapedNewlines(lv2Json.optString(KEY_TEXT));
        }
        return null;
    }

    public String getLv1ButtonText() {
        if (lv1Json != null) {
            return lv1Json.optString(KEY_BUTTON_TEXT);
        }
        return null;
    }

    public String getLv2ButtonText() {
        if (lv2Json != null) {
            return lv2Json.optString(KEY_BUTTON_TEXT);
        }
        return null;
    }

    public String getQrImage() {
        return qrImage;
    }

    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
    private static final int TYPE_3 = 3;
    private static final int TYPE_4 = 4;
    private static final int TYPE_5 = 5;

    /**
     * Only share types 2 to 5 count as shareable; a null item, type 0, type 1 or any other value
     * gives false.
     */
    public static boolean isShareable(EffectItem mInfo) {
        if (null == mInfo) {
            return false;
        }
        int type = mInfo.shareType;
        if (type == TYPE_2 || type == TYPE_3 || type == TYPE_4 || type == TYPE_5) {
            return true;
        }

        return false;
    }

    private static final int CHANNEL_NONE = 0;
    private static final int CHANNEL_ONE = 1;
    private static final int CHANNEL_TWO = 2;
    private static final int CHANNEL_FOUR = 4;
    private static final String KEY_LV1 = "lv1";
    private static final String KEY_LV2 = "lv2";

    private static final String KEY_TEXT = "text";
    private static final String KEY_CHANNELS = "channels";
    private static final String KEY_IMAGE = "image";
    //指定平台链接
    private static final String KEY_LINK = "link";

    private static final String KEY_TAG_TYPE = "tag_type";
    // 弹出面板标识
    private static final String KEY_POPUP_FLAG = "popup_flag";
    private static final String KEY_QR_IMAGE = "qr_image";
    private static final String KEY_BUTTON_TEXT = "button_text";
    private static final String KEY_SHARE_TITLE = "share_title";
    private static final String KEY_SHARE_SUBTITLE = "share_subtitle";
    private static final String KEY_SHARE_ICON = "share_icon";



    /**
     * Reads the integer channels value of lv1 and defaults to 0. With no lv1 object the item
     * counts as having no channel, so this answers true while every other isChannel check answers
     * false; for example, channels 4 makes only isChannelFour true.
     */
    public boolean isChannelNone() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == CHANNEL_NONE;
        }
        return true;
    }

    public boolean isChannelOne() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == CHANNEL_ONE;
        }
        return false;
    }

    public boolean isChannelTwo() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == CHANNEL_TWO;
        }
        return false;
    }

    public boolean isChannelThree() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == TYPE_3;
        }
        return false;
    }

    public boolean isChannelFive() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == TYPE_5;
        }
        return false;
    }

    public boolean isChannelFour() {
        if (lv1Json != null) {
            return lv1Json.optInt(KEY_CHANNELS, CHANNEL_NONE) == CHANNEL_FOUR;
        }
        return false;
    }

    public boolean isPopupFlag() {
        return popupFlag;
    }

    public String getLv1Link() {
        if (lv1Json != null) {
            return lv1Json.optString(KEY_LINK);
        }
        return null;
    }

    public String getLv2Link() {
        if (lv2Json != null) {
            return lv2Json.optString(KEY_LINK);
        }
        return null;
    }

    public String getLv2Image() {
        if (lv2Json != null) {
            return lv2Json.optString(KEY_IMAGE);
        }
        return null;
    }

    public String getLv1Image() {
        if (lv1Json != null) {
            return lv1Json.optString(KEY_IMAGE);
        }
        return null;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public boolean isTypeTwo() {
        if (pending) {
            return false;
        }
        if (type == TYPE_2) {
            return true;
        }
        return false;
    }

    /**
     * Pending overrides the stored type unless that type is 4: with type 2 and pending set,
     * isTypeTwo answers false and this answers true; with type 4 and pending set, this answers
     * false.
     */
    public boolean isTypeThree() {
        if (pending && !isTypeFour()) {
            return true;
        }
        return type == TYPE_THREE_SHARE;
    }

    public boolean isTypeFive() {
        if (type == TYPE_FIVE_SHARE) {
            return true;
        }
        return false;
    }

    public boolean isTypeFour() {
        if (type == TYPE_4) {
            return true;
        }
        return false;
    }

    /**
     * Works on the item rather than on a parsed instance; it sets the item's share status to 1 and
     * does nothing for null.
     */
    public static void markShown(EffectItem mInfo) {
        if (mInfo != null) {
            mInfo.setShareStatus(1);
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getName() {
        return name;
    }

    public String getCustomText() {
        return customText;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCustomText(String text) {
        this.customText = text;
    }

    /**
     * Turns each two-character backslash-n sequence from the JSON text into a real line break, so
     * "a\nb" becomes a, a newline, then b; null is returned unchanged.
     */
    public String replaceEscapedNewlines(String content) {

        if (content == null) {
            return content;
        }

        return content.replace("\\n", "\n");
    }
}
