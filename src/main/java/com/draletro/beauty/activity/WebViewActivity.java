/*
 * A page screen that start() opens from any Context by passing the title, url and JavaScript
 * switch as intent extras. onCreate reads them, closes at once when the url is empty, and
 * otherwise loads the url. Back first walks the WebView's history, and onDestroy destroys the
 * WebView.
 */
package com.draletro.beauty.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * Plain web page screen: a title over a WebView showing one url, JavaScript on only when asked.
 */
public class WebViewActivity extends Activity {

    static final String EXTRA_TITLE = "web_view_title";
    static final String EXTRA_URL = "web_view_url";
    static final String EXTRA_ENABLE_JS = "web_view_enable_js";

    public static void start(Context context, String title, String url, boolean enableJs) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ENABLE_JS, enableJs);
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_web_view_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_ENABLE_JS, false));
        // A plain WebViewClient keeps the links the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The WebView is already assigned before this early finish, so onDestroy can still destroy
        // it.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only when there is no earlier page in the WebView's history.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
