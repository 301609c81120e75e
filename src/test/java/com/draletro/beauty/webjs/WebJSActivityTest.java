/*
 * Robolectric tests of WebJSActivity, the screen that loads a web page into a WebView and answers
 * the page's bridge calls. Each test starts the activity with start(url), which passes the page
 * address in the intent extra. The tests then drive tasks either directly through runTask or
 * through the "beautyBridge" JavaScript interface, and read the replies as the last script
 * evaluated in the WebView. The share tests install QQ in the shadow package manager and make a
 * cover picture with ffmpeg, which must therefore be on the PATH. They then follow the share row,
 * the spinner and the started intents.
 */
package com.draletro.beauty.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.router.StartUpShareHelper;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class WebJSActivityTest {

    /**
     * The page sits on the app's own host. The bridge test below expects answers for this host but
     * not for a different one.
     */
    private static final String PAGE = "https://h5.app.example/survey";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // the share helper reads the installed share apps once a process; each test has its own
        Field read = StartUpShareHelper.class.getDeclaredField("initialized");
        read.setAccessible(true);
        read.setBoolean(null, false);
    }

    /**
     * setup() takes the activity through create, start and resume. A null url leaves the extra
     * null.
     */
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
        // The loading spinner is still visible right after setup, because the shadow WebView never
        // reports that the page has finished loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_js_loading).getVisibility());

        // runTask runs a task straight on the activity, without going through the JavaScript
        // interface.
        activity.runTask("getNetwork", "{}", "cb7");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // A reply is a call to window.beautyBridge.onEvent with the event name, the data object
        // and the callback id, guarded so nothing happens if the page has no bridge.
        assertTrue(script, script.startsWith("window.beautyBridge && window.beautyBridge.onEvent(\"getNetwork\",{\"type\":"));
        assertTrue(script, script.endsWith(",\"cb7\")"));

        // Destroying the activity clears the current page that the manager holds.
        controller.pause().stop().destroy();
        assertNull(WebJsManager.getInstance().getCurrentPage());
    }

    @Test
    public void theBridgeAnswersOnlyTheAppsOwnPages() {
        WebJSActivity activity = start(PAGE).get();
        WebView webView = (WebView) activity.findViewById(R.id.web_js_view);
        // The interface object is fetched by the name the activity registered it under, so the
        // test calls it exactly as page script would.
        WebJSActivity.JsBridge bridge = (WebJSActivity.JsBridge) shadowOf(webView).getJavascriptInterface("beautyBridge");

        bridge.call("getNetwork", "{}", "cb1");
        // The reply is expected only after the main looper is idled, so bridge calls are handled
        // through the main thread rather than inside call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(",\"cb1\")"));

        // the page goes on to another site, which asks the same
        webView.loadUrl("https://other.example/page");
        bridge.call("getNetwork", "{}", "cb2");
        shadowOf(Looper.getMainLooper()).idle();
        // After the load of another site, the last script still ends with cb1, meaning the request
        // made as cb2 got no answer.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(",\"cb1\")"));
    }

    /** QQ installed, and a small picture for a link's cover. */
    private File qqAndCover() throws Exception {
        // Installs a package under QQ's package name, then has ffmpeg write an 8x8 red
        // single-frame JPEG into the temporary folder.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        File cover = folder.newFile("cover.jpg");
        Clips.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=8x8", "-frames:v", "1",
                cover.getPath());
        return cover;
    }

    @Test
    public void aLinkShareShowsThePlatformsOfThePageMaskAndHandsQqTheLinkTextsAndCover() throws Exception {
        File cover = qqAndCover();
        WebJSActivity activity = start(PAGE).get();

        // shareType 2 is a link share carrying a url, title, desc and a local coverUrl. The page's
        // callback id is cb8.
        activity.runTask("share", "{\"shareType\":2,\"url\":\"https://h5.app.example/a\",\"title\":\"T\","
                + "\"desc\":\"D\",\"coverUrl\":\"" + cover.getPath() + "\"}", "cb8");

        // the share row shows the platforms of the task's mask (31): all but "more"
        View row = activity.findViewById(R.id.web_js_share_items);
        assertEquals(View.VISIBLE, row.getVisibility());
        for (int id : new int[]{R.id.rl_share_wechat, R.id.rl_share_circle, R.id.rl_share_sina, R.id.rl_share_qq,
                R.id.rl_share_qzone}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, row.findViewById(R.id.rl_share_more).getVisibility());

        // QQ, tapped while the cover is still being copied, shares once it is there
        row.findViewById(R.id.iv_share_to_qq).performClick();
        Intent share = null;
        // The cover is copied off the main thread, so this polls up to 200 times, 20 ms apart
        // (about 4 seconds). Each round idles the main looper before checking for a started
        // activity.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        // The QQ intent is expected to carry the link, title, description and cover path under
        // these extra keys.
        assertEquals("https://h5.app.example/a", share.getStringExtra("key_jump_url"));
        assertEquals("T", share.getStringExtra("key_title"));
        assertEquals("D", share.getStringExtra("subtitle"));
        assertEquals(cover.getPath(), share.getStringExtra("key_filepath"));

        // Back is expected to hide the share row.
        activity.onBackPressed();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void backClosesTheShareRowAndGivesUpTheShareWaitingInIt() throws Exception {
        File cover = qqAndCover();
        WebJSActivity activity = start(PAGE).get();
        activity.runTask("share", "{\"shareType\":2,\"url\":\"https://h5.app.example/a\",\"coverUrl\":\""
                + cover.getPath() + "\"}", "cb10");

        // QQ is tapped while the cover is still being copied, then Back closes the row
        activity.findViewById(R.id.iv_share_to_qq).performClick();
        // Back is pressed right after the tap, while the cover copy may still be running.
        activity.onBackPressed();
        // For about one second (50 rounds of 20 ms, with the looper idled each time) no activity
        // may be started, so the pending QQ share must have been dropped.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.web_js_loading).getVisibility());
    }

    @Test
    public void withoutAShareAppALinkGoesToTheSystemChooserAndTheShareRowCloses() {
        WebJSActivity activity = start(PAGE).get();

        // No share app is installed and there is no cover, so the link goes to the system chooser.
        // The text to send is inside the chooser's EXTRA_INTENT.
        activity.runTask("share", "{\"shareType\":2,\"url\":\"https://h5.app.example/a\",\"desc\":\"D\"}", "cb9");

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://h5.app.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
        // the row and the spinner shown while the share was prepared are gone
        assertEquals(View.GONE, activity.findViewById(R.id.web_js_share_items).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_js_loading).getVisibility());
    }

    @Test
    public void withoutAPageUrlTheScreenCloses() {
        // A missing page url makes the activity finish during setup.
        assertTrue(start(null).get().isFinishing());
    }
}
