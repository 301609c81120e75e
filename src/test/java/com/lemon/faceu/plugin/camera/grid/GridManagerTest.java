package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;

import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridManagerTest {

    @Test
    public void aLayoutFinishesWithItsLastShotAndAFailedGridComposeCanBeRetried() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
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

        // The fast grid waits for four shots, then composes them (FFmpeg is absent here, so it
        // fails); the shots are kept for a retry.
        heard.clear();
        grid.setConfig(GridConfigProvider.getConfig(-1));
        for (int i = 1; i <= 3; i++) {
            grid.add("/clips/" + i + ".mp4");
        }
        assertEquals("[]", heard.toString());
        grid.add("/clips/4.mp4");
        grid.retryCompose();
        assertEquals("[start, failed, start, failed]", heard.toString());
        grid.release();
    }
}
