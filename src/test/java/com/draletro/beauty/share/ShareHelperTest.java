/*
 * Tests ShareHelper in a native-graphics Robolectric run. It covers the JPEG saved from
 * DecorateManager's bitmap, turned for how the phone was held, and the chooser started around an
 * ACTION_SEND with a content URI. It also checks that nothing is saved or started without a bitmap
 * or file, and that the success toast appears only once the page's handler runs.
 */
package com.draletro.beauty.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The share picture of a result page and the system share sheet it is handed to.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperTest {

    /**
     * This plain activity is what shareBySystem and shareFile start from; a fresh one is built
     * before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * phoneDirection is fixed at 1; only the held angle varies between tests.
     */
    private static ShareHelper helperFor(int phoneOrigDegrees) {
        Bundle bundle = new Bundle();
        bundle.putInt("phoneDirection", 1);
        bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
        return ShareHelper.create(bundle);
    }

    @Test
    public void sharedPictureIsTurnedTheWayThePhoneWasHeldAndOpensTheShareSheet() throws Exception {
        // The bitmap is 40x20 landscape, so a quarter turn shows up as swapped sides in the saved
        // file.
        DecorateManager.getInstance().setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));

        // 80 degrees is nearest to a quarter turn, so the landscape picture is saved upright.
        String path = helperFor(80).getImagePath();
        // inJustDecodeBounds makes the decode fill in only the JPEG's width and height, without
        // decoding its pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // 40 wide by 20 high became 20 by 40, so the picture was turned a quarter turn.
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);

        ShareHelper.shareBySystem(activity, path, "image/jpeg");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is handed over as a content URI, not as a file path.
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void withoutPictureOrFileNothingIsShared() {
        DecorateManager.getInstance().setBitmap(null);

        // With no bitmap there is nothing to save, so the path is null; the null file path passed
        // to shareFile starts no activity either.
        assertNull(helperFor(0).getImagePath());
        ShareHelper.shareFile(activity, null, "video/mp4");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromTheShareDialogTellsTheUserOnceThePageIsInFront() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        // commitNow attaches the page synchronously, so it is already added when handle runs.
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        new ShareHelper().handle(new Handler(Looper.getMainLooper()), page);
        // No toast appears until the main looper runs what handle left on the handler.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        // The toast carries its own view, and its text sits in tv_toast.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(host.getString(R.string.share_success), text.getText().toString());
    }
}
