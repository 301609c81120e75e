package com.draletro.beauty.webjs;

import com.draletro.beauty.webjs.event.H5EntranceEvent;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the web entrances the server config hands out (the new-user survey and the H5 jump list),
 * tells the camera screen when they change, and knows which web page is open now.
 */
public class WebJsManager {
    private static final String TAG = "WebJsManager";

    private static volatile WebJsManager instance;

    private String surveyIconUrl;
    private String surveyUrl;
    private JSONArray h5JumpList;
    private String currentPage;
    private boolean loaded;

    private WebJsManager() {
    }

    public static WebJsManager getInstance() {
        if (instance == null) {
            synchronized (WebJsManager.class) {
                if (instance == null) {
                    instance = new WebJsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored entrances are read from the system settings on first use.
     */
    private synchronized void loadStored() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (surveyUrl == null) {
            surveyUrl = AppEnvironment.getInstance().getSystemSettings().getString("sys_h5_survey_url_string", "");
            surveyIconUrl = AppEnvironment.getInstance().getSystemSettings().getString("sys_h5_survey_icon_string", "");
        }
        if (h5JumpList == null) {
            String stored = AppEnvironment.getInstance().getSystemSettings().getString("sys_h5_entrance_json_array_string", "");
            if (!StringUtils.isEmpty(stored)) {
                try {
                    h5JumpList = new JSONArray(stored);
                } catch (JSONException e) {
                    Logger.e(TAG, "stored h5 jump list is broken: " + e.getMessage());
                }
            }
        }
    }

    public synchronized void updateSurvey(String iconUrl, String url) {
        surveyIconUrl = iconUrl;
        surveyUrl = url;
    }

    public synchronized void updateH5JumpList(JSONArray jumpList) {
        h5JumpList = jumpList;
    }

    public synchronized String getSurveyUrl() {
        loadStored();
        return surveyUrl;
    }

    public synchronized String getSurveyIconUrl() {
        loadStored();
        return surveyIconUrl;
    }

    public synchronized JSONArray getH5JumpList() {
        loadStored();
        return h5JumpList;
    }

    /**
     * True when there is a survey to open or at least one jump entry.
     */
    public synchronized boolean hasEntrance() {
        loadStored();
        return !StringUtils.isEmpty(surveyUrl) || (h5JumpList != null && h5JumpList.length() > 0);
    }

    /**
     * After a config fetch: when the survey or the jump list changed, the entrance listeners are
     * told.
     */
    public void notifyConfigChanged(boolean surveyChanged, boolean h5JumpChanged) {
        if (surveyChanged || h5JumpChanged) {
            EventBus.getInstance().dispatchEvent(new H5EntranceEvent());
        }
    }

    public synchronized void setCurrentPage(String page) {
        currentPage = page;
    }

    /**
     * The url of the web page open now, null when none is.
     */
    public synchronized String getCurrentPage() {
        return currentPage;
    }
}
