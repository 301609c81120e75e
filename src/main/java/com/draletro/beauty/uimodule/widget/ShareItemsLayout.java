/*
 * Shows a row of share targets, one per platform, and turns the user's tap into an in-app share
 * URI handed to a listener. loadArguments fills the share data from a Bundle, records which target
 * apps are installed and makes visible the containers whose bits are set. A tap sets platform,
 * asks ItemsClickListener for the share type and validates the data. It then either builds the URI
 * through startShare and buildShareUri, or marks the share pending and shows that item's spinner.
 * setPicturePath resumes a pending share once the picture arrives, and in system-share mode shares
 * to "more" at once.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.utils.AppUtils2;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareItemsLayout extends LinearLayout {

    private final static String TAG = "ShareItemsLayout";

    private View rootView;
    private Context mContext;
    /**
     * One spinner per platform. A tap shows it while the share waits for data, and hideAllProgress
     * clears all six together.
     */
    private View wechatProgress = null;
    private View circleProgress = null;
    private View qqProgress = null;
    private View qzoneProgress = null;
    private View sinaProgress = null;
    private View moreProgress = null;

    private ViewGroup wechatContainer = null;
    private ViewGroup circleContainer = null;
    private ViewGroup qqContainer = null;
    private ViewGroup qzoneContainer = null;
    private ViewGroup sinaContainer = null;
    private ViewGroup moreContainer = null;

    /**
     * Holds the platform icons. loadArguments hides it in system-share mode and shows
     * systemSharePb in its place.
     */
    private ViewGroup customPanel = null;
    private ProgressBar systemSharePb = null;

    /**
     * Width given to each platform container, computed so that five containers fill the screen
     * after 8dp of padding on each side.
     */
    private int itemWidth;

    private ImageView ivWechat;
    private ImageView ivCircle;
    private ImageView ivSina;
    private ImageView ivQq;
    private ImageView ivQzone;
    private ImageView ivMore;

    public static final String KEY_SHARE_KEY = "key.share.key";
    public static final String KEY_SHARE_DATA_PATH = "key.share.data.path";
    public static final String KEY_SHARE_DATA_URL = "key.share.data.url";
    public static final String KEY_SHARE_DATA_TITLE = "key.share.data.title";
    public static final String KEY_SHARE_DATA_SUB_TITLE = "key.share.data.sub.title";
    public static final String KEY_SHARE_DATA_WEIBO_TOPIC = "key.share.data.weibo.topic";
    public static final String KEY_SHARE_BIT_ALL = "key.share.bit.all";
    public static final String KEY_SHARE_DATA_COVER_URL = "key.share.data.cover.url";
    public static final String KEY_SHARE_ENCODE_FLAG = "key.share.encode.flag";
    public static final String KEY_SHARE_FAILED_CALLBACK = "key.share.failed.callback";
    public static final String KEY_SHARE_USE_SYSTEM_SHARE = "key.share.use.system.share";

    /**
     * Each platform has one bit in the visibility mask read from KEY_SHARE_BIT_ALL. For example,
     * BIT_QQ | BIT_MORE = 8 | 32 = 40 shows only those two items.
     */
    public static final int BIT_WECHAT = 1;
    public static final int BIT_CIRCLE = 1 << 1;
    public static final int BIT_SINA = 1 << 2;
    public static final int BIT_QQ = 1 << 3;
    public static final int BIT_QZONE = 1 << 4;
    public static final int BIT_MORE = 1 << 5;

    /**
     * Works out to 1 | 2 | 4 | 16 | 32 = 55. QQ's bit 8 is the only one left out, so the QQ item
     * isn't shown by default.
     */
    private static final int DEFAULT_SHARE_BITS = BIT_WECHAT | BIT_CIRCLE | BIT_SINA | BIT_QZONE | BIT_MORE;

    private String picturePath;
    private String dataUrl;
    private String title;
    private String subTitle;
    /**
     * The platform key of the most recent tap. startShare, buildShareUri and reportPlatform all
     * read it, so it must be set before they run.
     */
    private String platform;
    private String weiboTopic;
    private String coverUrl;
    /**
     * These install flags are filled in by loadArguments. Until it runs they are false, so taps on
     * those platforms only show the not-installed toast.
     */
    private boolean wechatInstalled;
    private boolean qqInstalled;
    private boolean weiboInstalled;
    private ShareItemsListener shareItemsListener;

    /**
     * Before a bundle is loaded this holds Java's default 0, which equals SHARE_TYPE_IMAGE. The
     * URL default only applies through loadArguments, and queryShareType may replace the value on
     * every tap.
     */
    private int shareType;
    private int shareBits;
    private SystemShareDoneListener systemShareDoneListener;
    private boolean useSystemShare = false;

    public ShareItemsLayout(Context context) {
        this(context, null);
    }

    public ShareItemsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_share_platform_content, this);

        // Integer division by five. For example, a 1080px screen at 3x density gives (1080 - 24 *
        // 2) / 5 = 206px per item.
        itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(8.0F) * 2) / 5;

        customPanel = (ViewGroup) rootView.findViewById(R.id.custom_panel);
        systemSharePb = (ProgressBar) rootView.findViewById(R.id.pb_system_share);

        ivWechat = (ImageView) rootView.findViewById(R.id.iv_share_to_wechat);
        ivCircle = (ImageView) rootView.findViewById(R.id.iv_share_to_circle);
        ivSina = (ImageView) rootView.findViewById(R.id.iv_share_to_sina);
        ivQq = (ImageView) rootView.findViewById(R.id.iv_share_to_qq);
        ivQzone = (ImageView) rootView.findViewById(R.id.iv_share_to_qzone);
        ivMore = (ImageView) rootView.findViewById(R.id.iv_share_more);

        wechatProgress = rootView.findViewById(R.id.pb_wechat_share);
        circleProgress = rootView.findViewById(R.id.pb_circle_share);
        qqProgress = rootView.findViewById(R.id.pb_qq_share);
        qzoneProgress = rootView.findViewById(R.id.pb_qzone_share);
        sinaProgress = rootView.findViewById(R.id.pb_sina_share);
        moreProgress = rootView.findViewById(R.id.pb_more_share);

        wechatContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_wechat);
        circleContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_circle);
        qqContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_qq);
        qzoneContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_qzone);
        sinaContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_sina);
        moreContainer = (ViewGroup) rootView.findViewById(R.id.rl_share_more);

        ivQq.setOnClickListener(qqClickListener);
        ivQzone.setOnClickListener(qzoneClickListener);
        ivWechat.setOnClickListener(wechatClickListener);
        ivCircle.setOnClickListener(circleClickListener);
        ivSina.setOnClickListener(sinaClickListener);
        ivMore.setOnClickListener(moreClickListener);

        // All six containers get the same fixed width. The casts assume they sit directly in a
        // LinearLayout inside the inflated layout.
        LinearLayout.LayoutParams wechatLp = (LayoutParams) wechatContainer.getLayoutParams();
        wechatLp.width = itemWidth;
        wechatContainer.setLayoutParams(wechatLp);

        LinearLayout.LayoutParams circleLp = (LayoutParams) circleContainer.getLayoutParams();
        circleLp.width = itemWidth;
        circleContainer.setLayoutParams(circleLp);

        LinearLayout.LayoutParams qqLp = (LayoutParams) qqContainer.getLayoutParams();
        qqLp.width = itemWidth;
        qqContainer.setLayoutParams(qqLp);

        LinearLayout.LayoutParams qzoneLp = (LayoutParams) qzoneContainer.getLayoutParams();
        qzoneLp.width = itemWidth;
        qzoneContainer.setLayoutParams(qzoneLp);

        LinearLayout.LayoutParams sinaLp = (LayoutParams) sinaContainer.getLayoutParams();
        sinaLp.width = itemWidth;
        sinaContainer.setLayoutParams(sinaLp);

        LinearLayout.LayoutParams moreLp = (LayoutParams) moreContainer.getLayoutParams();
        moreLp.width = itemWidth;
        moreContainer.setLayoutParams(moreLp);
    }

    public interface SystemShareDoneListener {

        void onSystemShareDone();
    }

    public void setOnSystemShareDoneListener(SystemShareDoneListener listener) {
        this.systemShareDoneListener = listener;
    }

    /**
     * This is the point where an asynchronously produced picture arrives. In system-share mode it
     * notifies the done-listener and shares to "more" right away, with no tap needed. Otherwise it
     * only resumes a share that a tap left pending, and clears the flag first so the share doesn't
     * repeat.
     */
    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
        if (useSystemShare) {
            if (systemShareDoneListener != null) {
                systemShareDoneListener.onSystemShareDone();
            }
            platform = "more";
            startShare();
        } else if (pendingShare) {
            pendingShare = false;
            startShare();
        }
    }

    private void hideAllProgress() {
        // Views must be changed on the main thread, so a caller on another thread has the same six
        // updates posted to the main looper. A caller on the main thread applies them right away.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    wechatProgress.setVisibility(GONE);
                    circleProgress.setVisibility(GONE);
                    qqProgress.setVisibility(GONE);
                    qzoneProgress.setVisibility(GONE);
                    sinaProgress.setVisibility(GONE);
                    moreProgress.setVisibility(GONE);
                }
            });
        } else {
            wechatProgress.setVisibility(GONE);
            circleProgress.setVisibility(GONE);
            qqProgress.setVisibility(GONE);
            qzoneProgress.setVisibility(GONE);
            sinaProgress.setVisibility(GONE);
            moreProgress.setVisibility(GONE);
        }
    }

    /**
     * 开始分享
     */
    private void startShare() {
        // Spinners are cleared first because this also runs when a pending share resumes, and the
        // spinner the tap showed has to go away.
        hideAllProgress();

        // An empty payload ends the share through onShareFinished with an error text instead of
        // building a URI. The URL branch uses a string resource, and the image branch asks the
        // listener for its own text. Otherwise the platform is reported before the URI is handed
        // to onShareUri.
        if (shareType == SHARE_TYPE_URL) {
            if (StringUtils.isEmpty(dataUrl)) {
                if (shareItemsListener != null) {
                    shareItemsListener.onShareFinished(mContext.getString(R.string.str_error_tips));
                }
                return;
            }
            reportPlatform(platform);
            Uri uri = buildShareUri(platform, SHARE_TYPE_URL, dataUrl);
            if (shareItemsListener != null) {
                shareItemsListener.onShareUri(uri);
            }
        } else if (shareType == SHARE_TYPE_IMAGE) {
            if (StringUtils.isEmpty(picturePath)) {
                if (shareItemsListener != null) {
                    shareItemsListener.onShareFinished(shareItemsListener.getErrorTips());
                }
                return;
            }
            reportPlatform(platform);
            Uri uri = buildShareUri(platform, SHARE_TYPE_IMAGE, picturePath);
            if (shareItemsListener != null) {
                shareItemsListener.onShareUri(uri);
            }
        }
    }

    /**
     * Image and video shares need a local picture path. A URL share needs the picture only when a
     * cover URL was given. For example, a URL share with a cover URL and a null picturePath is
     * invalid and waits. Any other type passes.
     */
    private boolean isShareDataValid() {
        boolean valid;
        if (shareType == SHARE_TYPE_IMAGE || shareType == SHARE_TYPE_VIDEO) {
            valid = !StringUtils.isEmpty(picturePath);
        } else if (shareType == SHARE_TYPE_URL) {
            valid = StringUtils.isEmpty(coverUrl) || picturePath != null;
        } else {
            valid = true;
        }

        // A share becomes pending only when a listener exists to be told through onShareInvalid.
        // Without one, the tap simply returns.
        if (!valid) {
            if (shareItemsListener != null) {
                pendingShare = true;
                shareItemsListener.onShareInvalid();
            }

            hideAllProgress();

        } else {
            pendingShare = false;
        }
        return valid;
    }

    /**
     * 用来连接发送 uri 的 listener
     */
    public void setOnShareItemsListener(ShareItemsListener shareItemsListener) {
        this.shareItemsListener = shareItemsListener;
    }

    /**
     * Receives the results of a share. onShareUri gets the finished URI, onPlatformSelected gets
     * the reporting name from reportPlatform, and onShareInvalid is told the data isn't ready yet.
     */
    public interface ShareItemsListener {

        void onRetry();

        void onPlatformSelected(String platform);

        void onShareStarted(String platform);

        void onShareFinished(String platform);

        String getErrorTips();

        void showErrorTip(String platform);

        void onShareInvalid();

        void onShareUri(Uri uri);
    }

    /**
     * 构造 uri
     */
    public Uri buildShareUri(final String platform, int type, String url) {
        StringBuffer uriBuilder = new StringBuffer();
        uriBuilder.append(AppConfig.getScheme() + "://");
        uriBuilder.append("main");
        uriBuilder.append("/share?");
        uriBuilder.append("platform=" + platform + "&");
        uriBuilder.append("share_type=" + type + "&");

        if (type != SHARE_TYPE_URL) {
            uriBuilder.append("share_url=file://" + urlEncode(url));

            if (platform.equals(SHARE_PLATFORM_WEIBO)) {
                if (!StringUtils.isEmpty(weiboTopic)) {
                    uriBuilder.append("&share_title=" + urlEncode(weiboTopic));
                } else if (!StringUtils.isEmpty(title)) {
                    uriBuilder.append("&share_title=" + urlEncode(title));
                }
            }
        } else {
            uriBuilder.append("share_url=" + urlEncode(url));

            if (platform.equals(SHARE_PLATFORM_WEIBO)) {
                if (!StringUtils.isEmpty(weiboTopic)) {
                    uriBuilder.append("&share_title=" + urlEncode(weiboTopic));
                } else if (!StringUtils.isEmpty(title)) {
                    uriBuilder.append("&share_title=" + urlEncode(title));
                }
            } else if (!StringUtils.isEmpty(title)) {
                uriBuilder.append("&share_title=" + urlEncode(title));
            }

            if (!StringUtils.isEmpty(subTitle)) {
                uriBuilder.append("&share_subtitle=" + urlEncode(subTitle));
            }

            // A cover is added only when a local picture exists. The qq and qzone targets get the
            // remote coverUrl, while the other platforms get the local picture path.
            if (!StringUtils.isEmpty(picturePath)) {
                if (SHARE_PLATFORM_QZONE.equals(platform) || SHARE_PLATFORM_QQ.equals(platform)) {
                    uriBuilder.append("&share_prev_cover=" + urlEncode(coverUrl));
                } else {
                    uriBuilder.append("&share_prev_cover=" + urlEncode(picturePath));
                }
            }
        }

        uriBuilder.append("&show_failed_tip=" + showFailedTip);

        return Uri.parse(uriBuilder.toString());
    }

    public String urlEncode(String str) {
        // Null or empty input is returned unchanged, and so is all input when the bundle turned
        // encoding off. If encoding fails, the raw string is returned after logging.
        if (StringUtils.isEmpty(str) || !encodeFlag) {
            return str;
        }

        String url = str;

        try {
            url = URLEncoder.encode(str, "Utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "URLEncoder exception", e);
        }

        return url;
    }

    /**
     * Call this before any tap. With a null bundle the data fields keep their earlier values,
     * shareBits stays 0 unless set earlier, and no container is made visible.
     */
    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            picturePath = bundle.getString(KEY_SHARE_DATA_PATH);
            dataUrl = bundle.getString(KEY_SHARE_DATA_URL);
            title = bundle.getString(KEY_SHARE_DATA_TITLE);
            subTitle = bundle.getString(KEY_SHARE_DATA_SUB_TITLE);
            shareType = bundle.getInt(KEY_SHARE_KEY, SHARE_TYPE_URL);
            shareBits = bundle.getInt(KEY_SHARE_BIT_ALL, DEFAULT_SHARE_BITS);
            weiboTopic = bundle.getString(KEY_SHARE_DATA_WEIBO_TOPIC);
            coverUrl = bundle.getString(KEY_SHARE_DATA_COVER_URL);
            encodeFlag = bundle.getBoolean(KEY_SHARE_ENCODE_FLAG, true);
            showFailedTip = bundle.getBoolean(KEY_SHARE_FAILED_CALLBACK, true);
            useSystemShare = bundle.getBoolean(KEY_SHARE_USE_SYSTEM_SHARE, false);
        }

        // The platform buttons check these install flags before sharing.
        qqInstalled = AppUtils2.isAppInstalled(mContext, "com.tencent.mobileqq");
        wechatInstalled = AppUtils2.isAppInstalled(mContext, "com.tencent.mm");
        weiboInstalled = AppUtils2.isAppInstalled(mContext, "com.sina.weibo");

        // Bits only ever switch containers to VISIBLE. A container whose bit is clear keeps
        // whatever visibility the layout gave it.
        if ((shareBits & BIT_WECHAT) == BIT_WECHAT) {
            wechatContainer.setVisibility(VISIBLE);
        }
        if ((shareBits & BIT_CIRCLE) == BIT_CIRCLE) {
            circleContainer.setVisibility(VISIBLE);
        }
        if ((shareBits & BIT_SINA) == BIT_SINA) {
            sinaContainer.setVisibility(VISIBLE);
        }

        if ((shareBits & BIT_QQ) == BIT_QQ) {
            qqContainer.setVisibility(VISIBLE);
        }

        if ((shareBits & BIT_QZONE) == BIT_QZONE) {
            qzoneContainer.setVisibility(VISIBLE);
        }

        if ((shareBits & BIT_MORE) == BIT_MORE) {
            moreContainer.setVisibility(VISIBLE);
        }

        if (useSystemShare) {
            customPanel.setVisibility(GONE);
            systemSharePb.setVisibility(VISIBLE);
        } else {
            customPanel.setVisibility(VISIBLE);
            systemSharePb.setVisibility(GONE);
        }
    }

    /**
     * Set when a tap found the share data missing. setPicturePath then starts the share later, and
     * resetPending clears the flag.
     */
    private boolean pendingShare = false;
    /**
     * Controls urlEncode. loadArguments defaults it to true, while showFailedTip stays false until
     * a bundle is read.
     */
    private boolean encodeFlag = true;
    private boolean showFailedTip;

    //默认是 url
    private static final int SHARE_TYPE_URL = 2;
    private static final int SHARE_TYPE_IMAGE = 0;
    private static final int SHARE_TYPE_VIDEO = 1;

    private static final String SHARE_PLATFORM_QQ = "qq";
    private static final String SHARE_PLATFORM_QZONE = "qzone";
    private static final String SHARE_PLATFORM_WECHAT = "wechat";
    private static final String SHARE_PLATFORM_MORE = "more";
    private static final String SHARE_PLATFORM_WEIBO = "weibo";
    private static final String SHARE_PLATFORM_CIRCLE = "circle";

    private void showToast(String tips) {
        CustomToast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
    }


    View.OnClickListener qqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each platform tap follows the same order: install check, set platform, query type,
            // validate, then share or wait. notifyItemClicked runs only after a share has started,
            // not when the share is left pending.
            if (!qqInstalled) {
                showToast(mContext.getString(R.string.str_qq_not_found_tips));
                return;
            }
            platform = SHARE_PLATFORM_QQ;

            queryShareType();

            if (!isShareDataValid()) {
                // isShareDataValid has just hidden every spinner, so only the tapped platform's
                // spinner is shown. It is shown only when the share is actually pending.
                if (pendingShare) {
                    qqProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener qzoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The qzone target depends on the same app as QQ, so it uses the same install flag and
            // toast.
            if (!qqInstalled) {
                showToast(mContext.getString(R.string.str_qq_not_found_tips));
                return;
            }
            platform = SHARE_PLATFORM_QZONE;

            queryShareType();

            if (!isShareDataValid()) {
                if (pendingShare) {
                    qzoneProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener sinaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!weiboInstalled) {
                showToast(mContext.getString(R.string.str_wb_not_found_tips));
                return;
            }

            platform = SHARE_PLATFORM_WEIBO;

            queryShareType();

            if (!isShareDataValid()) {
                if (pendingShare) {
                    sinaProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // "more" has no install check and is always attempted.
            platform = SHARE_PLATFORM_MORE;

            queryShareType();

            if (!isShareDataValid()) {
                if (pendingShare) {
                    moreProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!wechatInstalled) {
                showToast(mContext.getString(R.string.str_wx_not_found_tips));
                return;
            }

            platform = SHARE_PLATFORM_WECHAT;

            queryShareType();

            if (!isShareDataValid()) {
                if (pendingShare) {
                    wechatProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The circle target uses the WeChat install flag and toast.
            if (!wechatInstalled) {
                showToast(mContext.getString(R.string.str_wx_not_found_tips));
                return;
            }
            platform = SHARE_PLATFORM_CIRCLE;

            queryShareType();

            if (!isShareDataValid()) {
                if (pendingShare) {
                    circleProgress.setVisibility(VISIBLE);
                }
                return;
            } else {
                startShare();
            }

            notifyItemClicked();
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (shareItemsListener != null) {
                shareItemsListener.onRetry();
            }
        }
    };

    public interface ItemsClickListener {
        int getShareType(String platform);

        void onItemClicked(String platform);
    }

    private ItemsClickListener itemsClickListener;

    public void setOnItemsClickEventListener(ItemsClickListener listener) {
        this.itemsClickListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Drops a waiting share, so a picture that arrives later through setPicturePath won't start
     * it.
     */
    public void resetPending() {
        hideAllProgress();
        pendingShare = false;
    }

    /**
     * Lets the click listener pick the share type for each platform. Without a listener, the type
     * from the bundle is kept.
     */
    private void queryShareType() {
        if (itemsClickListener != null) {
            shareType = itemsClickListener.getShareType(platform);
        }
    }

    private void notifyItemClicked() {
        if (itemsClickListener != null) {
            itemsClickListener.onItemClicked(platform);
        }
    }

    /**
     * 上报分享平台
     * @param platform 分享的平台
     */
    public void reportPlatform(String platform) {
        // Maps the internal platform keys to reporting names, for example circle to "wx_moments".
        // The comparison is by reference, and it matches because both the constants and the "more"
        // literal used in setPicturePath are interned compile-time strings. A key that matches
        // none of them reports an empty name.
        String platformName = "";
        if (platform == SHARE_PLATFORM_QZONE) {
            platformName = "qzone";
        } else if (platform == SHARE_PLATFORM_WECHAT) {
            platformName = "weixin";
        } else if (platform == SHARE_PLATFORM_WEIBO) {
            platformName = "weibo";
        } else if (platform == SHARE_PLATFORM_CIRCLE) {
            platformName = "wx_moments";
        } else if (platform == SHARE_PLATFORM_MORE) {
            platformName = "more";
        } else if (platform == SHARE_PLATFORM_QQ) {
            platformName = "qq";
        }

        if (shareItemsListener != null) {
            shareItemsListener.onPlatformSelected(platformName);
        }
    }
}
