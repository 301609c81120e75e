package com.draletro.beauty.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.decorate.PictureDecorateFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.share.ShareListView;
import com.lemon.base.helper.RepeatChecker;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.utils.ClickThrottle;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.fucamera.display.SurfaceRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A photo taken on the camera screen (shutter, volume key, or a hold too short for a clip) opens
 * the photo result page, which saves it once and shares the saved file. Robolectric's camera
 * sends no frame: the test hands the preview a blank one, from which the page's capture is taken.
 */
@RunWith(AppTestRunner.class)
public class TakePhotoTest {

    MainActivity activity;
    MultiCameraFragment page;
    SurfaceRenderer gl;
    PictureDecorateFragment result;

    @Before
    public void setUp() throws Exception {
        // the capture and save throttles, and the bus whose stop event a camera page of an earlier
        // test would take first, outlive a test
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Field saves = RepeatChecker.class.getDeclaredField("lastTimes");
        saves.setAccessible(true);
        ((Map<?, ?>) saves.get(RepeatChecker.INSTANCE)).clear();
        Field byId = EventBus.class.getDeclaredField("listenersById");
        byId.setAccessible(true);
        ((Map<?, ?>) byId.get(EventBus.getInstance())).remove(VideoEncoder.StopEvent.ID);
        activity = CameraScreen.start().get();
        page = CameraScreen.page(activity);
        gl = CameraScreen.glThread(page);
    }

    /**
     * Presses the shutter and waits for the result page to save the photo; the file it added.
     */
    File takeAndSave() throws Exception {
        File gallery = new File(FileUtils.getSaveDir(false));
        List<String> before = Arrays.asList(gallery.exists() ? gallery.list() : new String[0]);
        View shutter = page.getView().findViewById(R.id.btn_shutter);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));

        result = CameraScreen.startedPage(page, gl, PictureDecorateFragment.class);
        assertEquals(activity.getString(R.string.str_save_success_click_back), CameraScreen.savedTip(result));
        List<String> added = new ArrayList<>(Arrays.asList(gallery.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        return new File(gallery, added.get(0));
    }

    /**
     * The hint that music can go with the next capture comes with the first save only: Save on
     * the saved photo tells the save again without it.
     */
    @Test
    public void theShutterTakesAPhotoThatTheResultPageSaves() throws Exception {
        takeAndSave();
        View save = result.getRootView().findViewById(R.id.btn_decorate_save);
        assertTrue(save.isSelected());
        String hint = activity.getString(R.string.str_music_recommend);
        assertTrue(ShadowToast.showedToast(hint));

        ShadowToast.reset();
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(hint));
    }

    /**
     * The volume key on the saved photo writes no second file, tells the save again and closes
     * the page.
     */
    @Test
    public void theVolumeKeyOnASavedPhotoClosesTheResultPage() throws Exception {
        File gallery = takeAndSave().getParentFile();
        int files = gallery.list().length;
        TextView tips = (TextView) result.getRootView().findViewById(R.id.tv_decorate_tips);
        tips.setText("");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(activity.getString(R.string.str_save_success_click_back), tips.getText().toString());
        assertEquals(files, gallery.list().length);
        assertFalse(result.isAdded());
    }

    /**
     * The saved photo carries the mark the page shows (the default one, for a mark file that
     * can't be read), and that file is what the share panel sends.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedPhotoCarriesThePagesWatermarkAndIsWhatIsShared() throws Exception {
        AppEnvironment.getInstance().getStorage().getPreferences().setString(20080, "gone.png");
        // the shutter takes a photo once the preview has started
        for (int i = 0; i < 100 && !page.isFirstFrameReceived(); i++) {
            CameraScreen.drawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        // the blank frame, with the half-clear white mark in its bottom left corner
        File saved = takeAndSave();
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        int w = photo.getWidth(), h = photo.getHeight();
        int mark = photo.getPixel(w / 40 + w / 8, h - w / 40 - w / 8);
        int frame = photo.getPixel(w / 2, h / 2);
        assertTrue(Color.red(mark) > Color.red(frame) + 64);

        // Next, then the panel's last target, the system share
        result.getRootView().findViewById(R.id.btn_decorate_next).performClick();
        ShareListView targets = null;
        for (int i = 0; i < 200 && targets == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            targets = (ShareListView) result.getRootView().findViewById(R.id.lv_share_targets);
        }
        targets.getChildAt(5).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /**
     * Back on the camera screen after each saved photo, the album button shows the newest one.
     */
    @Test
    public void theAlbumButtonShowsTheLastSavedPhoto() throws Exception {
        for (int photo = 0; photo < 2; photo++) {
            File saved = takeAndSave();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            for (int i = 0; i < 100 && (page.recentMediaItem == null
                    || !saved.getPath().equals(page.recentMediaItem.getPath())); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals(saved.getPath(), page.recentMediaItem.getPath());
        }
    }

    @Test
    public void theVolumeKeyTakesAPhoto() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));

        result = CameraScreen.startedPage(page, gl, PictureDecorateFragment.class);
        assertNotNull(result);
        // the page's save ends in this test, not in the next one's gallery
        CameraScreen.savedTip(result);
    }

    /**
     * A hold starts a clip, but one let go within 800 ms is a photo, however long the encoder takes
     * to stop.
     */
    @Test
    public void aShortHoldOnTheShutterTakesAPhoto() throws Exception {
        View shutter = page.getView().findViewById(R.id.btn_shutter);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(page.isRecordingVideo);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));

        result = CameraScreen.startedPage(page, gl, PictureDecorateFragment.class);
        assertNotNull(result);
        // the page's save ends in this test, not in the next one's gallery
        CameraScreen.savedTip(result);
    }
}
