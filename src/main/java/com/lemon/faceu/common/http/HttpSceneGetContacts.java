/*
 * Downloads the signed-in user's friend list from the friend endpoint and converts it into
 * ContactInfo objects for ContactsCallback. start sends language, platform, app version, system
 * version, uid and token, and queues an HttpScene built with a null looper and this object as its
 * listener. The reply's "data" field is read as a string and then parsed again as a JSON array.
 * The callback receives null for a failed request, for any parsing error and also when "data" is
 * empty.
 */
package com.lemon.faceu.common.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

public class HttpSceneGetContacts implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneGetContacts";

    /**
     * Being private, the no-argument constructor can't be used from outside, so outside code has
     * to go through the constructor that takes a callback.
     */
    private HttpSceneGetContacts() {
    }

    public HttpSceneGetContacts(ContactsCallback callback) {
        this.callback = callback;
    }

    public interface ContactsCallback {
        void onContacts(List<ContactInfo> contactList/* null表示失败 */);
    }

    ContactsCallback callback;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("lan", AppEnvironment.getInstance().getLanguage());
        // Platform is sent in its string form.
        map.put("pf", String.valueOf(AppEnvironment.getInstance().getPlatform()));
        map.put("vr", AppEnvironment.getInstance().getAppVersion());
        map.put("sysvr", AppEnvironment.getInstance().getSystemVersion());
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        HttpScene scene = new HttpScene(ApiEndpoints.myFriendUrl, map, null);
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            // contactList stays null when "data" is null or empty, so an empty data string is
            // reported like a failure, while "[]" gives an empty list.
            List<ContactInfo> contactList = null;
            String strData = resp.getString("data");
            if (!StringUtils.isNullOrEmpty(strData)) {
                contactList = new ArrayList<>();
                JSONArray dataArray = new JSONArray(strData);
                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject objData = dataArray.getJSONObject(i);
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setUid(objData.getString("uid"));
                    contactInfo.setFaceId(objData.getString("faceid"));
                    contactInfo.setNickname(objData.getString("nickname"));
                    contactInfo.setMark(objData.getString("mark"));
                    contactInfo.setLevel(objData.getInt("level"));
                    contactInfo.setSendScore(objData.getInt("sendscore"));
                    contactInfo.setRevScore(objData.getInt("revscore"));
                    // figure uses optString, so a missing figure becomes an empty string instead
                    // of failing the whole list; every other field is required.
                    contactInfo.setFigure(objData.optString("figure"));
                    contactInfo.setSex(objData.getInt("sex"));
                    contactList.add(contactInfo);
                }
            }
            if (callback != null) {
                callback.onContacts(contactList);
            }
        } catch (Exception e) {
            Logger.e(TAG, "HttpSceneGetContacts failed: " + e.toString());
            if (callback != null) {
                callback.onContacts(null);
            }
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (callback != null) {
            callback.onContacts(null);
        }
    }
}
