/*
 * Checks where LoadingPageActivity goes on launch. With a deeplink it starts MainActivity at once
 * and finishes; a second later the application opens the link's route on MainActivity. Without
 * one, a stored splash ad keeps it waiting for the ad's time. An ad image that cannot be decoded
 * sends it straight on, removes the file and starts nothing more afterwards.
 */
package com.draletro.beauty.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.advertisement.splash.SplashImplAccess;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.common.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class LoadingPageActivityTest {

    @Test
    public void aDeeplinkGoesStraightToTheMainRoute() {
        // The path segment camera becomes the route, and the query parameter mode=video becomes
        // the string extra mode.
        Uri link = Uri.parse("sweetselfie://main/camera?mode=video");
        LoadingPageActivity activity = Robolectric.buildActivity(LoadingPageActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("deeplink", main.getStringExtra("enter_case"));
        assertEquals(link, main.getParcelableExtra("uri_cmd_full"));
        assertTrue(activity.isFinishing());

        // a second later the route itself is opened on the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This start is read from the application, not from the finished activity.
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("camera", route.getStringExtra("key_route_child"));
        assertEquals("video", route.getStringExtra("mode"));
    }

    @Test
    public void withoutADeeplinkTheSplashAdShowsUntilItsTimeIsUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String imageUrl = "https://cdn.example/ad/spring.png";
        // The ad image is looked up in ADS_DIR under the decimal String.hashCode of its URL, so
        // the file is written there before launch.
        File image = new File(AppConstants.ADS_DIR, String.valueOf(imageUrl.hashCode()));
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is in seconds. The final 3 passed to showAd matches the three-second idle
        // further down.
        long now = System.currentTimeMillis() / 1000;
        SplashImplAccess.freshManager();
        SplashImplAccess.showAd("spring", imageUrl, now, 3);

        LoadingPageActivity activity = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();

        // While the ad shows, nothing is started and the page stays.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Advancing the main looper's clock three seconds ends the ad's time and starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // decoded as on a phone: a file that is no picture gives no bitmap
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSplashAdImageThatCannotBeDecodedGoesOnToMainOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String imageUrl = "https://cdn.example/ad/summer.png";
        File image = new File(AppConstants.ADS_DIR, String.valueOf(imageUrl.hashCode()));
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        long now = System.currentTimeMillis() / 1000;
        SplashImplAccess.freshManager();
        SplashImplAccess.showAd("summer", imageUrl, now, 3);

        LoadingPageActivity activity = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();

        // The move on happens during setup itself, with no wait for the ad's time.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The undecodable image file is deleted.
        assertFalse(image.exists());

        // later layout passes and the end of the ad's time start nothing more
        activity.findViewById(R.id.splash).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Started activities come off a queue, so null means nothing followed the single start
        // already read.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
