/*
 * Collects any mix of nickname and sex edits into one request to the user-info endpoint. After the
 * server accepts it, writes the new values into the account, into the stored contact for the
 * account's uid and into the ContactManager record. The constructor fills in the credential
 * parameters, and setNickname and setSex add optional fields. start has to come after the setters
 * because it hands this same params map to HttpScene. On success, each field that was not set
 * keeps the account's current value, and the result reaches EditPersonalInfoCallback as a boolean.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.lemon.faceu.common.contact.ContactManager;
import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.contact.ContactRecord;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

public class HttpSceneEditPersonalInfo implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneEditPersonalInfo";

    /**
     * These keys serve both as request field names and, in onSceneSuccess, as markers of which
     * fields were edited.
     */
    public final static String NICKNAME_KEY = "nickname";
    public final static String SEX_KEY = "sex";

    /*
     * 请求参数
     */
    Map<String, Object> params = new HashMap<>();
    public interface EditPersonalInfoCallback {
        void onResult(boolean result);
    }

    EditPersonalInfoCallback callback;

    public HttpSceneEditPersonalInfo(EditPersonalInfoCallback callback) {
        // Credentials are read once here, so if the account changes between construction and
        // start, the values taken at construction are sent.
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
        this.callback = callback;
    }

    public void start() {

        // Looper.myLooper() is the calling thread's looper and is null on a thread without one, so
        // the thread that calls start decides the looper given to HttpScene.
        HttpScene scene = new HttpScene(ApiEndpoints.setUserInfoUrl, params, Looper.myLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    public void setNickname(String nickname) {
        params.put(NICKNAME_KEY, nickname);
    }

    public void setSex(int sex) {
        // Stored as an Integer, which onSceneSuccess later unboxes with an int cast.
        params.put(SEX_KEY, sex);
    }

    public void cancel() {
        AppEnvironment.getInstance().getSceneQueue().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        // optInt yields -1 when "ret" is missing or not a number, so such replies take the failure
        // path instead of throwing.
        int ret = resp.optInt("ret", -1);
        if (ret != 0) {
            Logger.d(TAG, "req error = " + ret);
            onSceneFailed(scene, resp);
            return;
        }

        // The account's current values are the defaults; for example, if only setSex(1) was
        // called, newNickName stays the account's nickname and newSex becomes 1.
        String newNickName = AppEnvironment.getInstance().getAccount().getNickname();
        int newSex = AppEnvironment.getInstance().getAccount().getSex();

        ContactRecord contactRecord = ContactManager.getRecord(AppEnvironment.getInstance().getAccount().getUid());
        ContactInfo userInfo = AppEnvironment.getInstance().getAccount().getContactStorage()
                .getContact(AppEnvironment.getInstance().getAccount().getUid());

        if (params.containsKey(NICKNAME_KEY)) {
            newNickName = (String) params.get(NICKNAME_KEY);
        }

        if (params.containsKey(SEX_KEY)) {
            newSex = (int) params.get(SEX_KEY);
        }

        AppEnvironment.getInstance().getAccount().setNickname(newNickName);
        AppEnvironment.getInstance().getAccount().setSex(newSex);

        // Each local copy is updated only if it exists; a null from either lookup just skips that
        // store.
        if (null != userInfo) {
            userInfo.setNickname(newNickName);
            userInfo.setSex(newSex);
            AppEnvironment.getInstance().getAccount().getContactStorage().update(userInfo);
        }

        if (null != contactRecord) {
            contactRecord.setNickname(newNickName);
            contactRecord.setSex(newSex);
            ContactManager.update(contactRecord);
        }


        if (null != callback) {
            callback.onResult(true);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (null != callback) {
            callback.onResult(false);
        }
    }
}
