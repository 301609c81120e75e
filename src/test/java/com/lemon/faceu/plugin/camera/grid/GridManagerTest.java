package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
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
}
