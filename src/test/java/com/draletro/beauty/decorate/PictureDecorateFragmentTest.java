package com.draletro.beauty.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.share.ShareListView;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lm.fucamera.display.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The photo result page: it saves the taken picture to the gallery folder by itself, writes it
 * only once, the volume keys on a saved picture close the page, and its share panel sends the
 * picture to the target picked.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDecorateFragmentTest {

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.draletro.beauty.uimodule.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initContent(FrameLayout contentLayout, Bundle savedInstanceState) {
        }
    }

    static int pagesOpened;

    /**
     * A small taken picture.
     */
    static class TakenFrame implements Frame {
        final Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

        @Override
        public int getPixelFormat() {
            return FrameBuffer.FORMAT_RGB;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public FrameBuffer getFrameBuffer() {
            return null;
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public int getRotation() {
            return 0;
        }
    }

    HostActivity activity;
    File galleryDir;
    int picturesBefore;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The camera page hands the taken frame over before it opens the result page.
        DecorateManager.getInstance().setSource(new TakenFrame());
        galleryDir = new File(FileUtils.getSaveDir(false));
        picturesBefore = savedPictures().length;
        // An automatic save that repeats within a moment is skipped, and every test starts at the
        // same clock time while RepeatChecker keeps its times: each test opens its page later.
        ShadowSystemClock.advanceBy(Duration.ofHours(++pagesOpened));
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    PictureDecorateFragment openPage() {
        Bundle args = new Bundle();
        args.putInt("phoneOrigDegress", 0);
        args.putFloat("content_ratio", 0.75f);
        args.putBoolean("come_from_multi_camera", true);
        activity.startFragment(1, PictureDecorateFragment.class, args);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureDecorateFragment) {
                return (PictureDecorateFragment) f;
            }
        }
        throw new AssertionError("page not started");
    }

    /**
     * Runs the main looper until the page tells the result of its save, and hands back the tip.
     */
    TextView waitForSaveResult(PictureDecorateFragment page) {
        TextView tips = (TextView) page.getRootView().findViewById(R.id.tv_decorate_tips);
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (tips.getText().length() == 0 && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return tips;
    }

    File[] savedPictures() {
        File[] files = galleryDir.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void openingThePageSavesThePictureToTheGallery() {
        PictureDecorateFragment page = openPage();

        TextView tips = waitForSaveResult(page);

        assertEquals(activity.getString(R.string.str_save_success_click_back), tips.getText().toString());
        assertEquals(picturesBefore + 1, savedPictures().length);
        assertTrue(page.getRootView().findViewById(R.id.btn_decorate_save).isSelected());
    }

    @Test
    public void volumeKeyOnASavedPictureWritesNoSecondFileAndClosesThePage() {
        PictureDecorateFragment page = openPage();
        TextView tips = waitForSaveResult(page);
        tips.setText("");

        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(activity.getString(R.string.str_save_success_click_back), tips.getText().toString());
        assertEquals(picturesBefore + 1, savedPictures().length);
        assertFalse(page.isAdded());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePanelSendsThePictureToThePickedTarget() throws Exception {
        // a mark file that can't be read: the page shows the default mark
        AppEnvironment.getInstance().getStorage().getPreferences().setString(20080, "gone.png");
        PictureDecorateFragment page = openPage();
        waitForSaveResult(page);
        // opening the page offered the system share once
        shadowOf(activity).getNextStartedActivity();

        page.getRootView().findViewById(R.id.btn_decorate_next).performClick();
        ShareListView targets = null;
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (targets == null && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            targets = (ShareListView) page.getRootView().findViewById(R.id.lv_share_targets);
        }
        assertEquals(6, targets.getChildCount());
        targets.getChildAt(5).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the saved picture is shared, with the mark in its bottom left corner
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(galleryDir, shared.getLastPathSegment()).exists());
        Bitmap photo = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared));
        assertTrue(Color.red(photo.getPixel(9, 39)) > Color.red(photo.getPixel(32, 24)) + 64);
    }
}
