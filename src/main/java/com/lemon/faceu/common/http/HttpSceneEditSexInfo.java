/*
 * Sends a new sex value for the signed-in account to the user-info endpoint and reports the result
 * through EditSexCallback. The callback carries the value that was sent on success and -1 on
 * failure. start queues an HttpScene built from uid, token and the sex as a string, with this
 * object as its listener. When "ret" is 0, the callback runs first and then the stored contact for
 * the account's uid gets the new sex. A non-zero ret or a missing reply field goes to
 * onSceneFailed.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

public class HttpSceneEditSexInfo implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneEditSexInfo";

    public HttpSceneEditSexInfo(int sex, EditSexCallback callback) {
        this.callback = callback;
        this.sex = sex;
    }

    public interface EditSexCallback {
        void onResult(boolean succ, int newSex);
    }

    int sex;

    EditSexCallback callback;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        // Sent as a decimal string, so sex 2 becomes "2", unlike the personal-info request, which
        // puts the int itself.
        map.put("sex", String.valueOf(sex));
        HttpScene scene = new HttpScene(ApiEndpoints.setUserInfoUrl, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    public void cancel() {
        AppEnvironment.getInstance().getSceneQueue().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            int ret = resp.getInt("ret");
            String errmsg = resp.getString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errmsg);
            if (ret == 0) {
                if (callback != null) {
                    // The listener is told before local storage is updated, so code in onResult
                    // that reads the stored contact still sees the old sex.
                    callback.onResult(true, sex);
                }
                ContactInfo userInfo = AppEnvironment.getInstance().getAccount().getContactStorage()
                        .getContact(AppEnvironment.getInstance().getAccount().getUid());
                // If there is no stored contact for the account's uid, only the callback learns of
                // the change.
                if (null != userInfo) {
                    userInfo.setSex(sex);
                    AppEnvironment.getInstance().getAccount().getContactStorage().update(userInfo);
                }
            } else {
                onSceneFailed(scene, null);
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "getInt failed, " + ex.getMessage());
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (null != callback) {
            // -1 stands in place of a sex value to mark failure.
            callback.onResult(false, -1);
        }
    }
}
