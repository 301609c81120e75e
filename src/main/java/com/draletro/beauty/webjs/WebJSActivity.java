/*
 * Hosts a WebView that loads the page named in the intent and exposes a bridge object to it. Page
 * calls are checked against the current URL and turned into task objects by createTask. Running
 * tasks are tracked so that a repeat of the same work replaces the older task. Results come back
 * through onTaskResult and events go to the page through sendEvent. The share task also drives the
 * share row and the spinner, and onDestroy cancels every task and detaches the bridge.
 */
package com.draletro.beauty.webjs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.bean.ShareParams;
import com.draletro.beauty.webjs.event.WebJsEventSender;
import com.draletro.beauty.webjs.task.DeepLinkTask;
import com.draletro.beauty.webjs.task.FeedBackInfoTask;
import com.draletro.beauty.webjs.task.FeedBackUploadLogTask;
import com.draletro.beauty.webjs.task.GetNetworkTask;
import com.draletro.beauty.webjs.task.JumpToBrowserTask;
import com.draletro.beauty.webjs.task.ShareTask;
import com.draletro.beauty.webjs.task.TaskCallback;
import com.draletro.beauty.webjs.task.WebJsTask;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Web screen with the JS bridge: shows the page of the "web_js_activity_arg_page_url" extra and
 * runs what the page asks through window.beautyBridge.call(method, params, callbackId) as web
 * tasks (deepLink, getInfo, getNetwork, jumpToBrowser, share). Task events go back to the page
 * through window.beautyBridge.onEvent(name, data, callbackId).
 */
public class WebJSActivity extends Activity implements TaskCallback {
    private static final String TAG = "WebJSActivity";

    public static final String ARG_PAGE_URL = "web_js_activity_arg_page_url";
    static final String BRIDGE_NAME = "beautyBridge";
    /**
     * The app's own web pages are served over https from this domain or its subdomains.
     */
    static final String APP_DOMAIN = "app.example";
    static final String ASSET_PAGE_PREFIX = "file:///android_asset/";

