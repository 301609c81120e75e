package com.draletro.beauty.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.draletro.beauty.R;
import com.draletro.beauty.webjs.event.WebJsEventSender;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebJSActivityTest {

    private static final String PAGE = "https://h5.app.example/survey";

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private ActivityController<WebJSActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebJSActivity.class);
        intent.putExtra("web_js_activity_arg_page_url", url);
        return Robolectric.buildActivity(WebJSActivity.class, intent).setup();
    }

    @Test
    public void showsThePageAndAnswersItsBridgeCalls() {
        ActivityController<WebJSActivity> controller = start(PAGE);
        WebJSActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.web_js_view);

        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(PAGE, WebJsManager.getInstance().getCurrentPage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_js_loading).getVisibility());

        activity.runTask("getNetwork", "{}", "cb7");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.beautyBridge && window.beautyBridge.onEvent(\"getNetwork\",{\"type\":"));
        assertTrue(script, script.endsWith(",\"cb7\")"));

        controller.pause().stop().destroy();
        assertNull(WebJsManager.getInstance().getCurrentPage());
    }

    @Test
    public void aShareRequestOpensTheShareRowWithThePageParams() {
        WebJSActivity activity = start(PAGE).get();

        activity.runTask("share", "{\"shareType\":2,\"url\":\"https://h5.app.example/a\",\"title\":\"T\"}", "cb8");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_js_share_items).getVisibility());
        assertEquals("https://h5.app.example/a", WebJsEventSender.getInstance().getShareParams().url);
        assertEquals("T", WebJsEventSender.getInstance().getShareParams().title);

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.web_js_share_items).getVisibility());
    }

    @Test
    public void withoutAPageUrlTheScreenCloses() {
        assertTrue(start(null).get().isFinishing());
    }
}
