package com.draletro.beauty.decorate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;
import com.lemon.faceu.common.upload.core.UploadManager;
import com.lemon.faceu.common.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.BackendServer;

/**
 * The video result page, as the camera page opens it with a finished clip: it plays the recording
 * and copies it to the gallery folder by itself; Save writes a clip taken sideways turned, and the
 * mark, a built-in song (alone on a clip without sound) or mute through FFmpeg where the device's
 * codecs can't read the clip (no second mark on a marked recording, also once the page is restored
 * with the screen), and reports failure when neither can, Save and Next staying on the page after
 * either result; the system share target gets the video file, and a link share uploads the clip
 * and its cover and hands the link to the target; a page restored with the screen paces its share
 * progress by the clip's length.
 */
@RunWith(AppTestRunner.class)
public class DecorateVideoFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<MainActivity> activityController;
    MainActivity activity;
    File recording;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // a device whose codecs have not failed yet (a save they fail switches to FFmpeg for good)
        CompatConfig.recordCompat.useFfmpegEncoder = false;
        recording = folder.newFile("recording.mp4");
        Files.write(recording.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        activityController = CameraScreen.start();
        activity = activityController.get();
    }

    DecorateVideoFragment openPage() throws Exception {
        return openPage(recording, 0);
    }

    /**
     * Hands the clip, taken with the phone turned by degrees, to the camera page as its recorder
     * does once a clip is done: the page opens the video page with the arguments it builds.
     */
    DecorateVideoFragment openPage(File video, int degrees) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Method addClip = MultiCameraFragment.class.getDeclaredMethod("addMediaToGrid",
                String.class, int.class, int.class, String.class, float.class);
        addClip.setAccessible(true);
        addClip.invoke(CameraScreen.page(activity), video.getPath(), 0, degrees, null, 0f);
        ShadowLooper.idleMainLooper();
        return startedPage();
    }

    /** The video page the camera page holds. */
    DecorateVideoFragment startedPage() {
        for (Fragment f : CameraScreen.page(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof DecorateVideoFragment) {
                return (DecorateVideoFragment) f;
            }
        }
        throw new AssertionError("page not started");
    }

    /**
     * Lets the page's delayed work start, then runs the main looper until its tip has a text (the
     * tip fades out at once here, so its text tells that it was shown).
     */
    TextView waitForTip(DecorateVideoFragment page) throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView tips = (TextView) page.getRootView().findViewById(R.id.tv_decorate_tips);
        long deadline = System.currentTimeMillis() + 5000;
        while (tips.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return tips;
    }

    /**
     * Presses Save once the page's own copy is done, and returns the videos saved since it opened.
     */
    List<File> saveAgain(DecorateVideoFragment page, List<File> before) throws Exception {
        waitForTip(page).setText("");
        page.getRootView().findViewById(R.id.btn_decorate_save).performClick();
        assertEquals(activity.getString(R.string.str_save_success_click_back), waitForTip(page).getText().toString());
        // Save and Next are there again, for another save or a share
        assertTrue(page.getRootView().findViewById(R.id.btn_decorate_save).isShown());
        assertTrue(page.getRootView().findViewById(R.id.btn_decorate_next).isShown());
        List<File> added = new ArrayList<>(Arrays.asList(savedVideos(new File(FileUtils.getSaveDir(true)))));
        added.removeAll(before);
        return added;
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
    public void aPageRestoredFromItsSavedStateKeepsItsClip() throws Exception {
        openPage();
        activityController.recreate();
        activity = activityController.get();
        ShadowLooper.idleMainLooper();

        DecorateVideoFragment page = startedPage();
        assertTrue(page.isAdded());
        assertEquals(recording.getPath(), page.videoPath);
    }

    @Test
    public void savingWithoutSoundReEncodesAndReportsAFailureWhenTheVideoCannotBeRead() throws Exception {
        DecorateVideoFragment page = openPage();
        waitForTip(page).setText("");

        page.onOriginalSoundChanged(true);
        page.getRootView().findViewById(R.id.btn_decorate_save).performClick();
        TextView tips = waitForTip(page);

        assertEquals(activity.getString(R.string.str_save_failed), tips.getText().toString());
        assertTrue(page.getRootView().findViewById(R.id.btn_decorate_save).isShown());
    }

    @Test
    public void aClipTakenSidewaysIsSavedTurned() throws Exception {
        List<File> before = Arrays.asList(savedVideos(new File(FileUtils.getSaveDir(true))));
        DecorateVideoFragment page = openPage(Clips.clip(folder.newFile("sideways.mp4")), 90);

        List<File> added = saveAgain(page, before);

        // the page's own copy and the saved one
        assertEquals(2, added.size());
        for (File video : added) {
            assertTrue(Clips.probe(video, "stream_side_data=rotation").contains("rotation=90"));
        }
    }

    @Test
    @Config(shadows = ClipFrames.class)
    public void theMarkASongAndMuteAreSavedThroughFFmpegWhereTheCodecsCannotReadTheClip() throws Exception {
        // a black clip with (silent) sound, taken in the grid that marks every save
        CameraScreen.page(activity).onRatioChanged(1, 3);
        File clip = Clips.clip(folder.newFile("black.mp4"), "-vf", "drawbox=c=black:t=fill,scale=320:240");
        DecorateVideoFragment page = openPage(clip, 0);

        File marked = saveOnce(page);
        assertEquals("codec_type=video\ncodec_type=audio\n", Clips.probe(marked, "stream=codec_type"));
        String brightest = Clips.run("ffprobe", "-v", "error", "-f", "lavfi", "movie=" + marked + ",signalstats",
                "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.YMAX", "-of", "csv=p=0");
        assertTrue(brightest, Integer.parseInt(brightest.trim()) > 200);

        // a built-in song as the music panel hands it on, mixed with the clip's sound
        page.onExtraEvent(1, "assets://dance_with_my_love.mp3", "Dance with my love");
        assertTrue(loudness(saveOnce(page)).matches("(?s).*max_volume: -[12]\\d\\.\\d dB.*"));

        page.onExtraEvent(0, "", "");
        page.onOriginalSoundChanged(true);
        assertEquals("codec_type=video\n", Clips.probe(saveOnce(page), "stream=codec_type"));
    }

    @Test
    @Config(shadows = ClipFrames.class)
    public void aPageRestoredWithTheScreenAddsNoSecondMarkToAMarkedRecording() throws Exception {
        // the recorder marked the black clip, as it does with the mark setting's default
        Field marked = MultiCameraFragment.class.getDeclaredField("isWatermarkAdded");
        marked.setAccessible(true);
        marked.set(CameraScreen.page(activity), true);
        openPage(Clips.clip(folder.newFile("black.mp4"), "-vf", "drawbox=c=black:t=fill,scale=320:240"), 0);
        activityController.recreate();
        activity = activityController.get();
        ShadowLooper.idleMainLooper();
        DecorateVideoFragment page = startedPage();

        page.onOriginalSoundChanged(true);
        File saved = saveOnce(page);

        String brightest = Clips.run("ffprobe", "-v", "error", "-f", "lavfi", "movie=" + saved + ",signalstats",
                "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.YMAX", "-of", "csv=p=0");
        assertTrue(brightest, Integer.parseInt(brightest.trim()) < 100);
    }

    @Test
    @Config(shadows = ClipFrames.class)
    public void aPageRestoredWithTheScreenPacesItsShareByTheClipLength() throws Exception {
        // a clip of a minute, whose upload never answers, so its share stays in progress
        Field length = MultiCameraFragment.class.getDeclaredField("videoDuration");
        length.setAccessible(true);
        length.set(CameraScreen.page(activity), 60000L);
        MockWebServer uploads = new MockWebServer();
        String defaultHost = UploadManager.uploadHost;
        UploadManager.uploadHost = uploads.url("/").toString();
        BackendServer backend = BackendServer.start();
        installQq();
        try {
            openPage(Clips.clip(folder.newFile("minute.mp4")), 0);
            activityController.recreate();
            activity = activityController.get();
            ShadowLooper.idleMainLooper();
            DecorateVideoFragment page = startedPage();
            waitForTip(page);
            page.getRootView().findViewById(R.id.btn_decorate_next).performClick();
            ViewGroup targets = page.getRootView().findViewById(R.id.lv_share_targets);
            targets.getChildAt(2).performClick();

            // the bar takes 32 s to its limit for a minute's clip, not 2 s as for an empty one
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            int progress = ((ProgressBar) page.getRootView().findViewById(R.id.pb_share_generator_progress)).getProgress();
            assertTrue(String.valueOf(progress), progress > 0 && progress < 20);
            // the share is called off, so its upload holds up no later share
            page.getRootView().findViewById(R.id.iv_share_generator_close).performClick();
        } finally {
            backend.stop();
            uploads.shutdown();
            UploadManager.uploadHost = defaultHost;
        }
    }

    @Test
    @Config(shadows = ClipFrames.class)
    public void aSongOnAClipWithoutSoundIsItsSound() throws Exception {
        DecorateVideoFragment page = openPage(Clips.clip(folder.newFile("silent.mp4"), "-an"), 0);
        page.onExtraEvent(1, "assets://dance_with_my_love.mp3", "Dance with my love");

        assertTrue(loudness(saveOnce(page)).matches("(?s).*max_volume: -1\\d\\.\\d dB.*"));
    }

    /**
     * Presses Save once the page's own copy is done, and returns the video it saved.
     */
    File saveOnce(DecorateVideoFragment page) throws Exception {
        waitForTip(page);
        return saveAgain(page, Arrays.asList(savedVideos(new File(FileUtils.getSaveDir(true))))).get(0);
    }

    /**
     * What ffmpeg's volumedetect prints for the video's sound.
     */
    static String loudness(File video) throws Exception {
        return Clips.run("ffmpeg", "-nostdin", "-i", video.getPath(), "-af", "volumedetect", "-vn", "-f", "null", "-");
    }

    @Test
    public void theSystemTargetSharesTheVideoFile() throws Exception {
        // a recording in the app's cache, which its file provider serves; the provider keeps the
        // folders of the first test that used it, so this test has it read this test's folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Map<?, ?> folders = (Map<?, ?>) cache.get(null);
        Map<?, ?> kept = new HashMap<>(folders);
        folders.clear();
        File video = new File(activity.getCacheDir(), "recording.mp4");
        Files.copy(recording.toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DecorateVideoFragment page = openPage(video, 0);
        waitForTip(page);

        page.getRootView().findViewById(R.id.btn_decorate_next).performClick();
        ViewGroup targets = page.getRootView().findViewById(R.id.lv_share_targets);
        targets.getChildAt(targets.getChildCount() - 1).performClick();
        cache.set(null, kept);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("/cache/recording.mp4", stream.getPath());
    }

    /**
     * The device's media reader: the first frame of the clip, as ffmpeg decodes it, and whether the
     * clip holds sound, as ffprobe tells.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class ClipFrames extends ShadowMediaMetadataRetriever {
        String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            try {
                if (keyCode == MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) {
                    return Clips.probe(new File(path), "stream=codec_type").contains("audio") ? "yes" : null;
                }
            } catch (Exception e) {
                return null;
            }
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? "1000" : null;
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            try {
                File frame = File.createTempFile("frame", ".png");
                Clips.run("ffmpeg", "-y", "-loglevel", "error", "-i", path, "-frames:v", "1", frame.getPath());
                return BitmapFactory.decodeFile(frame.getPath());
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Test
    @Config(shadows = ClipFrames.class)
    public void sharingAsALinkUploadsTheClipAndItsCoverAndSharesTheLink() throws Exception {
        MockWebServer uploads = new MockWebServer();
        uploads.enqueue(new MockResponse().setBody("{}"));
        uploads.enqueue(new MockResponse().setBody("{}"));
        String defaultHost = UploadManager.uploadHost;
        UploadManager.uploadHost = uploads.url("/").toString();
        BackendServer backend = BackendServer.start();
        installQq();
        try {
            DecorateVideoFragment page = openPage(Clips.clip(folder.newFile("sideways.mp4")), 90);
            waitForTip(page);
            page.getRootView().findViewById(R.id.btn_decorate_next).performClick();
            ViewGroup targets = page.getRootView().findViewById(R.id.lv_share_targets);
            targets.getChildAt(2).performClick();

            Intent share = null;
            for (long end = System.currentTimeMillis() + 20000; share == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                share = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            // QQ is handed the share page of the uploaded clip and cover
            String link = share.getStringExtra("key_targetUrl");
            Matcher names = Pattern.compile(".*\\?url=(video_\\d+\\.mp4)&cover=(share_\\d+\\.jpg)&w=\\d+&h=\\d+").matcher(link);
            assertTrue(link, names.matches());
            assertEquals(activity.getString(R.string.share_video_title), share.getStringExtra("key_title"));
            assertTrue(uploads.takeRequest().getBody().readUtf8().contains(names.group(1)));
            assertTrue(uploads.takeRequest().getBody().readUtf8().contains(names.group(2)));
        } finally {
            backend.stop();
            uploads.shutdown();
            UploadManager.uploadHost = defaultHost;
        }
    }

    /** The phone has QQ, the link share's target. */
    private void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
    }

    @Test
    public void aRecordingThatCannotBeCopiedEndsTheAutomaticSaveInTheFailureTip() throws Exception {
        // the recorder's file is gone by the time the page copies it to the gallery
        recording.delete();
        DecorateVideoFragment page = openPage();

        TextView tips = waitForTip(page);

        assertEquals(activity.getString(R.string.str_save_failed), tips.getText().toString());
        assertTrue(page.getRootView().findViewById(R.id.btn_decorate_save).isShown());
    }
}
