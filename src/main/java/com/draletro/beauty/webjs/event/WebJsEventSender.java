package com.draletro.beauty.webjs.event;

import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.webjs.bean.ShareParams;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a web page's share from the JS bridge to the share screen and reports its outcome: the
 * bridge stores the page's share parameters, the share task reads them, the chosen platform is
 * kept, and a finished share is reported with the page it came from.
 */
public class WebJsEventSender {
    private static final String TAG = "WebJsEventSender";

    static final String SOCIAL_MEDIA_KEY = "share_h5_social_media";
    static final String SHARED_WHERE_KEY = "shared_where";
    static final String PAGE_KEY = "page";

    private static volatile WebJsEventSender instance;

    private ShareParams shareParams;
    private String sharePlatform;

    private WebJsEventSender() {
    }

    public static WebJsEventSender getInstance() {
        if (instance == null) {
            synchronized (WebJsEventSender.class) {
                if (instance == null) {
                    instance = new WebJsEventSender();
                }
            }
        }
        return instance;
    }

    public void setShareParams(ShareParams params) {
        shareParams = params;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public void setSharePlatform(String platform) {
        sharePlatform = platform;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    /**
     * Reports a finished share to {@code platform} started from the page {@code page}.
     */
    public void sendEvent(String page, String platform) {
        Logger.i(TAG, "share done, page: " + page + ", platform: " + platform);
        Map<String, String> params = new HashMap<>(2);
        params.put(SHARED_WHERE_KEY, StringUtils.isEmpty(platform) ? sharePlatform : platform);
        params.put(PAGE_KEY, page == null ? "" : page);
        DataReporter.report(SOCIAL_MEDIA_KEY, params, ReportChannel.TOUTIAO);
    }
}
