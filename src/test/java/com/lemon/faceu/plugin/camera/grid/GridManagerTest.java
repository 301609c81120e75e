package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GridManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final List<String> heard = new ArrayList<>();

    /** Runs the main looper until the listener has heard this many calls. */
    void await(int calls) throws InterruptedException {
        for (int i = 0; i < 300 && heard.size() < calls; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aLayoutFinishesWithItsLastShotAndTheGridClipsBecomeOneVideo() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        GridManager grid = GridManager.getInstance();
        grid.setListener(new GridManager.GridListener() {
            @Override
            public void onComposeStart() {
                heard.add("start");
            }

            @Override
            public void onComposeSuccess(String path) {
                heard.add(path);
            }

            @Override
            public void onComposeFailed() {
                heard.add("failed");
            }
        });

        // A single 3:4 shot is handed on as it is.
        grid.setConfig(GridConfigProvider.getConfig(1));
        grid.add("/clips/single.mp4");
        assertEquals("[/clips/single.mp4]", heard.toString());

        // The fast grid waits for four shots; a compose that fails (a shot is missing) keeps them
        // for a retry.
        heard.clear();
        grid.setConfig(GridConfigProvider.getConfig(-1));
        for (int i = 1; i <= 3; i++) {
            grid.add(Clips.clip(folder.newFile(i + ".mp4")).getPath());
        }
        assertEquals("[]", heard.toString());
        grid.add("/clips/4.mp4");
        await(2);
        grid.retryCompose();
        await(4);
        assertEquals("[start, failed, start, failed]", heard.toString());

        // four shots are composed two by two into one video of 2x2 cells of 225x300
        heard.clear();
        grid.setConfig(GridConfigProvider.getConfig(-1));
        for (int i = 1; i <= 4; i++) {
            grid.add(Clips.clip(folder.newFile("cell" + i + ".mp4")).getPath());
        }
        await(2);
        assertEquals("start", heard.get(0));
        String video = Clips.probe(new File(heard.get(1)), "stream=codec_type,width,height");
        assertTrue(video, video.startsWith("codec_type=video\nwidth=448\nheight=600\ncodec_type=audio"));
        grid.release();
    }

    /**
     * On the camera page the fast grid composes its four clips once the last is in; when that
     * fails (here the clips are gone), Cancel on the page's dialog starts the grid again, with the
     * shutter and the page's controls back for its first clip.
     */
    @Test
    public void cancelOnAFailedComposeGivesTheCameraPageItsShutterBack() throws Exception {
        MultiCameraFragment page = pageWithTheFastGrid();
        View root = page.getView();
        // each clip handed on as the recorder does once it is done
        Method addClip = MultiCameraFragment.class.getDeclaredMethod("addMediaToGrid",
                String.class, int.class, int.class, String.class, float.class);
        addClip.setAccessible(true);
        for (int i = 1; i <= 4; i++) {
            addClip.invoke(page, "/clips/" + i + ".mp4", 0, 0, null, 0f);
        }
        assertFalse(root.findViewById(R.id.btn_shutter).isShown());
        CommonDialog failed = null;
        for (int i = 0; i < 300 && failed == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            failed = (CommonDialog) page.getChildFragmentManager()
                    .findFragmentByTag("dialog_" + MultiCameraFragment.REQUEST_CODE_COMPOSE_FAILED);
        }
        ((ConfirmDialog) failed.getDialog()).performCancel();
        ShadowLooper.idleMainLooper();

        assertTrue(root.findViewById(R.id.btn_shutter).isShown());
        assertTrue(root.findViewById(R.id.view_camera_type).isShown());
        assertEquals(-1, GridManager.getInstance().getCurrentConfig().getId());
    }

    /**
     * The fast grid chosen on the camera page, its overlay divides the preview into the grid's two
     * by two cells.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFastGridsOverlayMarksItsTwoByTwoCells() {
        MultiCameraFragment page = pageWithTheFastGrid();
        View root = page.getView();
        ShadowLooper.idleMainLooper();
        View overlay = root.findViewById(R.id.view_grid_status);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));

        assertEquals(Color.WHITE, drawn.getPixel(w / 2, h / 4));
        assertEquals(Color.WHITE, drawn.getPixel(w * 3 / 8, h / 2));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(w / 4, h * 3 / 8));
    }

    /** The camera page as the app starts it, with the fast grid chosen on its settings panel. */
    private static MultiCameraFragment pageWithTheFastGrid() {
        MultiCameraFragment page = CameraScreen.page(CameraScreen.start().get());
        View root = page.getView();
        root.findViewById(R.id.tv_camera_setting).performClick();
        for (int tap = 0; tap < 3; tap++) { // 1:1, round, the fast grid
            root.findViewById(R.id.tv_setting_ratio).performClick();
        }
        root.findViewById(R.id.tv_camera_setting).performClick();
        return page;
    }
}
