/*
 * Requests selected groups of global configuration from the server and stores the returned values
 * in server and system settings. requestConfig turns a bit mask into a list of config types,
 * remembers the mask in mType and sends the request with this object as listener; onSceneSuccess
 * later uses the same mask to decide which parts of config_map to read. The appcfg part also
 * updates the survey and H5 jump entries through WebJsManager, the NV21 switch on AppContextHolder
 * and the block monitor. An optional ResultListener is told only about failures.
 */
package com.draletro.beauty.config;

import android.text.TextUtils;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.app.AppContextHolder;
import com.draletro.beauty.monitor.BlockInstrument;
import com.draletro.beauty.settings.ConfigCallbacks;
import com.draletro.beauty.webjs.WebJsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneGlobalConfig implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneGlobalconfig";
    /**
     * Bit flags combined with OR for requestConfig; FLAG_BASE and FLAG_EXTRA add no entry to the
     * request.
     */
    public static final int FLAG_BASE = 0x1; //基本设置项
    public static final int FLAG_APP_CONFIG = 0x2; //软件核心设置项
    public static final int FLAG_EXTRA = 0x4;
    public static final int FLAG_CONFIG_SWITCH = 0x8; // 控制开关

    /**
     * 0x300 does not overlap the lower flags, and a mask with either of its bits set (0x100 or
     * 0x200) adds the upgrade entry, since the test is a non-zero AND.
     */
    public static final int FLAG_UPGRADE = 0x300; // 版本更新

    /**
     * Written by requestConfig and read by onSceneSuccess, so one instance should carry one
     * request at a time; a second request would change how the first reply is parsed.
     */
    int mType = 0;

    /**
     * 获取配置:
         {
         "cts":
         [
         {
         "ct": "appcfg",
         "cv": 0
         }
         ]
         }

     * @param type: 要请求的配置项, FLAG_APP_CONFIG, FLAG_UPGRADE, FLAG_CONFIG_SWITCH 的组合.
     */
    public void requestConfig(int type) {
        // Stored before building the request because the reply handler reads it to choose which
        // sections to parse.
        mType = type;

        JSONObject reqObj = new JSONObject();

        try {

            // Each set bit adds one entry with cv 0; for example type 0xA (FLAG_APP_CONFIG |
            // FLAG_CONFIG_SWITCH) gives [{"ct":"appcfg","cv":0},{"ct":"config_switch","cv":0}].
            JSONArray datas = new JSONArray();
            if ((mType & FLAG_APP_CONFIG) != 0) {
                JSONObject appcfg = new JSONObject();
                appcfg.put("ct", "appcfg");
                appcfg.put("cv", 0);
                datas.put(appcfg);
            }

            if ((mType & FLAG_UPGRADE) != 0) {
                JSONObject appcfg = new JSONObject();
                appcfg.put("ct", "upgrade");
                appcfg.put("cv", 0);
                datas.put(appcfg);
            }

            if ((mType & FLAG_CONFIG_SWITCH) != 0) {
                JSONObject uploadlog = new JSONObject();
                uploadlog.put("ct", "config_switch");
                uploadlog.put("cv", 0);
                datas.put(uploadlog);
            }

            reqObj.put("cts", datas);

            // With no account, empty uid and token are sent; empty or null account values are also
            // replaced by "".
            if (AppEnvironment.getInstance().getAccount() == null) {
                reqObj.put("uid", "");
                reqObj.put("token", "");
            } else {
                String uid = AppEnvironment.getInstance().getAccount().getUid();
                String token = AppEnvironment.getInstance().getAccount().getToken();
                reqObj.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
                reqObj.put("token", TextUtils.isEmpty(token) ? "" : token);
            }

        } catch (JSONException e) {
            // A JSON error is only logged; the request below is still sent with whatever fields
            // were added before the failure.
            Logger.e(TAG, "gen datas error %s", e.toString());
        }

        HttpScene httpScene = new HttpScene(ApiEndpoints.globalConfigUrl,
                reqObj,
                null);

        AppEnvironment.getInstance().getHttpSceneManager().execute(httpScene, this);
    }

    /**
     * 将配置保存到本地设置中
     */
    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {

        // Every early return in the appcfg path reports failure through notifyListenerFailed; a
        // successful reply never calls the listener.
        JSONObject dataObj = response.optJSONObject("data");
        if (dataObj == null) {
            Logger.e(TAG, "can't get data obj");
            notifyListenerFailed();
            return;
        }
        Logger.d(TAG, dataObj.toString());
        String ret = dataObj.optString("ret", "");
        Logger.i(TAG, "scene ret %s", ret);

        JSONObject cfgMap = dataObj.optJSONObject("config_map");
        if (cfgMap == null) {
            Logger.e(TAG, "can't get config_map");
            notifyListenerFailed();
            return;
        }

        // If appcfg or its cd object is missing, the method returns before the config_switch
        // section and before the final flush.
        if ((mType & FLAG_APP_CONFIG) != 0) {
            JSONObject appCfg = cfgMap.optJSONObject("appcfg");
            if (appCfg == null) {
                Logger.e(TAG, "can't get appCfg");
                notifyListenerFailed();
                return;
            }

            JSONObject cd = appCfg.optJSONObject("cd");
            if (cd == null) {
                Logger.e(TAG, "can't get appCfg cd");
                notifyListenerFailed();
                return;
            }

            String feedback_url = cd.optString("feedback_url");
            AppEnvironment.getInstance().getServerSettings().setString(21011, feedback_url);

            int hqTakepictureClose = cd.optInt("hq_takepicture_close_after_132", 0);
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.hqtakepicture.close", hqTakepictureClose);

            String share_url = cd.optString("share_url", "");
            AppEnvironment.getInstance().getServerSettings().setString(10014, share_url);

            int pictureYuvOpen = cd.optInt("picture_yuv_open", 0);
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.picture.yuv.OPEN", pictureYuvOpen);

            //处理NewUserSurvey, 处理H5ForAndroid跳转链接
            boolean newUserSurveyOn = handleNewUserSurvey(cd);
            boolean h5Jump = handleH5JumpList(cd);
            WebJsManager.getInstance().notifyConfigChanged(newUserSurveyOn, h5Jump);

            //Android高端设备是否需要美化
            int mAndroidBeautyFlag = "true".equals(cd.optString("android_beauty_flag", "false")) ? 1 : 0;
            AppEnvironment.getInstance().getSystemSettings().setInt("sys_is_high_model", mAndroidBeautyFlag);

            //关闭姿态识别
            int disablePosture = cd.optBoolean("disable_posture", false) ? 1 : 0;
            AppEnvironment.getInstance().getSystemSettings().setInt("sys_disable_posture", disablePosture);

            // 是否禁用自动保存
            int disableAutoSave = cd.optBoolean("disable_auto_save", false) ? 1 : 0;
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.disable.auto.save", disableAutoSave);

            // 是否禁用删除妆容
            int bDisableDeleteMakeUp = cd.optBoolean("disable_delete_makeup", false) ? 1 : 0;
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.disable.delete.makeup", bDisableDeleteMakeUp);

            //是否 禁用NV21的优化逻辑
            int disableNv21Opt = cd.optBoolean("disable_nv21_opt", false) ? 1 : 0;
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.disable.nv21.opt", disableNv21Opt);
            // The in-memory switch is set as well as the stored value, so NV21 optimisation
            // changes take effect without reading the setting again.
            AppContextHolder.getInstance().nv21OptEnabled = (disableNv21Opt == 1 ? false : true);

            //是否禁用 BlockMonitor
            int disableBlockMonitor = cd.optBoolean("disable_block_monitor", false) ? 1 : 0;
            // The threshold is stored even when the monitor is disabled; a missing value is stored
            // as 0.
            long blockThreshold = cd.optLong("block_monitor_thresholds", 0L);
            AppEnvironment.getInstance().getSystemSettings().setLong("sys.block_monitor.threshold", blockThreshold);
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.disable.block_monitor", disableBlockMonitor);
            // Only stops the monitor; a reply with the flag off does not restart it here.
            if (disableBlockMonitor != 0) {
                BlockInstrument.Companion.getInstance().stop();
            }
        }

        if ((mType & FLAG_CONFIG_SWITCH) != 0) {
            JSONObject cfg = cfgMap.optJSONObject("config_switch");
            if (cfg == null) {
                Logger.e(TAG, "can't get config_switch");
                // A missing config_switch section or cd object returns without notifying the
                // listener and before the server-settings flush below.
                return;
            }
            JSONObject cd = cfg.optJSONObject("cd");
            if (cd == null) {
                Logger.e(TAG, "can't get config_switch cd");
                return;
            }
            // The whatsapp value is stored as received, defaulting to 0 when absent.
            int whatsappEnable = cd.optInt("whatsapp", 0);
            AppEnvironment.getInstance().getSystemSettings().setInt("sys.show_whatsapp_fast_share_config", whatsappEnable);
        }

        // Only server settings are flushed here; the system-settings writes above go through their
        // own store.
        AppEnvironment.getInstance().getServerSettings().flush();
    }

    /**
     * Reports failure with a null payload; a null listener is skipped.
     */
    private void notifyListenerFailed() {
        if (null != sceneListener) {
            sceneListener.onResult(false, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        Logger.e(TAG, "onSceneFailed");
        if (null != sceneListener) {
            sceneListener.onResult(false, null);
        }
    }


    /**
     * Optional and set before requestConfig; it stays null unless setSceneListener is called.
     */
    private ConfigCallbacks.ResultListener sceneListener;
    public void setSceneListener(ConfigCallbacks.ResultListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    //处理NewUserSurveyInfo
    private boolean handleNewUserSurvey(JSONObject dataObj_cd) {
        // 60 * 60 * 24 * 1000 = 86,400,000 ms, one day.
        long hourLimit = 60 * 60 * 24 * 1000;
        long registerTime = AppEnvironment.getInstance().getRegisterTime();
        boolean isRecentRegisterClient = false;
        // A register time of 0 leaves the client treated as not recent, so no survey is stored.
        if (registerTime != 0) {
            //注册一天之前的用户不显示H5问卷.
            isRecentRegisterClient = (Math.abs(System.currentTimeMillis() - registerTime) <= hourLimit);
        }

        // Any stored survey URL, not only an equal one, blocks this path, so once a URL is stored
        // later replies leave the survey unchanged.
        boolean isSameURL = !TextUtils.isEmpty(AppEnvironment.getInstance().getSystemSettings().getString("sys_h5_survey_url_string", ""));

        if (isSameURL || !isRecentRegisterClient) {
            return false;
        }

        String iconURL = dataObj_cd.optString("new_user_survey_image_url");
        String url = dataObj_cd.optString("new_user_survey_link_url");
        // An empty link stores nothing and returns false; an empty icon URL is still stored when
        // the link is present.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        AppEnvironment.getInstance().getSystemSettings().setString("sys_h5_survey_url_string", url);
        AppEnvironment.getInstance().getSystemSettings().setString("sys_h5_survey_icon_string", iconURL);
        WebJsManager.getInstance().updateSurvey(iconURL, url);
        return true;
    }

    /**
     * 处理H5跳转构成信息.
     * @param dataObj_cd 配置中的cd对象
     * @return 跳转列表是否有变化
     */
    private boolean handleH5JumpList(JSONObject dataObj_cd) {
        JSONArray h5JumpList = dataObj_cd.optJSONArray("h5_jump_list_android");
        if (h5JumpList == null) {
            return false;
        }
        // The new list is compared with the stored one as serialized text, so the same entries in
        // a different order or formatting count as a change.
        String h5JumpJsonArray = h5JumpList.toString();
        String src = AppEnvironment.getInstance().getSystemSettings().getString("sys_h5_entrance_json_array_string", "");
        // Returns false when nothing changed, which lets notifyConfigChanged skip refreshing the
        // jump list.
        if (h5JumpJsonArray.equals(src)) {
            return false;
        }
        AppEnvironment.getInstance().getSystemSettings().setString("sys_h5_entrance_json_array_string", h5JumpJsonArray);
        WebJsManager.getInstance().updateH5JumpList(h5JumpList);
        return true;
    }
}
