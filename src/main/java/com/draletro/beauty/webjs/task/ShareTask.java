/*
 * Drives the share panel for a web page. parseParams takes share data from WebJsEventSender, and
 * execute branches on shareType: 0 for an image, 2 for a link. Each branch loads arguments into
 * the ShareItemsLayout and starts preparing a picture. The picture comes from a cached JPEG keyed
 * by its source, from a Glide download for sources starting with "http", or from SaveImageTask
 * re-encoding a local file in the background; each path ends by giving the layout a path or null.
 * The loading flag stops onShareInvalid from starting a second load, and cancel's finished flag
 * plus SaveImageTask.finish keep late background results from updating a cancelled task.
 */
package com.draletro.beauty.webjs.task;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.router.StartUpShareHelper;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.WebJSActivity;
import com.draletro.beauty.webjs.bean.ShareParams;
import com.draletro.beauty.webjs.event.WebJsEventSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享事件
 */
public class ShareTask extends ShareTaskBase {

    private static final String TAG = "ClientShareTask";

    private static final String SHARED_WHERE_KEY    = "shared_where";
    private static final String SOCIAL_MEDIA_KEY    = "share_h5_social_media";
    private static final String SHARE_KEY_PREFIX    = "share_";

    /**
     * This stays null when parseParams got no share data, and execute then does nothing.
     */
    private ShareParams shareData;
    private ShareItemsLayout shareItemsLayout;
    /**
     * Error text handed to the layout through getErrorTips. It is set when an image save or
     * download fails.
     */
    private String shareError;
    /**
     * True while a picture load runs. SaveImageTask.onPreExecute and Glide's onStart set it, and
     * the load's end clears it.
     */
    private boolean loading = false;
    /**
     * Set by cancel. It stops a late SaveImageTask success from setting the picture.
     */
    private boolean finished = false;
    private ShareItemsLayout.ItemsClickListener itemsClickListener = new ShareItemsLayout.ItemsClickListener() {
        @Override
        public int getShareType(String platformName) {
            // Every platform gets the share type of the current data; none gets a type of its own.
            return shareData.shareType;
        }

        @Override
        public void onItemClicked(String platformName) {

            // The page is told which platform was clicked only when it supplied a callback id.
            if(!StringUtils.isEmpty(callbackId)){
                JSONObject resultJson = new JSONObject();
                try{
                    resultJson.put("platform", platformName);
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                }
                callback.sendEvent("share", resultJson, callbackId);
            }

        }
    };
    private ShareItemsLayout.ShareItemsListener shareItemsListener = new ShareItemsLayout.ShareItemsListener() {

        @Override
        public void onShareInvalid() {
            // A prepared file is reused when there is one. Otherwise the load matching the share
            // type restarts, unless a load is already running.
            if (shareData != null && !StringUtils.isEmpty(shareData.filePath)) {
                shareItemsLayout.setPicturePath(shareData.filePath);
            } else {
                if (!loading) {
                    if (shareData.shareType == 0) {
                        loadImage();
                    } else if (shareData.shareType == 2) {
                        loadCover();
                    }
                }
            }
        }

        @Override
        public void onShareUri(Uri mTargetUri) {

            new StartUpShareHelper(mTargetUri).startShare(mActivity);
        }

        @Override
        public void showErrorTip(String tip) {
            CustomToast.makeText(mActivity, tip, Toast.LENGTH_LONG).show();
        }

        @Override
        public String getErrorTips() {
            return shareError;
        }

        @Override
        public void onPlatformSelected(String platformName) {
            if (!StringUtils.isEmpty(platformName)) {
                // Empty platform names are not recorded.
                WebJsEventSender.getInstance().setSharePlatform(platformName);
            }
        }

        @Override
        public void onShareStarted(String shareType) {
        }

        @Override
        public void onShareFinished(String result) {
        }

        @Override
        public void onRetry() {
            // Clears the loading state that shareImage or shareLink set on the activity.
            if (mActivity instanceof WebJSActivity) {
                ((WebJSActivity) mActivity).setLoading(false);
            }
        }
    };
    private SaveImageTask imageTask;
    private String callbackId;

