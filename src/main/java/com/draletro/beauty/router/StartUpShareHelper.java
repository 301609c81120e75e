/*
 * Handles share requests that arrive as a deep-link URI. The constructor parses query parameters
 * into ShareParams. startShare checks the network and whether the target app is installed, sets a
 * channel code, then shareTo builds the matching Sharer. That Sharer shares either a local image
 * (type 0) or a link (type 2). Installed-app flags, the channel code and the local cover path are
 * static, so all instances share them. Each channel's listener logs and toasts the outcome, and on
 * success reports the platform to the web JS event sender.
 */
package com.draletro.beauty.router;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.ShareOpenEvent;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.NetworkUtils;
import com.lemon.faceu.common.utils.AppUtils2;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.webjs.WebJsManager;
import com.draletro.beauty.webjs.event.WebJsEventSender;
import com.lm.components.share.ShareListener;
import com.lm.components.share.Sharer;
import com.lm.components.share.qq.QQShareTarget;
import com.lm.components.share.qzone.QzoneShareTarget;
import com.lm.components.share.system.SystemShare;
import com.lm.components.share.wechat.WeChatFriendsShare;
import com.lm.components.share.wechat.WeChatMomentsShare;
import com.lm.components.share.weibo.WeiboShare;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DEEPLINK 启动分享的帮助类
 */
public class StartUpShareHelper {
    private static final String TAG = "StartUpShareHelper";

    private static boolean initialized = false;
    private static boolean hasQqInstalled;
    private static boolean hasWeChatInstalled;
    private static boolean hasWeiboInstalled;

    /**
     * Channel codes used by shareTo: 0 wechat, 1 circle, 2 qq, 3 qzone, 4 weibo, and 5 or any
     * other value the system share.
     */
    private static int shareChannelType;
    /**
     * Set by startShare for image shares and read by loadCoverBitmap, so startShare must run
     * before it.
     */
    private static String localCoverPath;
    ShareParams shareParams;

