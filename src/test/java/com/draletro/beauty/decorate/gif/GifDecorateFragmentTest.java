package com.draletro.beauty.decorate.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.common.core.AppEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The GIF result page: Save hands the clip and the text layer to the GIF encoder, and a GIF that
 * cannot be written (no FFmpeg engine here) ends in the failure tip with the buttons back on.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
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

    @Test
    public void savingAGifThatCannotBeWrittenShowsTheFailureAndTurnsTheButtonsBackOn() throws Exception {
        View save = page.getRootView().findViewById(R.id.btn_gif_save);
        assertTrue(page.videoFragment.isPlaying());

        save.performClick();
        assertFalse(save.isEnabled());
        long deadline = System.currentTimeMillis() + 5000;
        while (!save.isEnabled() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertTrue(save.isEnabled());
        TextView tip = (TextView) page.getRootView().findViewById(R.id.tv_queue_top_tips_view);
        assertEquals(activity.getString(R.string.str_save_failed), tip.getText().toString());
    }
}