    public ShareTask(WebJSActivity activity, ShareItemsLayout layout, TaskCallback callback,String callbackId) {
        super(activity, callback);
        shareItemsLayout = layout;
        // The listeners are attached in the constructor, so the layout can call into this task
        // before execute runs.
        shareItemsLayout.setOnShareItemsListener(shareItemsListener);
        shareItemsLayout.setOnItemsClickEventListener(itemsClickListener);
        this.callbackId = callbackId;
    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        if (another.getType() != getType()) {
            return false;
        }
        ShareTask anotherShare = (ShareTask) another;
        // Image shares match on fileName and link shares on url; any other share type never
        // matches.
        if (shareData.shareType == 0) {
            return shareData.fileName != null && shareData.fileName.equals(anotherShare.shareData.fileName);
        } else if (shareData.shareType == 2) {
            return shareData.url != null && shareData.url.equals(anotherShare.shareData.url);
        } else {
            return false;
        }
    }

    /**
     * 在后台把本地图片压缩保存到缓存路径
     */
    private static class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        ShareTask owner;

        SaveImageTask(ShareTask owner) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
            owner.loading = true;
        }

        /**
         * params[0] is the source path and params[1] the cache target, in the order loadImage and
         * loadCover pass them. This runs off the main thread, so it only records filePath and
         * leaves layout updates to onPostExecute.
         */
        protected Boolean doInBackground(String... params) {
            String srcPath = params[0];
            String targetPath = params[1];

            Bitmap bitmap = BitmapUtils.loadBitmap(srcPath);
            File targetFile = new File(targetPath);
            boolean result = BitmapUtils.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG);
            // owner is null after finish, and then the path is not recorded.
            if (result && owner != null) {
                owner.shareData.filePath = targetPath;
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            // Results are ignored after finish or once the activity is finishing.
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            owner.loading = false;
            if (result) {
                // On success the picture is set only if the task was not cancelled. On failure an
                // error text is stored for getErrorTips and the picture is cleared.
                if (!owner.finished) {
                    owner.shareItemsLayout.setPicturePath(owner.shareData.filePath);
                }
            } else {
                owner.shareError = owner.mActivity.getString(R.string.str_share_pic_failed);
                owner.shareItemsLayout.setPicturePath(null);
            }
        }

        public void finish() {
            // Drops the back-reference so that a pending background result no longer reaches this
            // task.
            owner = null;
        }
    }

    @Override
    public void cancel() {
        // finished and finish together stop a running local load from updating the layout, and
        // resetPending is called on the layout as well.
        finished = true;
        shareItemsLayout.resetPending();

        if (imageTask != null) {
            imageTask.finish();
        }
    }

    @Override
    public void execute() {
        if (shareData == null) { // 数据解析失败
            return;
        }
        switch (shareData.shareType) {
            // 普通分享
            case 0:
                shareImage();
            break;
            // 链接分享
            case 2:
                shareLink();
            break;
            default:break;
        }
    }

    private void shareImage() {
        if (StringUtils.isEmpty(shareData.fileName)) {
            // 图片路径无效，取消分享
            if (callback != null) {
                callback.onTaskResult(false, this);
            }
            return;
        }
        Bundle arguments = new Bundle();
        // The layout gets share key 0 for an image share, with the same all-items value used in
        // shareLink. The encode flag is the inverse of noEncode.
        arguments.putInt("key.share.key", 0);
        arguments.putInt("key.share.bit.all", 31);
        arguments.putString("key.share.data.url", shareData.url);
        arguments.putString("key.share.data.weibo.topic", shareData.weiboTopic);
        arguments.putBoolean("key.share.encode.flag", !shareData.noEncode);
        arguments.putBoolean("key.share.failed.callback", false);
        arguments.putBoolean("key.share.use.system.share", useSystemShare());
        shareItemsLayout.loadArguments(arguments);
        if (mActivity instanceof WebJSActivity) {
            ((WebJSActivity) mActivity).setLoading(true);
        }
        loadImage();
    }

    private void shareLink() {
        if (StringUtils.isEmpty(shareData.url)) {
            if (callback != null) {
                callback.onTaskResult(false, this);
            }
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putInt("key.share.key", 2);
        arguments.putInt("key.share.bit.all", 31);
        arguments.putString("key.share.data.url", shareData.url);
        arguments.putString("key.share.data.title", shareData.title);
        arguments.putString("key.share.data.sub.title", shareData.desc);
        arguments.putString("key.share.data.weibo.topic", shareData.weiboTopic);
        arguments.putString("key.share.data.cover.url", shareData.coverUrl);
        arguments.putBoolean("key.share.failed.callback", false);
        arguments.putBoolean("key.share.use.system.share", useSystemShare());
        shareItemsLayout.loadArguments(arguments);
        if (mActivity instanceof WebJSActivity) {
            ((WebJSActivity) mActivity).setLoading(true);
        }
        loadCover();
    }

    private void loadImage() {
        // The cache name comes from FileUtils.toCacheKey of the source, so the same source always
        // maps to the same JPEG and a later share reuses it without loading again.
        final String cachePath = getCachePath(FileUtils.toCacheKey(shareData.fileName));
        if ((new File(cachePath)).exists()) {
            shareItemsLayout.setPicturePath(cachePath);
        } else if (shareData.fileName.startsWith("http")) {
            Glide.with(mActivity).asBitmap().load(shareData.fileName).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A result that arrives while the activity is finishing is dropped
                            // before any file is written.
                            if (mActivity == null || mActivity.isFinishing()) {
                                return;
                            }
                            if (BitmapUtils.saveBitmap(resource, new File(cachePath), Bitmap.CompressFormat.JPEG)) {
                                // Recording filePath lets onShareInvalid reuse this file instead
                                // of loading again.
                                shareData.filePath = cachePath;
                                shareItemsLayout.setPicturePath(cachePath);
                            } else {
                                shareItemsLayout.setPicturePath(null);
                                // A failed save stores a different error text from a failed
                                // download below.
                                shareError = mActivity.getString(R.string.str_share_pic_failed);
                            }
                            loading = false;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (mActivity == null || mActivity.isFinishing()) {
                                return;
                            }
                            shareItemsLayout.setPicturePath(null);
                            shareError = mActivity.getString(R.string.str_share_pic_no_net);
                            loading = false;
                        }

                        @Override
                        public void onStart() {
                            // Glide calls onStart before the result arrives, so loading stays true
                            // for the whole download.
                            loading = true;
                        }
                    }
            );
        } else {
            imageTask = new SaveImageTask(this);
            imageTask.execute(shareData.fileName, cachePath);
        }
    }

    private void loadCover() {
        if (StringUtils.isEmpty(shareData.coverUrl)) {
            // With no cover, an empty path is passed, while a failed load below passes null.
            shareItemsLayout.setPicturePath("");
            return;
        }
        final String cachePath = getCachePath(FileUtils.toCacheKey(shareData.coverUrl));
        if ((new File(cachePath)).exists()) {
            shareItemsLayout.setPicturePath(cachePath);
        } else if (shareData.coverUrl.startsWith("http")) {
            Glide.with(mActivity).asBitmap().load(shareData.coverUrl).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            if (mActivity == null || mActivity.isFinishing()) {
                                return;
                            }
                            if (BitmapUtils.saveBitmap(resource, new File(cachePath), Bitmap.CompressFormat.JPEG)) {
                                // The cover is stored in filePath too, the field that
                                // onShareInvalid checks first.
                                shareData.filePath = cachePath;
                                shareItemsLayout.setPicturePath(cachePath);
                            } else {
                                // Unlike loadImage, a failed cover save or download leaves
                                // shareError unchanged.
                                shareItemsLayout.setPicturePath(null);
                            }
                            loading = false;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            if (mActivity == null || mActivity.isFinishing()) {
                                return;
                            }
                            shareItemsLayout.setPicturePath(null);
                            loading = false;
                        }

                        @Override
                        public void onStart() {
                            loading = true;
                        }
                    }
            );

        } else {
            imageTask = new SaveImageTask(this);
            imageTask.execute(shareData.coverUrl, cachePath);
        }
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void parseParams(String params) {
        // The params string is not used; the data comes from WebJsEventSender, and execute handles
        // a null result.
        shareData = WebJsEventSender.getInstance().getShareParams();
    }

    private String getCachePath(String hash) {
        // The directory is created on every call so the save has a place to write. For example,
        // the hash "ab12" gives BEAUTY_TMP_DIR + "/ab12.jpg".
        String path = AppConstants.BEAUTY_TMP_DIR;
        StringUtils.mkdirs(path);
        return path + "/" + hash + ".jpg";
    }

    // 上报数据
    private void reportEvent(String id, String key, String value) {
        // A one-entry map is built only when a key is given; otherwise the event is reported
        // without parameters.
        HashMap<String, String> params = null;
        if (!StringUtils.isEmpty(key)) {
            params = new HashMap<String, String>(1);
            params.put(key, value);
        }

        if (params != null) {
            DataReporter.getInstance().report(id, (Map) params, ReportChannel.TOUTIAO);
        } else {
            DataReporter.getInstance().report(id, ReportChannel.TOUTIAO);
        }
    }
}
