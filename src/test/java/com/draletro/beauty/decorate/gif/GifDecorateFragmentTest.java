package com.draletro.beauty.decorate.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;
import com.lemon.faceu.common.util.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The GIF result page: Save hands the clip and the text layer to the GIF encoder and writes a GIF
 * in the gallery folder; a clip that cannot be read ends in the failure tip with the buttons back
 * on.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecorateFragmentTest {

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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HostActivity activity;
    GifDecorateFragment page;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Opens the page with the arguments the camera page gives it. */
    void open(File clip) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Bundle args = new Bundle();
        args.putString("video_path", clip.getPath());
        args.putString("effect_name", "cat");
        activity.startFragment(1, GifDecorateFragment.class, args);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GifDecorateFragment) {
                page = (GifDecorateFragment) f;
            }
        }
    }

    /** Presses the button, and runs the main looper until the page's buttons are on again. */
    View press(int id) throws InterruptedException {
        View button = page.getRootView().findViewById(id);
        button.performClick();
        View save = page.getRootView().findViewById(R.id.btn_gif_save);
        assertFalse(save.isEnabled());
        long deadline = System.currentTimeMillis() + 10000;
        while (!save.isEnabled() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(save.isEnabled());
        return save;
    }

    static List<File> savedGifs() {
        File[] files = new File(FileUtils.getSaveDir(true)).listFiles((d, name) -> name.endsWith(".gif"));
        return new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
    }

    /** The GIF saved by pressing Save. */
    File saveGif() throws Exception {
        List<File> before = savedGifs();
        press(R.id.btn_gif_save);
        List<File> added = savedGifs();
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    static double seconds(File gif) throws Exception {
        return Double.parseDouble(Clips.probe(gif, "format=duration").trim().substring("duration=".length()));
    }

    @Test
    public void theSavedGifCarriesTheTypedTextAndNormalSpeedMakesItLonger() throws Exception {
        open(Clips.clip(folder.newFile("clip.mp4"), "-vf", "drawbox=c=black:t=fill"));
        // the keyboard has been up once (its height is known): a tap opens the text editor
        page.keyboardHeight = 300;
        page.getRootView().findViewById(R.id.txt_gif_text).performClick();
        page.editText.setText("WWWWWWWWWWWWWWWW");

        File quick = saveGif();

        // the text layer is drawn over the black clip: all sixteen letters in one line at the
        // bottom, centred, so the line reaches into the left fifth of the picture
        BufferedImage frame = ImageIO.read(quick);
        int bright = 0;
        for (int y = frame.getHeight() * 3 / 4; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth() / 5; x++) {
                bright += (frame.getRGB(x, y) & 0xff) > 200 ? 1 : 0;
            }
        }
        assertTrue("bright pixels " + bright, bright > 20);

        press(R.id.btn_gif_speed_normal);
        File normal = saveGif();
        assertEquals(2 * seconds(quick), seconds(normal), 0.3);
    }

    @Test
    public void savingAGifThatCannotBeWrittenShowsTheFailureAndTurnsTheButtonsBackOn() throws Exception {
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        open(clip);
        assertTrue(page.videoFragment.isPlaying());

        press(R.id.btn_gif_save);

        TextView tip = (TextView) page.getRootView().findViewById(R.id.tv_queue_top_tips_view);
        assertEquals(activity.getString(R.string.str_save_failed), tip.getText().toString());
    }

    @Test
    public void aVolumeKeyWhileTheSavedGifsTextIsEditedSavesTheNewTextBeforeClosing() throws Exception {
        open(Clips.clip(folder.newFile("clip.mp4"), "-vf", "drawbox=c=black:t=fill"));
        page.keyboardHeight = 300;
        saveGif();
        page.getRootView().findViewById(R.id.txt_gif_text).performClick();
        page.editText.setText("WWWW");
        List<File> before = savedGifs();

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        // a new GIF with the edited text is written first, and the page closes after it
        View save = page.getRootView().findViewById(R.id.btn_gif_save);
        assertFalse("the page closed without saving the edited text", save.isEnabled());
        long deadline = System.currentTimeMillis() + 10000;
        while (!save.isEnabled() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        List<File> added = savedGifs();
        added.removeAll(before);
        assertEquals(1, added.size());
    }
}
