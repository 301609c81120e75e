/*
 * Sends the device and account details to the config-check endpoint and writes the returned
 * switches and texts into the account's user settings. start() builds the request and hands it to
 * the shared HttpScene manager with this object as the listener, so the reply comes back through
 * onSceneSuccess or onSceneFailed. On success the settings are written, flushed once, and then a
 * ConfigCheckedEvent is dispatched on the EventBus. A CheckVersionEvent goes out first only when
 * the server block reports a new version and an update object is present.
 */
package com.draletro.beauty.config;

import android.os.Build;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.events.CheckVersionEvent;
import com.lemon.faceu.common.events.ConfigCheckedEvent;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SceneCheckConfig implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneCheckConfig";

    /**
     * Reads uid and token straight from getAccount() without a null check, so an account must
     * exist before this is called; manufacturer, model and the app version code come from the
     * device and build constants.
     */
    public void start() {

        Map<String, Object> reqData = new HashMap<>();
        reqData.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        reqData.put("token", AppEnvironment.getInstance().getAccount().getToken());
        reqData.put("manufacture", Build.MANUFACTURER); //厂商
        reqData.put("model", Build.MODEL); //型号
        reqData.put("version", String.valueOf(AppConstants.VERSION_CODE)); //版本

        HttpScene httpScene = new HttpScene(ApiEndpoints.checkConfigUrl,
                reqData,
                null);

        // Passing this as the listener ties the response handling below to this request; nothing
        // is returned here and all results arrive asynchronously.
        AppEnvironment.getInstance().getHttpSceneManager().execute(httpScene, this);

    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {

        // Without a data object nothing is written and no event is sent; onSceneFailed only logs.
        JSONObject dataObj = response.optJSONObject("data");
        if (dataObj == null) {
            Logger.e(TAG, "can't get data obj");
            onSceneFailed(scene, response);
            return;
        }

        JSONObject serverObj = dataObj.optJSONObject("server");
        if (serverObj != null) {
            // optString returns an empty string for a missing key, so StringUtils.parseInt decides
            // what a missing version or isnew becomes.
            int version = StringUtils.parseInt(serverObj.optString("version"));
            int isNew = StringUtils.parseInt(serverObj.optString("isnew"));
            // Only the exact value 1 triggers the update path; for example isnew "2" sends no
            // CheckVersionEvent.
            if(isNew == 1) {
                JSONObject updateObj = dataObj.optJSONObject("update");
                if(updateObj != null) {
                    CheckVersionEvent checkVersionEvent = new CheckVersionEvent();
                    checkVersionEvent.version = version;
                    checkVersionEvent.updateInfo = updateObj;
                    EventBus.getInstance().dispatchEvent(checkVersionEvent);
                } else {
                    Logger.e(TAG, "have update, but can't get update obj");
                }
            }
        }

        JSONObject descriptionObj = dataObj.optJSONObject("description");
        if (null != descriptionObj) {
            // Passing null as the fallback separates a missing key from an empty one: missing
            // stores "", while present but empty stores the built-in default text.
            String imToastContent = descriptionObj.optString("strangerdesc", null);
            if (null == imToastContent) {
                imToastContent = "";
            } else {
                if (imToastContent.equals("")) {
                    imToastContent = "你会随机看到喜欢你的萌友";
                }
            }
            AppEnvironment.getInstance().getAccount().getUserSettings().setString(20070, imToastContent);

            String publishToastContent = descriptionObj.optString("strangerradardesc", null);
            if (null == publishToastContent) {
                publishToastContent = "";
            } else {
                if (publishToastContent.equals("")) {
                    publishToastContent = "正在查找萌友...";
                }
            }
            AppEnvironment.getInstance().getAccount().getUserSettings().setString(20073, publishToastContent);
        }

        // Keys that are absent fall back to the given defaults: 0 for the on/off flags, 3 for
        // mengpay and -1 for effect_gif; the two chuansongmen time values fall back to 0 through
        // plain optInt.
        int hasStranger = dataObj.optInt("stranger", 0);
        int canSendStranger = dataObj.optInt("stranger_recent", 0);
        int hasMeipai = dataObj.optInt("meipai", 0);
        int canCruteLord = dataObj.optInt("mengzhu", 0);
        int hasLiveCapture = dataObj.optInt("xianchang", 0);
        int chuansongmenSwitch = dataObj.optInt("chuansongmen_flag", 0);
        int payOfflineTolerance = dataObj.optInt("mengpay", 3);
        int chuansongmenIsHot = dataObj.optInt("chuansongmen_ishot", 0);
        int chuansongmenStartSec = dataObj.optInt("chuansongmen_start");
        int chuansongmenEndSec = dataObj.optInt("chuansongmen_end");
        int chuansongmenReportFlag = dataObj.optInt("chuansongmen_report", 0); //传送门举报的flag
        int effectIsGif = dataObj.optInt("effect_gif", -1);

        // The report tip is kept only while the flag is 1; any other value clears it to "", so a
        // tip from an earlier reply does not survive a later reply that turns the flag off.
        if(chuansongmenReportFlag == 1) {
            String chuansongmenReportTip = dataObj.optString("chuansongmen_repmsg");
            AppEnvironment.getInstance().getAccount().getUserSettings().setString(20138, chuansongmenReportTip);
        } else {
            AppEnvironment.getInstance().getAccount().getUserSettings().setString(20138, "");
        }

        // Each flag is normalised to 0 or 1, so a server value such as 2 is stored as 0; mengpay,
        // the chuansongmen times and effect_gif are stored as received.
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20058, 1 == hasStranger ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20061, 1 == canSendStranger ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20059, 1 == hasMeipai ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20068, 1 == canCruteLord ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20069, 1 == hasLiveCapture ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20128, 1 == chuansongmenSwitch ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20126, payOfflineTolerance);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20129, 1 == chuansongmenIsHot ? 1 : 0);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20130, chuansongmenStartSec);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20131, chuansongmenEndSec);
        AppEnvironment.getInstance().getAccount().getUserSettings().setInt(20140, effectIsGif);

        // One flush after all writes persists the batch before the ConfigCheckedEvent below goes
        // out.
        AppEnvironment.getInstance().getAccount().getUserSettings().flush();

        Logger.i(TAG, "stranger: %d, meipai: %d, sendStranger: %d cuteLord: %d, liveCapture: %d",
                hasStranger, hasMeipai, canSendStranger, canCruteLord, hasLiveCapture);

        // The event carries no data; receivers read the values from the user settings written
        // above.
        ConfigCheckedEvent event = new ConfigCheckedEvent();
        EventBus.getInstance().dispatchEvent(event);

    }

    /**
     * Only logs, so a failed or malformed reply leaves earlier stored settings untouched.
     */
    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        Logger.e(TAG, "onSceneFailed");
    }
}
