/*
 * Requests the posture catalogue from a server and turns the reply into categories and resources.
 * attachCallback sends the language, locale and stored config version, then parses the "data"
 * object. It skips categories without resources and prefixes every resource URL. It then fills
 * PostureRepository, saves the result through PostureDao and stores the new config version, before
 * it reports the repository to the callback. Missing data, a null category list or a failed
 * request each end in onFailure(0).
 */
package com.draletro.beauty.posture.request;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureRepository;
import com.draletro.beauty.posture.PostureResource;
import com.draletro.beauty.posture.PostureResourceItem;
import com.draletro.beauty.posture.PostureResp;
import com.draletro.beauty.posture.PostureSettings;
import com.draletro.beauty.posture.PostureSettingsProvider;
import com.draletro.beauty.posture.db.PostureDao;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍同款网络请求
 */
public class NetPostureRequest extends BasePostureRequest {

    private static final String TAG = "NetPostureRequest";
    private String url;
    private PostureSettings settings;
    /**
     * Ids of every resource built from the latest reply, in category order; the list is handed to
     * the repository.
     */
    private List<Integer> resourceIds;

    public NetPostureRequest(String url) {
        // Settings are read once, here; the same object supplies the version sent and stores the
        // version received.
        this.settings = PostureSettingsProvider.getSettings();
        this.resourceIds = new ArrayList<>();
        this.url = url;
    }

    @Override
    public void attachCallback(PostureCallback callback) {
        super.attachCallback(callback);

        /**网络请求的参数*/
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_LANGUAGE, AppConfig.getPlatformName());
        params.put(KEY_LOCALE, AppConfig.getLocale());
        //应用内保存的拍同款资源库版本号
        params.put(KEY_CONFIG_VERSION, settings.getConfigVersion());

        HttpScene httpScene = new HttpScene(url, params, null);//无body
        // Within the listener, callback means the parameter of attachCallback, which shadows the
        // field.
        AppEnvironment.getInstance().getSceneExecutor().execute(httpScene, new HttpScene.HttpSceneListener() {

            @Override
            public void onSceneSuccess(HttpScene scene, JSONObject result) {
                JSONObject dataObj = null;
                // If "data" is missing, the method reports failure to callback and returns.
                try {
                    dataObj = result.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d(TAG, MSG_TRANSFER_FAILURE);
                    callback.onFailure(0);
                    return;
                }

                // Parsed with fastjson into PostureResp; a null category list falls through to the
                // failure branch.
                PostureResp postureResp = JSON.parseObject(dataObj.toString(), PostureResp.class);
                List<PostureResp.CategoryListBean> categoryListBeanList = postureResp.getCategory_list();
                if (categoryListBeanList != null) {
                    // Cleared first, so that ids from an earlier reply do not stay in the list.
                    resourceIds.clear();

                    int originSize = categoryListBeanList.size();
                    List<PostureItem> categoryList = new ArrayList<>(originSize);
                    SparseArray<List<PostureResource>> resourcesArray = new SparseArray<>(originSize);
                    for (PostureResp.CategoryListBean category : categoryListBeanList) {
                        // Categories with a null or empty resource list are left out of both
                        // categoryList and resourcesArray; extractResourceIds runs a second time
                        // below for the kept ones.
                        if (extractResourceIds(category.getResource_list()) == null) {
                            continue;
                        }

                        categoryList.add(new PostureCategory(category.getCategory_id(),
                                category.getDisplay_name(),
                                category.getRemark_name(),
                                extractResourceIds(category.getResource_list())));
                        // Checked once for each kept category, so a missing prefix is reported
                        // through CrashReport once per category before DEFAULT_URL_PREFIX replaces
                        // it.
                        String prefix = postureResp.getUrl_prefix();
                        if (prefix == null || prefix.isEmpty()) {
                            Exception exception = new IllegalArgumentException("posture url = " + prefix
                                    + " dataObj.toString() : " + dataObj.toString());
                            CrashReport.postCatchedException(exception);
                            prefix = DEFAULT_URL_PREFIX;
                        }

                        // Keyed by category id, so a repeated id replaces the earlier resource
                        // list, while categoryList keeps both entries.
                        resourcesArray.put(category.getCategory_id(), buildResources(category.getResource_list(),
                                category.getCategory_id(), prefix));
                    }

                    /**
                     * 封装 posture Repository
                     */
                    PostureRepository.getInstance().setPostureData(categoryList, resourcesArray, postureResp.getChecked_id());
                    PostureRepository.getInstance().setResourceIds(resourceIds);
                    PostureDao.getInstance().savePosture(categoryList, resourcesArray);
                    // The version is stored only after a parse succeeds, so failures keep the old
                    // version for the next request.
                    settings.setConfigVersion(postureResp.getConfig_version());
                    callback.onSuccess(PostureRepository.getInstance());

                    return;
                }
                // A null category_list is logged and reported to callback as a failure.
                Logger.i(TAG, "categoryListBeanList is null");
                callback.onFailure(0);
            }

            @Override
            public void onSceneFailed(HttpScene scene, JSONObject result) {
                /**网络请求失败*/
                Logger.i(TAG, "posture onSceneFailed : scene.reason : " + scene.getException());
                callback.onFailure(0);
            }
        });
    }

    /**
     * Returns null for a null or empty list so that the caller can skip the category; the local
     * list shadows the resourceIds field, which stays untouched here.
     */
    private List<Integer> extractResourceIds(List<PostureResp.CategoryListBean.ResourceListBean> resources) {
        if (resources == null || resources.isEmpty()) {
            return null;
        }

        List<Integer> resourceIds = new ArrayList<>(resources.size());
        for (PostureResp.CategoryListBean.ResourceListBean resource : resources) {
            resourceIds.add(resource.getResource_id());
        }

        return resourceIds;
    }

    /**
     * Builds one resource per item, in list order; outlineResources must not be null, which the
     * skip check ensures.
     */
    private List<PostureResource> buildResources(List<PostureResp.CategoryListBean.ResourceListBean> outlineResources,
                                                 int categoryId, String prefix) {
        List<PostureResource> resources = new ArrayList<>(outlineResources.size());
        for (PostureResp.CategoryListBean.ResourceListBean item : outlineResources) {
            resources.add(buildResource(item, categoryId, prefix));
        }

        return resources;
    }

    /**
     * URLs are plain concatenations, so prefix "p/" and icon "a.png" give "p/a.png". As a side
     * effect, the id is appended to the resourceIds field, and repeated ids are kept.
     */
    private PostureResourceItem buildResource(PostureResp.CategoryListBean.ResourceListBean resource,
                                              int categoryId, String prefix) {
        PostureResourceItem item = PostureRepository.getInstance().createResource(
                resource.getResource_id(),
                resource.getRemark_name(),
                prefix + resource.getIcon(),
                prefix + resource.getIcon_selected(),
                prefix + resource.getFeature_pack(),
                resource.getVersion(),
                categoryId);
        resourceIds.add(resource.getResource_id());
        return item;
    }

    /**
     * Query parameter names sent with each request.
     */
    public static final String KEY_LANGUAGE = "lan";
    public static final String KEY_LOCALE = "loc";
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String MSG_TRANSFER_FAILURE = "request posture success but transfer json failure!";
    public static final String DEFAULT_URL_PREFIX = "http://resources.example/lens/";
}
