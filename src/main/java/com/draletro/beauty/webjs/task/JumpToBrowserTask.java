/*
 * Opens a URL from the page in an external app that can view it. parseParams reads the "url"
 * field. execute calls openUrl, sends "success" or "fail" to the page when a callback id exists,
 * and passes the boolean result to the task callback. When several activities can handle the URL,
 * openUrl picks one package itself instead of leaving the choice to the system.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转至系统浏览器
 */

public class JumpToBrowserTask extends WebJsTask {
    private static final String TAG = "JumpToBrowserTask";

    private String mUrl;

    private final String callbackId;

    public JumpToBrowserTask(Activity activity, TaskCallback callback, String callbackId) {
        super(activity, callback);
        this.callbackId = callbackId;
    }

    @Override
    public void parseParams(String paramBody) {
        JSONObject json;
        try {
            json = new JSONObject(paramBody);
            // A missing key gives an empty string, which openUrl rejects.
            mUrl = json.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        // Any task of type 8 counts as the same task, whatever its URL.
        return another.getType() == 8;
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public void execute() {
        // Auto-select is always requested here.
        boolean ret = openUrl(mUrl, true);
        if(!StringUtils.isEmpty(callbackId)) {
            JSONObject resultJson = new JSONObject();
            if (ret) {
                try {
                    resultJson.put("message", "success");
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                }
            } else {
                try {
                    resultJson.put("message", "fail");
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                }
            }
            // The event is sent whether or not the jump worked; its message field tells the page
            // which.
            callback.sendEvent("jumpToBrowser", resultJson, callbackId);
        }
        if (callback != null) {
            callback.onTaskResult(ret, this);
        }
    }

    @Override
    public void cancel() {

    }

    private boolean openUrl(String url, boolean isAutoSelect) {
        if (TextUtils.isEmpty(url)) {
            Logger.e(TAG, "jumpToBrowser, url is null or empty!");
            return false;
        }

        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();

            // A URL without an http or https scheme only causes a warning, and the intent is still
            // built from it.
            if (!(lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:"))) {
                Logger.w(TAG, "Invalid url: " + lowerUrl);
            }
        }

        Intent callBrowserIntent = new Intent(Intent.ACTION_VIEW);
        callBrowserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // 只把协议头转为小写，路径和参数保持原样
        callBrowserIntent.setData(Uri.parse(url).normalizeScheme());
        callBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty list means no activity matched the default-only query, so nothing is started
        // and false is returned.
        List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(callBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null == infos || infos.isEmpty()) {
            return false;
        }

        if (infos.size() > 1 && isAutoSelect) {
            PackageManager pm = mActivity.getPackageManager();
            // 优先使用系统默认浏览器，没有默认项时取第一个
            String pkgName = infos.get(0).activityInfo.packageName;
            ResolveInfo resolveInfo = pm.resolveActivity(callBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // When no default is set, resolveActivity returns the system resolver under the
            // "android" package, so in that case the first match is kept.
            if (resolveInfo != null && !"android".equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
                pkgName = resolveInfo.activityInfo.packageName;
            }

            // Setting the package sends the intent straight to that app.
            callBrowserIntent.setPackage(pkgName);
            Logger.i(TAG, "jumpToBrowser, auto select: " + pkgName);
        }

        mActivity.startActivity(callBrowserIntent);
        // True means the intent was handed to startActivity, not that the page finished loading.
        return true;
    }
}
