/*
 * Runs share targets against Robolectric's package manager and activity shadow. A listener logs
 * each outcome as a string, install registers a package name so a target counts as present, and
 * getNextStartedActivity shows the intent a share launched. A missing app gives onNotInstalled and
 * no launch; an installed app gets an ACTION_SEND intent and onSuccess. Weibo shares first open
 * WeiboShareActivity; the test starts that screen with the intent it was sent, and the screen then
 * launches the intent for the Weibo app.
 */
package com.lm.components.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.draletro.beauty.AppTestRunner;
import com.lm.components.share.instagram.InstagramShare;
import com.lm.components.share.wechat.WeChatFriendsShare;
import com.lm.components.share.weibo.WeiboShare;
import com.lm.components.share.weibo.WeiboShareActivity;
import com.lm.components.share.whatsapp.WhatsAppShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class ShareComponentTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends a short tag, and the list's toString gives the "[a, b]" form the
     * asserts compare against.
     */
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onNotInstalled() {
            events.add("not installed");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int errorCode, String msg) {
            events.add("error " + errorCode);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the package name is set on the info, and the tests need no more for the target to count
     * as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void targetAppMissingIsReportedAsNotInstalled() {
        Bitmap preview = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // Neither app is installed, so each share reports once and nothing is launched.
        new InstagramShare(activity, listener).shareImage("/sdcard/a.jpg", preview, "t", "d");
        new WeChatFriendsShare("app-id", listener, activity).shareImage("/sdcard/a.jpg", preview, "t", "d");

        assertEquals("[not installed, not installed]", events.toString());
        // A null next activity means neither share started anything.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installedAppGetsTheSendIntent() {
        install("com.whatsapp");

        new WhatsAppShare(activity, listener).shareText("hello");

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent names the WhatsApp package, so it goes to that app alone.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[success]", events.toString());
    }

    @Test
    public void weiboLinkGoesThroughItsScreenToTheWeiboApp() {
        install("com.sina.weibo");

        // The link and the text "Look" are what later appear joined in the sent intent.
        new WeiboShare(listener, "app-key", activity).shareLink("http://share.example/v", null, "Look", "t", false);
        Intent toScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), toScreen.getComponent().getClassName());

        // Building the screen with the intent it was sent runs its setup with those extras, and
        // that is where the intent for the Weibo app is started.
        WeiboShareActivity screen = Robolectric.buildActivity(WeiboShareActivity.class, toScreen).setup().get();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.sina.weibo", sent.getPackage());
        // The text is "Look", a space, then the link.
        assertEquals("Look http://share.example/v", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[success]", events.toString());
    }

    @Test
    public void weiboPictureReachesTheWeiboAppAsAUriItMayRead() throws Exception {
        install("com.sina.weibo");
        File picture = new File(activity.getExternalCacheDir(), "share.jpg");
        // An empty file in the app's external cache gives the share a real path to turn into a
        // uri.
        new FileOutputStream(picture).close();

        new WeiboShare(listener, "app-key", activity).shareImage(picture.getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, "#t#");
        Intent toScreen = shadowOf(activity).getNextStartedActivity();
        WeiboShareActivity screen = Robolectric.buildActivity(WeiboShareActivity.class, toScreen).setup().get();

        // the app's file provider, not a file:// uri, which a target of 24 or more may not send
        Uri stream = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme shows the uri came from a content provider rather than a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("[success]", events.toString());
        // the provider keeps the folders of the first test that used it: this test's go with it
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }
}