    private WebView webView;
    private View loadingView;
    private ShareItemsLayout shareItemsLayout;
    /**
     * Tasks that have started but not yet reported done. runTask removes the ones it replaces,
     * onTaskResult removes finished ones, and onDestroy cancels and clears the rest.
     */
    private final List<WebJsTask> runningTasks = new ArrayList<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_js);
        webView = (WebView) findViewById(R.id.web_js_view);
        loadingView = findViewById(R.id.web_js_loading);
        shareItemsLayout = (ShareItemsLayout) findViewById(R.id.web_js_share_items);
        // Without a share app the row only shows its spinner until the system chooser takes over.
        shareItemsLayout.setOnSystemShareDoneListener(new ShareItemsLayout.SystemShareDoneListener() {
            @Override
            public void onSystemShareDone() {
                shareItemsLayout.setVisibility(View.GONE);
                setLoading(false);
            }
        });

        // The bridge object only works with JavaScript on; it is added under BRIDGE_NAME, so pages
        // reach it as window.beautyBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner shown before loadUrl once any page finishes loading, including
                // later pages reached through links or history.
                setLoading(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);

        String pageUrl = getIntent().getStringExtra(ARG_PAGE_URL);
        // With no URL there is nothing to show, so the screen closes; the return stops the rest of
        // onCreate from running with a null URL.
        if (StringUtils.isEmpty(pageUrl)) {
            Logger.e(TAG, "no page url");
            finish();
            return;
        }
        WebJsManager.getInstance().setCurrentPage(pageUrl);
        setLoading(true);
        webView.loadUrl(pageUrl);
    }

    /**
     * Whether url is one of the app's own pages: an https page of the app's domain, or a page of
     * the app's assets. Only these may use the bridge.
     */
    public static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        // A plain prefix test, so any URL under the app's assets counts.
        if (url.startsWith(ASSET_PAGE_PREFIX)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && host != null
                && (host.equals(APP_DOMAIN) || host.endsWith("." + APP_DOMAIN));
    }

    /**
     * Shows or hides the spinner over the page.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs one request of the page on the main thread. A task still running that does the same
     * work is cancelled first.
     */
    void runTask(String method, String params, String callbackId) {
        // A null task means an unknown method or, for share, params that did not parse; nothing
        // runs and no event goes to the page.
        WebJsTask task = createTask(method, params, callbackId);
        if (task == null) {
            Logger.e(TAG, "unknown method or bad params: " + method);
            return;
        }
        // Walking backwards lets remove(i) drop an entry without skipping the next one. A task
        // counts as a match only when it has the same class and isSameTask agrees.
        for (int i = runningTasks.size() - 1; i >= 0; i--) {
            WebJsTask running = runningTasks.get(i);
            if (running.getClass() == task.getClass() && running.isSameTask(task)) {
                Logger.i(TAG, "cancel the same running task: " + method);
                running.cancel();
                runningTasks.remove(i);
            }
        }
        runningTasks.add(task);
        task.execute();
    }

    private WebJsTask createTask(String method, String params, String callbackId) {
        WebJsTask task;
        if ("deepLink".equals(method)) {
            task = new DeepLinkTask(this, this);
        } else if ("getInfo".equals(method)) {
            task = new FeedBackInfoTask(this, this, callbackId);
        } else if ("getNetwork".equals(method)) {
            task = new GetNetworkTask(this, this, callbackId);
        } else if ("jumpToBrowser".equals(method)) {
            task = new JumpToBrowserTask(this, this, callbackId);
        } else if ("uploadLog".equals(method)) {
            task = new FeedBackUploadLogTask(this, this);
        } else if ("share".equals(method)) {
            // Share params are parsed before anything is shown, so a bad request leaves the share
            // row hidden.
            ShareParams shareParams = parseShareParams(params);
            if (shareParams == null) {
                return null;
            }
            // The parsed params go to the event sender, and the share row is shown before the task
            // is built around that row.
            WebJsEventSender.getInstance().setShareParams(shareParams);
            shareItemsLayout.setVisibility(View.VISIBLE);
            task = new ShareTask(this, shareItemsLayout, this, callbackId);
        } else {
            return null;
        }
        task.parseParams(params);
        return task;
    }

    private static ShareParams parseShareParams(String params) {
        try {
            return ShareParams.fromJson(new JSONObject(params));
        } catch (JSONException | NullPointerException e) {
            Logger.e(TAG, "bad share params: " + params);
            return null;
        }
    }

    @Override
    public void onTaskResult(boolean success, WebJsTask task) {
        Logger.i(TAG, "task " + task.getClass().getSimpleName() + " done, success: " + success);
        // Every result ends the task's place in the list. Only a share result also changes the
        // screen, hiding the spinner and, on failure, the share row.
        runningTasks.remove(task);
        if (task instanceof ShareTask) {
            setLoading(false);
            if (!success) {
                shareItemsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void sendEvent(final String eventName, final JSONObject data, final String callbackId) {
        // Tasks may report from other threads, so the script is built and run on the main thread,
        // and skipped once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || webView == null) {
                    return;
                }
                // The leading guard keeps a page without the bridge object from throwing. Example:
                // share, null data and callbackId 7 give window.beautyBridge &&
                // window.beautyBridge.onEvent("share",null,"7"); a null callbackId becomes "".
                String script = "window." + BRIDGE_NAME + " && window." + BRIDGE_NAME + ".onEvent("
                        + JSONObject.quote(eventName) + "," + (data == null ? "null" : data.toString()) + ","
                        + JSONObject.quote(callbackId == null ? "" : callbackId) + ")";
                webView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share row and cancels its share tasks, then steps back through
        // page history, and only after that leaves the screen.
        if (shareItemsLayout.getVisibility() == View.VISIBLE) {
            shareItemsLayout.setVisibility(View.GONE);
            // the share is given up: a tap still waiting for its picture starts nothing
            for (WebJsTask task : runningTasks) {
                if (task instanceof ShareTask) {
                    task.cancel();
                }
            }
            setLoading(false);
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Every remaining task is cancelled and the list emptied before the bridge and the WebView
        // are released.
        for (WebJsTask task : runningTasks) {
            task.cancel();
        }
        runningTasks.clear();
        WebJsManager.getInstance().setCurrentPage(null);
        if (webView != null) {
            webView.removeJavascriptInterface(BRIDGE_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * What the page sees as window.beautyBridge; calls come on the bridge thread and run on the
     * main thread, for the app's own pages only.
     */
    class JsBridge {
        @JavascriptInterface
        public void call(final String method, final String params, final String callbackId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is read on the main thread at the moment of each call, so once the
                    // WebView has moved off the app's pages, calls start no tasks.
                    if (!isFinishing() && isAppPage(webView.getUrl())) {
                        runTask(method, params, callbackId);
                    }
                }
            });
        }
    }
}