    public StartUpShareHelper(Uri uri) {
        parseParams(uri);
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    /**
     * 解析uri中带的参数
     */
    private void parseParams(Uri uri) {
        shareParams = new ShareParams();
        if (uri == null) return;
        shareParams.platform = uri.getQueryParameter("platform");
        try {
            // A missing share_type makes parseInt throw NumberFormatException, so shareType stays
            // 0.
            shareParams.shareType = Integer.parseInt(uri.getQueryParameter("share_type"));
        } catch (NumberFormatException e) {
            Logger.i(TAG, "invalid share_type");
        }
        shareParams.shareUrl = uri.getQueryParameter("share_url");
        shareParams.shareContent = uri.getQueryParameter("share_content");
        shareParams.shareTitle = uri.getQueryParameter("share_title");
        shareParams.shareSubtitle = uri.getQueryParameter("share_subtitle");
        shareParams.prevCover = uri.getQueryParameter("share_prev_cover");
        // Boolean.valueOf is true only for "true", ignoring case; a missing value gives false.
        shareParams.showFailedTip = Boolean.valueOf(uri.getQueryParameter("show_failed_tip"));
        shareParams.fromH5 = uri.getBooleanQueryParameter("from_h5", false);
    }

    /**
     * 开始分享
     */
    public boolean startShare(Activity activity) {
        checkInstalledApps(activity);
        if (NetworkUtils.getNetworkType(activity) == 0) {
            showToast(R.string.str_net_error_tips);
            return false;
        }

        // "attention.weibo" does not share. It posts a ShareOpenEvent when the app is installed,
        // or opens a web page otherwise, and returns true either way.
        if ("attention.weibo".equals(shareParams.platform)) {
            if (checkWeiboAvailable(activity, false)) {
                postOpenEvent(activity);
            } else {
                openWeiboPage(activity);
            }
            return true;
        }
        //检查平台是否可用
        if ("qq".equals(shareParams.platform)) {
            if (checkQqInstalled(activity)) {
                shareChannelType = 2;
            } else {
                return false;
            }
        } else if ("qzone".equals(shareParams.platform)) {
            if (checkQqInstalled(activity)) {
                shareChannelType = 3;
            } else {
                return false;
            }
        } else if ("wechat".equals(shareParams.platform)) {
            if (checkWeChatInstalled(activity)) {
                shareChannelType = 0;
            } else {
                return false;
            }
        } else if ("circle".equals(shareParams.platform)) {
            if (checkWeChatInstalled(activity)) {
                shareChannelType = 1;
            } else {
                return false;
            }
        } else if ("weibo".equals(shareParams.platform)) {
            if (checkWeiboInstalled(activity)) {
                shareChannelType = 4;
            } else {
                return false;
            }
        } else if ("more".equals(shareParams.platform)) {
            shareChannelType = 5;
        }

        if (shareParams.shareType == 0) { //0表示分享的类型是图片文件
            //本地化分享图片
            if (StringUtils.isEmpty(shareParams.shareUrl)) {
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                return false;
            }
            localCoverPath = null;
            if (!shareParams.shareUrl.startsWith("http://") && shareParams.shareUrl.startsWith("file://")) {
                localCoverPath = shareParams.shareUrl.substring("file://".length());
            }
        }
        shareTo(activity, shareParams);
        return true;
    }

    private void postOpenEvent(Activity activity) {
        ShareOpenEvent event = new ShareOpenEvent();
        event.activity = activity;
        EventBus.getInstance().dispatchEvent(event);
    }

    /**
     * 启动分享
     */
    private void shareTo(Activity activity, ShareParams shareParams) {
        Sharer shareChannel;
        //新建分享的sdk配置选项
        switch (shareChannelType) {
            case 0: //微信
                shareChannel = new WeChatFriendsShare("YOUR_WECHAT_APP_ID", wechatListener, activity);
                break;
            case 1: //微信朋友圈
                shareChannel = new WeChatMomentsShare("YOUR_WECHAT_APP_ID", wechatCircleListener, activity);
                break;
            case 2: //qq
                shareChannel = new QQShareTarget(qqListener, "YOUR_QQ_APP_ID", activity);
                break;
            case 3: //qzone
                shareChannel = new QzoneShareTarget(qzoneListener, "YOUR_QQ_APP_ID", activity);
                break;
            case 4: //微博
                shareChannel = new WeiboShare(weiboListener, "YOUR_WEIBO_APP_KEY", activity);
                break;
            default:  //系统分享窗体
                shareChannel = new SystemShare(activity);
                break;
        }
        if (shareParams.shareType == 0) {
            //分享的是本地图片
            Bitmap coverBitmap = loadCoverBitmap();
            if (coverBitmap != null) {
                // The image share is skipped when the cover cannot be decoded, and shareTitle is
                // passed as both text arguments.
                shareChannel.shareImage(localCoverPath, coverBitmap, shareParams.shareTitle, shareParams.shareTitle);
            }
        } else if (shareParams.shareType == 2) {
            //分享的是链接
            shareChannel.shareLink(shareParams.shareUrl, shareParams.prevCover, shareParams.shareTitle, shareParams.shareSubtitle, this.shareParams.showFailedTip);
        }
    }

    /**
     * The scan is skipped only when all three apps were already found, so a missing app is
     * re-checked on every call.
     */
    private void checkInstalledApps(Activity activity) {
        if (initialized && hasQqInstalled && hasWeChatInstalled && hasWeiboInstalled) return;
        initialized = true;

        hasQqInstalled = AppUtils2.isAppInstalled(activity, "com.tencent.mobileqq");
        hasWeChatInstalled = AppUtils2.isAppInstalled(activity, "com.tencent.mm");
        hasWeiboInstalled = AppUtils2.isAppInstalled(activity, "com.sina.weibo");
    }

    /**
     * 检查QQ是否可以分享
     */
    private boolean checkQqInstalled(Activity activity) {
        if (hasQqInstalled) return true;

        showToast(R.string.str_qq_not_found_tips);
        return false;
    }

    /**
     * 检查微信是否可以分享
     */
    private boolean checkWeChatInstalled(Activity activity) {
        if (hasWeChatInstalled) return true;

        showToast(R.string.str_wx_not_found_tips);
        return false;
    }

    /**
     * 检查微博是否可以分享
     */
    private boolean checkWeiboInstalled(Activity activity) {
        return checkWeiboAvailable(activity, true);
    }

    /**
     * The showToast flag lets the "attention.weibo" path fall back to the web page without a
     * not-found toast.
     */
    private boolean checkWeiboAvailable(Activity activity, boolean showToast) {
        if (hasWeiboInstalled) {
            return true;
        }

        if (showToast) {
            showToast(R.string.str_wb_not_found_tips);
        }

        return false;
    }

    /**
     * Every channel listener has the same shape: it logs the outcome, shows a toast, and only
     * onSuccess calls reportShare with that channel's platform label.
     */
    protected ShareListener weiboListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "weibo share result:success");
            showShareSuccess();
            reportShare("weibo");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "weibo share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "weibo share result:cancel");
            showShareCancel();
        }

        @Override
        public void onNotInstalled() {
            Logger.i(TAG, "weibo share result:not support");
            showToast(R.string.str_wb_not_found_tips);
        }
    };

    private ShareListener qqListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "QQ share result:success");
            showShareSuccess();
            reportShare("qq");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "QQ share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "QQ share result:cancel");
            showShareCancel();
        }

        @Override
        public void onNotInstalled() {
            Logger.i(TAG, "QQ share result:not support");
            showToast(R.string.str_qq_not_found_tips);
        }
    };

    private ShareListener wechatListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "weChat share result:success");
            showShareSuccess();
            reportShare("weixin");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "weChat share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "weChat share result:cancel");
            showShareCancel();
        }

        @Override
        public void onNotInstalled() {
            Logger.i(TAG, "weChat share result:not support");
            showToast(R.string.str_wx_not_found_tips);
        }
    };

    private ShareListener wechatCircleListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "weChat circle share result:success");
            showShareSuccess();
            reportShare("wx_moments");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "weChat circle share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "weChat circle share result:cancel");
            showShareCancel();
        }

        @Override
        public void onNotInstalled() {
            Logger.i(TAG, "weChat circle share result:not support");
            showToast(R.string.str_wx_not_found_tips);
        }
    };

    private ShareListener qzoneListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Logger.i(TAG, "QZone share result:success");
            showShareSuccess();
            reportShare("qzone");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            Logger.i(TAG, String.format(Locale.getDefault(), "QZone share result:failure errorCode %d errorStr %s", errorCode, errorStr));
            showShareFailure();
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "QZone share result:cancel");
            showShareCancel();
        }

        @Override
        public void onNotInstalled() {
            Logger.i(TAG, "QZone share result:not support");
            showToast(R.string.str_qq_not_found_tips);
        }
    };


    /**
     * Decodes localCoverPath and scales a mutable copy to a height of 200 while keeping the aspect
     * ratio. For example, 1000×800 gives ratio 4 and a result of 250×200. The scaled image is
     * re-encoded as JPEG through compressToBytes and decoded back. Returns null when the file does
     * not decode.
     */
    static Bitmap loadCoverBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(localCoverPath);
        if (bitmap == null) {
            return null;
        }
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int targetHeight = 200;
        float ratio = bitmap.getHeight() / (float) targetHeight;
        int targetWidth = (int) (bitmap.getWidth() / ratio);

        Bitmap limitSized = BitmapUtils.scaleBitmap(bitmap, targetWidth, targetHeight);
        byte[] bytes = BitmapUtils.compressToBytes(limitSized, Bitmap.CompressFormat.JPEG, 30 * 1024, 0);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void openWeiboPage(Activity activity) {
        WebViewActivity.start(activity, "SampleApp", "https://weibo.example/u/1000000000", false);
    }

    /**
     * Parses the text after the first '?' into key and value pairs split on '&' and '='. Pairs
     * without a value are dropped and nothing is URL-decoded. For example, "p?x=1&y&z=2" gives
     * {x=1, z=2}, and with no '?' the whole string is parsed.
     */
    private Map<String, String> parseQuery(String queryString) {
        Map<String, String> resultMap = new HashMap<>();
        if (StringUtils.isEmpty(queryString)) {
            return resultMap;
        }
        int index = queryString.indexOf("?");
        if (index + 1 >= queryString.length()) {
            return resultMap;
        }
        int start = queryString.indexOf("?") + 1;//定位到域名址之后
        String keyValueString = queryString.substring(start);//获取url参数串

        String[] array = keyValueString.split("&");
        for (String keyValue : array) {
            String[] keyAndValue = keyValue.split("=");
            if (keyAndValue.length >= 2) {
                resultMap.put(keyAndValue[0], keyAndValue[1]);
            }
        }

        return resultMap;
    }

    private void showShareSuccess() {
        showToast(R.string.share_success);
    }

    private void showShareFailure() {
        showToast(R.string.share_failure);
    }

    private void showShareCancel() {
        showToast(R.string.share_cancel);
    }

    /**
     * Uses the application context from AppEnvironment, so it needs no activity. It shows the
     * toast_share layout centred for Toast.LENGTH_LONG.
     */
    private void showToast(@StringRes int strId) {
        CustomToast toast = new CustomToast(AppEnvironment.getInstance().getContext());
        View root = View.inflate(AppEnvironment.getInstance().getContext(), R.layout.toast_share, null);
        TextView tv = (TextView) root.findViewById(R.id.tv_toast);
        tv.setText(strId);
        toast.setView(root);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Pairs the current web page type from WebJsManager with the platform label in the event sent
     * to the web side.
     */
    private void reportShare(String platform) {
        String type = WebJsManager.getInstance().getCurrentPage();
        WebJsEventSender.getInstance().sendEvent(type, platform);
    }

    /**
     * Holds the parsed URI parameters. Only shareType 0 (image) and 2 (link) are acted on by
     * shareTo.
     */
    public static class ShareParams {
        String platform;
        int shareType;
        String shareUrl;
        String shareContent;
        String shareTitle;
        String shareSubtitle;
        String prevCover;
        boolean fromH5;
        boolean showFailedTip;
    }

}
