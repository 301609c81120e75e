package com.draletro.beauty.decorate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * The video result page: it plays the recording and copies it to the gallery folder by itself;
 * a save that needs re-encoding (muted sound) reports failure when the video can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorateVideoFragmentTest {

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
    File recording;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        recording = folder.newFile("recording.mp4");
        Files.write(recording.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    DecorateVideoFragment openPage() {
        Bundle args = new Bundle();
        args.putString("video_path", recording.getPath());
        args.putInt("video_duration", 3);
        activity.startFragment(3, DecorateVideoFragment.class, args);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DecorateVideoFragment) {
                return (DecorateVideoFragment) f;
            }
        }
        throw new AssertionError("page not started");
    }

    /**
     * Lets the page's delayed work start, then runs the main looper until its tip shows.
     */
    TextView waitForTip(DecorateVideoFragment page) throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView tips = (TextView) page.getRootView().findViewById(R.id.tv_decorate_tips);
        long deadline = System.currentTimeMillis() + 5000;
        while (tips.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return tips;
    }

    static File[] savedVideos(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void openingThePagePlaysTheVideoAndCopiesItToTheGallery() throws Exception {
        File galleryDir = new File(FileUtils.getSaveDir(true));
        List<File> before = Arrays.asList(savedVideos(galleryDir));
        DecorateVideoFragment page = openPage();

        TextView tips = waitForTip(page);

        assertEquals(activity.getString(R.string.str_save_success_click_back), tips.getText().toString());
        assertTrue(page.videoFragment.isPlaying());
        List<File> added = new ArrayList<>(Arrays.asList(savedVideos(galleryDir)));
        added.removeAll(before);
        assertEquals(1, added.size());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(added.get(0).toPath()));
    }

    @Test
    public void savingWithoutSoundReEncodesAndReportsAFailureWhenTheVideoCannotBeRead() throws Exception {
        DecorateVideoFragment page = openPage();
        waitForTip(page).setVisibility(View.GONE);

        page.onOriginalSoundChanged(true);
        page.getRootView().findViewById(R.id.btn_decorate_save).performClick();
        TextView tips = waitForTip(page);

        assertEquals(activity.getString(R.string.str_save_failed), tips.getText().toString());
    }
}
