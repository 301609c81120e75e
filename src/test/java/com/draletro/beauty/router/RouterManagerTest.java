/*
 * Tests how the RouterManager dispatcher turns app links into started activities. open resolves a
 * link, handles it, and takes the next activity the application started. Main links become
 * MainActivity intents that carry the route child and query parameters as extras, with
 * FLAG_ACTIVITY_NEW_TASK. Web links become WebJSActivity intents. Links with another scheme, an
 * unknown host, or no Uri at all resolve to null.
 */
package com.draletro.beauty.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RouterManagerTest {

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static Intent open(String link) {
        // handle gets null for all three arguments; the intent it starts is read from the
        // application's shadow, which gives null if nothing was started.
        RouterManager.INSTANCE.getDispatcher().resolve(Uri.parse(link)).handle(null, null, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheMainScreenOnTheirRouteOrTheWebScreenOnTheirPage() {
        Intent main = open("sweetselfie://main/camera?mode=video");
        assertEquals("com.draletro.beauty.mainpage.MainActivity", main.getComponent().getClassName());
        // The path after the host, camera, becomes the route child, and query parameters such as
        // mode are copied as extras.
        assertEquals("camera", main.getStringExtra(RouterKeys.KEY_ROUTE_CHILD));
        assertEquals("video", main.getStringExtra("mode"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent web = open("sweetselfie://web/page?url=https%3A%2F%2Fh5.app.example%2Fa");
        assertEquals("com.draletro.beauty.webjs.WebJSActivity", web.getComponent().getClassName());
        // The url parameter arrives percent-decoded as the page URL extra.
        assertEquals("https://h5.app.example/a", web.getStringExtra("web_js_activity_arg_page_url"));
    }

    @Test
    public void aWebLinkToAnotherSiteOpensTheWebScreenWithoutAPage() {
        Intent web = open("sweetselfie://web/page?url=https%3A%2F%2Fother.example%2Fa"
                + "&web_js_activity_arg_page_url=https%3A%2F%2Fother.example%2Fb");
        assertEquals("com.draletro.beauty.webjs.WebJSActivity", web.getComponent().getClassName());
        // For a url on another site, neither the url parameter nor a page-URL parameter written
        // into the link reaches the extra.
        assertNull(web.getStringExtra("web_js_activity_arg_page_url"));
    }

    @Test
    public void otherLinksHaveNoRoute() {
        RouterManager.Dispatcher dispatcher = RouterManager.INSTANCE.getDispatcher();
        assertNull(dispatcher.resolve(Uri.parse("https://main/camera")));
        assertNull(dispatcher.resolve(Uri.parse("sweetselfie://profile/me")));
        // A null Uri also gives null rather than throwing.
        assertNull(dispatcher.resolve(null));
    }
}
