package com.draletro.beauty.basisplatform.appsetting;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SettingStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's app settings as other parts read them: the settings screen's switches for the camera
 * session report (each "on" or "off", read from the stores and defaults the settings screen uses),
 * and the watermark chosen for decorated media.
 */
public class AppSettings {

    private AppSettings() {
    }

    /**
     * A json text, for example {"watermark":"on","acne_spot":"on","delete_makeup":"on",
     * "mirror":"on","shutter_sound":"on"}.
     */
    public static String getSettingValue() {
        SettingStore settings = AppEnvironment.getInstance().getConfigStorage();
        JSONObject json = new JSONObject();
        try {
            json.put("watermark", onOff("true".equals(settings.getString(DeviceUtil.KEY_WATERMARK, "true"))));
            json.put("acne_spot", onOff("true".equals(settings.getString(DeviceUtil.KEY_ACNE_SPOT, "true"))));
            json.put("delete_makeup", onOff(settings.getInt(DeviceUtil.KEY_DELETE_MAKEUP, 1) == 1));
            json.put("mirror", onOff(settings.getInt(DeviceUtil.KEY_MIRROR, 1) == 1));
            json.put("shutter_sound", onOff(settings.getInt(DeviceUtil.KEY_SHUTTER_SOUND, 1) == 1));
        } catch (JSONException e) {
            // Only thrown for a null name, which none of these is.
        }
        return json.toString();
    }

    /**
     * The watermark chosen for decorated media (setting 20080): "default", "empty" for none, or
     * the watermark's name.
     */
    public static String getDecorateFlag() {
        return AppEnvironment.getInstance().getStorage().getPreferences().getString(20080, "default");
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
